/*
 * Stand-in for ksoap2 (not served by any registry): only the members this app calls, writing the SOAP 1.1 request, posting it and reading the answer.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A SOAP 1.1 envelope whose body is a SoapObject. The request body is the output object as an
 * element in its namespace; the answer's first body element is read back as a SoapObject tree.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * Write the body element with its namespace as the default one, so the children, written
	 * without prefix, are in that namespace too (what .NET services expect), and leave out type
	 * attributes. Otherwise the body element is prefixed and its children are in no namespace,
	 * each value with an xsi:type.
	 */
	public boolean dotNet;

	private Object bodyOut;
	private Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The first element of the last answer's body, as a SoapObject; null before any answer.
	 *
	 * @throws SoapFault when the last answer was a fault
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		return bodyIn;
	}

	// ---- request ----

	@Override
	public void writeRequest(OutputStream out) throws IOException {
		if (!(bodyOut instanceof SoapObject)) {
			throw new IllegalStateException("setOutputSoapObject needs a SoapObject before the call");
		}
		SoapObject body = (SoapObject) bodyOut;
		Writer w = new OutputStreamWriter(out, "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		w.write("<soap:Envelope xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"" + XSD + "\" xmlns:soap=\"" + ENV + "\">");
		w.write("<soap:Body>");
		String ns = body.namespace == null ? "" : body.namespace;
		if (dotNet) {
			w.write("<" + body.name + " xmlns=\"" + escape(ns, true) + "\">");
			writeProperties(w, body, ns);
			w.write("</" + body.name + ">");
		} else {
			w.write("<n0:" + body.name + " xmlns:n0=\"" + escape(ns, true) + "\">");
			writeProperties(w, body, null);
			w.write("</n0:" + body.name + ">");
		}
		w.write("</soap:Body></soap:Envelope>");
		w.flush();
	}

	/** @param defaultNs the default namespace in scope (dotNet), or null when children are in no namespace */
	private void writeProperties(Writer w, SoapObject object, String defaultNs) throws IOException {
		for (int i = 0; i < object.propertyNames.size(); i++) {
			String name = object.propertyNames.get(i);
			Object value = object.propertyValues.get(i);
			w.write("<" + name);
			if (value == null) {
				w.write(" xsi:nil=\"true\"/>");
				continue;
			}
			if (value instanceof SoapObject) {
				SoapObject child = (SoapObject) value;
				String childNs = defaultNs;
				if (defaultNs != null && child.namespace != null && !child.namespace.equals(defaultNs)) {
					childNs = child.namespace;
					w.write(" xmlns=\"" + escape(childNs, true) + "\"");
				}
				w.write(">");
				writeProperties(w, child, childNs);
			} else {
				String type = dotNet ? null : xsdType(value);
				if (type != null) {
					w.write(" xsi:type=\"xsd:" + type + "\"");
				}
				w.write(">");
				w.write(escape(String.valueOf(value), false));
			}
			w.write("</" + name + ">");
		}
	}

	private static String xsdType(Object value) {
		if (value instanceof String) {
			return "string";
		} else if (value instanceof Integer) {
			return "int";
		} else if (value instanceof Long) {
			return "long";
		} else if (value instanceof Boolean) {
			return "boolean";
		} else if (value instanceof Double) {
			return "double";
		} else if (value instanceof Float) {
			return "float";
		}
		return null;
	}

	private static String escape(String text, boolean attribute) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append(attribute ? "&quot;" : "\"");
				break;
			case '\r':
				out.append("&#13;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	// ---- answer ----

	@Override
	public void readResponse(InputStream in, String encoding) throws IOException, XmlPullParserException {
		bodyIn = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, encoding);

		nextStartTag(parser, "no SOAP envelope in the answer");
		require(parser, "Envelope");
		// Skip a soap:Header, if any, up to soap:Body.
		while (true) {
			nextStartTag(parser, "no soap:Body in the answer");
			if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
				break;
			}
			skipElement(parser);
		}
		nextStartTag(parser, "empty soap:Body in the answer");
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			SoapFault fault = readFault(parser);
			bodyIn = fault;
			throw fault;
		}
		String namespace = parser.getNamespace();
		String name = parser.getName();
		Object response = readElement(parser);
		if (!(response instanceof SoapObject)) {
			// A leaf element: an object of that name with no properties.
			response = new SoapObject(namespace, name);
		}
		bodyIn = response;
	}

	/** Moves to the next start tag; an end tag or the end of the document first is an error. */
	private static void nextStartTag(XmlPullParser parser, String missing) throws IOException, XmlPullParserException {
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				return;
			}
			if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException(missing, parser, null);
			}
		}
	}

	private static void require(XmlPullParser parser, String envName) throws XmlPullParserException {
		if (!ENV.equals(parser.getNamespace()) || !envName.equals(parser.getName())) {
			throw new XmlPullParserException("expected soap:" + envName + " but found {" + parser.getNamespace()
					+ "}" + parser.getName(), parser, null);
		}
	}

	/** Skips the element whose start tag is current, leaving its end tag current. */
	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of the answer", parser, null);
			}
		}
	}

	private static SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
		String code = null;
		String text = null;
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.END_TAG) {
				break;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of the answer", parser, null);
			} else if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				Object value = readElement(parser);
				String valueText = value == null ? null : value instanceof String ? (String) value : value.toString();
				if ("faultcode".equals(name)) {
					code = valueText;
				} else if ("faultstring".equals(name)) {
					text = valueText;
				}
			}
		}
		return new SoapFault(code, text);
	}

	/**
	 * Reads the element whose start tag is current, leaving its end tag current: one with child
	 * elements becomes a SoapObject holding them in order, a leaf its text (null if xsi:nil).
	 */
	private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.END_TAG) {
				break;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of the answer", parser, null);
			} else if (event == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				String childName = parser.getName();
				object.addProperty(childName, readElement(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (object != null) {
			return object;
		}
		return nil ? null : text.toString();
	}
}
