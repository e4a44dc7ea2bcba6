/*
 * Pulls one element's text out of a SOAP answer with a pull parser; parseAlertResponse and
 * RegisterUser both go through elementText.
 */
package in.emri.india_emri_108.parser;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the message out of the SOAP answer of SP_GetAlertMessage.
 */
public class AlertMessageParser {

	public static String parseAlertResponse(String xml) {
		return elementText(xml, "SP_GetAlertMessageResult");
	}

	/**
	 * Text of the first element with the given local name, or null when there is none.
	 */
	public static String elementText(String xml, String name) {
		if (xml == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces on, getName gives the local name, so a prefixed tag such as
			// ns:SP_GetAlertMessageResult still matches.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && name.equals(parser.getName())) {
					// Only the first match counts. nextText throws if the element holds child
					// elements; that lands in the catch and the method returns null.
					return parser.nextText();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
