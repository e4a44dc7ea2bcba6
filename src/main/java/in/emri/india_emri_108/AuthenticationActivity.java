/*
 * Revalidates the saved user id against the login endpoint when the screen opens, then routes the
 * user based on the result. AuthenticateUser runs callWebService in the background. onPostExecute
 * then goes to the home screen on success and also after a network error. On an authentication
 * failure it clears preferences and reopens registration.
 */
package in.emri.india_emri_108;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import in.emri.india_emri_108.parser.LoginParser;
import in.emri.india_emri_108.pojo.LoginResponse;
import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.util.UtilityClass;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class AuthenticationActivity extends Activity {
	private String mUserId;
	/**
	 * In a parsed reply, reason 3 or status 0 marks an authentication failure for showError.
	 */
	private int AUTH_FAILED_REASON = 3, AUTH_FAILED_STATUS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_screen);
		mUserId = getSharedPreferences("com.canvasm.mitra", MODE_PRIVATE)
				.getString("USER_ID", null);
		new AuthenticateUser().execute();
	}

	public String sendAuthenticationRequest() {
		// Email and password are sent empty with defaultflag=1, so only the user id identifies the
		// account. A null id is appended as the text "null".
		String url = "https://www.fightback.example/validatelogin1.php?"
				+ "email=&password=&apiuname=YOUR_API_USERNAME&apiupass=YOUR_API_PASSWORD&defaultflag=1&userId="
				+ mUserId;
		MitraLog.e("MITRA",url.replaceAll("(apiuname|apiupass)=[^&]*", "$1=***"));
		return UtilityClass.doGet(url);

	}

	/**
	 * Returns null if the request or parse throws ClientProtocolException or IOException, and
	 * onPostExecute reports that as a network error.
	 */
	private LoginResponse callWebService() {
		LoginResponse response = null;
		try {
			response = LoginParser.parse(sendAuthenticationRequest());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	private void gotoHomeScreen(LoginResponse response) {
		Intent intent = new Intent(this, HomeScreenActivity.class);
		startActivity(intent);
		finish();
	}

	private class AuthenticateUser extends
			AsyncTask<Void, Void, LoginResponse> {
		ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(AuthenticationActivity.this, "",
					"Initializing the application , Please wait …", true, false);
		}

		@Override
		protected LoginResponse doInBackground(Void... params) {
			return callWebService();
		}

		@Override
		protected void onPostExecute(LoginResponse response) {
			super.onPostExecute(response);
			mDialog.dismiss();
			if (response == null) {
				showErrorDialog(1, "Network Error");
			} else if (response.getStatus() == 0 || response.getUserId() == null) {
				MitraLog.d("response", response.getReason() + "");
				showError(response.getReason(), response.getStatus());
			} else {
				gotoHomeScreen(response);

			}
		}

	}

	public void showError(int reason, int status) {
		String msg;
		// Status 0 always ends up as an authentication failure here. Status 1 with reason 3 is
		// also one, while status 1 with reason 2 is reported as a network error.
		if (reason == AUTH_FAILED_REASON || status == AUTH_FAILED_STATUS) {
			msg = "authentication failure;";
			showErrorDialog(0, msg);
		} else {
			msg = "Network Error";
			showErrorDialog(1, msg);
		}
	}

	private void showErrorDialog(final int errorType, String msg) {
		new AlertDialog.Builder(this).setTitle("Error").setMessage(msg)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Type 1 (network) still continues to the home screen, while type 0 wipes
						// the stored login and starts registration.
						if (errorType == 1) {
							Intent intent = new Intent(
									AuthenticationActivity.this,
									HomeScreenActivity.class);
							startActivity(intent);
							finish();
						} else {
							UtilityClass.clearAllPref(AuthenticationActivity.this);
							Intent intent = new Intent(
									AuthenticationActivity.this,
									RegistrationScreenActivity.class);
							intent.putExtra("datatype", "registration");
							startActivity(intent);
							finish();

						}

					}
				}).show();
	}

}
