/*
 * Stand-in for ksoap2 (not served by any registry): only the members this app calls. It really
 * writes the SOAP 1.1 request, posts it and reads the answer.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * A SOAP envelope whose body is a SoapObject. The answer's first body element is read back as a
 * SoapObject: child elements become its properties, a leaf element's value is its text.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * The SOAP 1.1 namespace is used whatever the version, while ksoap2 switches to the 1.2
	 * namespaces for VER12.
	 */
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * Writes the body element's namespace as the default one, so its unprefixed children are in it
	 * too, as .NET services expect; otherwise the children are in no namespace.
	 */
	public boolean dotNet;

	private SoapObject bodyOut;
	private Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	/** The first element of the answer's body; null before any answer. */
	public Object getResponse() {
		// This is the body element itself, with leaf values as Strings. ksoap2 instead returns
		// that element's lone property, as a SoapPrimitive when it is text.
		return bodyIn;
	}

	@Override
	public String request() {
		String element = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV).append("\">")
				.append("<soap:Body><").append(element).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(bodyOut.namespace)).append("\">");
		for (int i = 0; i < bodyOut.propertyNames.size(); i++) {
			String name = bodyOut.propertyNames.get(i);
			xml.append('<').append(name).append('>').append(escape(String.valueOf(bodyOut.propertyValues.get(i))))
					.append("</").append(name).append('>');
		}
		return xml.append("</").append(element).append("></soap:Body></soap:Envelope>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void response(String xml) throws IOException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					throw new IOException("no soap:Body in the answer");
				}
			}
			parser.nextTag();
			if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
				SoapObject fault = element(parser);
				int index = fault.propertyNames.indexOf("faultstring");
				throw new SoapFault(index < 0 ? "SOAP fault" : String.valueOf(fault.propertyValues.get(index)));
			}
			bodyIn = element(parser);
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new IOException(e);
		}
	}

	/** Reads the element whose start tag is current, up to its end tag. */
	private static SoapObject element(XmlPullParser parser) throws IOException, org.xmlpull.v1.XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				SoapObject child = element(parser);
				object.addProperty(name, child.propertyNames.isEmpty() ? child.text : child);
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				object.text += parser.getText();
			}
		}
		return object;
	}
}
