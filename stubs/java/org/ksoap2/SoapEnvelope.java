/*
 * Stand-in for ksoap2 (not served by any registry): only the members this app calls, writing the SOAP 1.1 request, posting it and reading the answer.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A SOAP envelope: what a transport writes as the request and fills from the answer. */
public abstract class SoapEnvelope {

	/** SOAP 1.1, the only version this stand-in speaks. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public final int version;

	protected SoapEnvelope(int version) {
		if (version != VER11) {
			throw new IllegalArgumentException("only SOAP 1.1 (" + VER11 + ") is supported, not " + version);
		}
		this.version = version;
	}

	/** Writes the whole request document, UTF-8 encoded. Used by the transport. */
	public abstract void writeRequest(OutputStream out) throws IOException;

	/**
	 * Reads the answer document and keeps its body. Used by the transport.
	 *
	 * @param encoding the charset named by the HTTP answer, or null to let the parser find it
	 * @throws SoapFault when the body holds a SOAP fault
	 */
	public abstract void readResponse(InputStream in, String encoding) throws IOException, XmlPullParserException;
}
