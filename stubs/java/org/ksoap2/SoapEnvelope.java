/*
 * Stand-in for ksoap2 (not served by any registry): only the members this app calls. It really
 * writes the SOAP 1.1 request, posts it and reads the answer.
 */
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 envelope: the request a transport posts, and the answer it hands back. */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;

	public final int version;

	/**
	 * ksoap2 itself parses and writes envelopes on XML pull streams instead.
	 */
	protected SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request document. */
	public abstract String request();

	/** Keeps the body of the answer document; a soap:Fault in it is thrown. */
	public abstract void response(String xml) throws IOException;
}
