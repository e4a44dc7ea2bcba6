/*
 * Stand-in for ksoap2 (not served by any registry): only the members this app calls. It really
 * writes the SOAP 1.1 request, posts it and reads the answer.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a SOAP envelope to a URL and hands the answer back to it. */
public class AndroidHttpTransport {
	private final String url;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	/** Blocks on the network; throws when the server can't be reached or answers a fault or an error. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.getOutputStream().write(envelope.request().getBytes("UTF-8"));
			connection.getOutputStream().close();
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1;) {
				answer.write(buffer, 0, n);
			}
			if (status >= 400 && !answer.toString("UTF-8").contains("Fault")) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			envelope.response(answer.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
