/*
 * Turns the alert server's JSON into an AlertResponse; every failure, whether a null answer or bad
 * JSON, reaches the caller as IOException.
 */
package in.emri.india_emri_108.parser;

import in.emri.india_emri_108.pojo.AlertResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the alert and tracking servers' answer: {"errorCode":2,"sendNextPacket":1}.
 */
public class AlertResponseParser {

	public static AlertResponse parse(String response) throws IOException {
		if (response == null) {
			throw new IOException("no answer from the alert server");
		}
		try {
			JSONObject json = new JSONObject(response);
			AlertResponse alertResponse = new AlertResponse();
			// errorCode is required, so an answer without it fails; sendNextPacket falls back to 0
			// when absent.
			alertResponse.setErrorCode(json.getInt("errorCode"));
			alertResponse.setSendNextPacket(json.optInt("sendNextPacket", 0));
			return alertResponse;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
