/*
 * Stand-in for ksoap2 (not served by any registry): only the members this app calls. It really
 * writes the SOAP 1.1 request, posts it and reads the answer.
 */
package org.ksoap2;

import java.io.IOException;

/** A soap:Fault received in an answer; the message is its faultstring. */
public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public SoapFault(String faultstring) {
		// ksoap2's SoapFault also keeps faultcode, faultactor and detail.
		super(faultstring);
	}
}
