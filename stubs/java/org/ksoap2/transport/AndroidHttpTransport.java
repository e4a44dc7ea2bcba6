/*
 * Stand-in for ksoap2 (not served by any registry): only the members this app calls, writing the SOAP 1.1 request, posting it and reading the answer.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a SOAP envelope to a URL over HttpURLConnection (so the JVM's proxy settings apply). */
public class AndroidHttpTransport {

	private static final int CONNECT_TIMEOUT_MS = 20000;
	private static final int READ_TIMEOUT_MS = 60000;

	private final String url;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	/**
	 * Writes the envelope's request, posts it with the given SOAPAction and reads the answer into
	 * the envelope. This blocks on the network.
	 *
	 * @throws SoapFault when the answer is a SOAP fault
	 * @throws IOException when the connection fails or the answer is an HTTP error without a fault
	 * @throws XmlPullParserException when the answer is not a SOAP envelope
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		envelope.writeRequest(request);
		byte[] body = request.toByteArray();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.setFixedLengthStreamingMode(body.length);
			connection.getOutputStream().write(body);
			connection.getOutputStream().close();

			int status = connection.getResponseCode();
			String encoding = charsetOf(connection.getContentType());
			if (status >= 400) {
				// A SOAP 1.1 service answers a fault with HTTP 500 and the fault in the body.
				InputStream error = connection.getErrorStream();
				if (error != null) {
					try {
						envelope.readResponse(error, encoding);
					} catch (SoapFault fault) {
						throw fault;
					} catch (IOException | XmlPullParserException notAFault) {
						// Reported below as the HTTP error.
					} finally {
						error.close();
					}
				}
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				envelope.readResponse(in, encoding);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/** The charset parameter of a Content-Type header, or null. */
	private static String charsetOf(String contentType) {
		if (contentType == null) {
			return null;
		}
		for (String part : contentType.split(";")) {
			String param = part.trim();
			if (param.regionMatches(true, 0, "charset=", 0, 8)) {
				String value = param.substring(8).trim();
				if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value.isEmpty() ? null : value;
			}
		}
		return null;
	}
}
