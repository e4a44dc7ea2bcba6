/*
 * Sends a SOAP envelope as a UTF-8 text/xml POST with the given SOAPAction header through
 * UtilityClass.send, which owns timeouts and error handling.
 */
package in.emri.india_emri_108.network;

import in.emri.india_emri_108.util.UtilityClass;

/**
 * Posts a SOAP request and returns the server's answer.
 */
public class HTTPOST {

	/**
	 * The answer's body, or null when the server can't be reached or answers an error.
	 */
	public String getResponseByXML(String url, String soapAction, String xml) {
		return UtilityClass.send(url, "POST", "text/xml; charset=utf-8", soapAction, xml);
	}
}
