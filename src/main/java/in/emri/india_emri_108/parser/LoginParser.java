/*
 * Turns the login server's JSON into a LoginResponse, reporting a null answer or text that is not
 * a JSON object as IOException.
 */
package in.emri.india_emri_108.parser;

import in.emri.india_emri_108.pojo.LoginResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the login server's answer: {"status":1,"userId":"...","reason":0}.
 */
public class LoginParser {

	public static LoginResponse parse(String response) throws IOException {
		if (response == null) {
			throw new IOException("no answer from the login server");
		}
		try {
			JSONObject json = new JSONObject(response);
			LoginResponse loginResponse = new LoginResponse();
			// Every field is optional: {} gives status 0, userId null and reason 0, so callers
			// must check status rather than rely on parse failing.
			loginResponse.setStatus(json.optInt("status", 0));
			loginResponse.setUserId(json.has("userId") ? json.getString("userId") : null);
			loginResponse.setReason(json.optInt("reason", 0));
			return loginResponse;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
