/*
 * Stand-in for ksoap2 (not served by any registry): only the members this app calls, writing the SOAP 1.1 request, posting it and reading the answer.
 */
package org.ksoap2;

import java.io.IOException;

/** A soap:Fault received in an answer. */
public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
	}
}
