/*
 * Lets the user pick an alert type and sends it to a web endpoint along with the current location.
 * onCreate fills the radio group from the server-supplied list or from three fixed types, and the
 * checked button's tag becomes alertType. The send button then shows a prompt, opens the home
 * screen for the SOS type, or starts SendOtherAlertRequest. That task calls sendAlertRequest off
 * the main thread and shows a result dialog chosen by the error_code it stored.
 */
package in.emri.india_emri_108;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import in.emri.india_emri_108.constants.Constants;
import in.emri.india_emri_108.parser.AlertResponseParser;
import in.emri.india_emri_108.pojo.AlertResponse;
import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.util.OtherAlerts;
import in.emri.india_emri_108.util.UtilityClass;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class AlertTypeActivty extends Activity {

	private RadioGroup rGroup;
	/**
	 * The value -1 means nothing has been selected yet, and the send handler will not proceed
	 * while it holds.
	 */
	private int alertType = -1;
	private Button sendBtn;
	private LinearLayout mLinearlayout;
	/**
	 * This is measured once in onCreate and never refreshed, so a connection change while the
	 * screen is open goes unnoticed.
	 */
	int networkAvailability;
	private String userId;
	private SharedPreferences prefs;
	/**
	 * sendAlertRequest writes this on the background thread, and showAlertSuccessDialog reads it
	 * on the main thread.
	 */
	int error_code = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_alert_screen);
		rGroup = (RadioGroup) findViewById(R.id.alert_group);
		mLinearlayout = (LinearLayout) findViewById(R.id.radio_button_background_shade);
		sendBtn = (Button) findViewById(R.id.send);
		networkAvailability = UtilityClass.checkNetwork(this);
		prefs = getSharedPreferences("com.canvasm.mitra", MODE_PRIVATE);
		userId = prefs.getString("USER_ID", null);
		
		// A positive count saved in preferences selects the server's alert list; zero or a missing
		// count falls back to the built-in types.
		int otherAlertCount = prefs.getInt("SERVER_ALERTTYPE_COUNT", 0); 
		if (otherAlertCount > 0 ) {
			generateDynamicRadioButton();
		} else {
			generateStaticRadioButton();
		}
		
		rGroup.setOnCheckedChangeListener(rGroupClickListener);
		sendBtn.setOnClickListener(sendClickListener); 
	}

	/**
	 * Fills hidden radio buttons from the OtherAlerts list and tags each with its alert id as a
	 * String. List index 0 is never shown, so item 1 lands on radio_1, item 2 on the next id, and
	 * so on: four items fill three buttons. The loop stops once the index reaches the group's
	 * child count. It relies on the radio and view ids being consecutive in R.
	 */
	private void generateDynamicRadioButton() {

		MitraLog.i("MITRA", "generateDynamicRadioButton");
		int startRadioButtonId = R.id.radio_1;
		int startViewButtonId = R.id.view_1;
		int childrenCount = rGroup.getChildCount();

		for (int i = 0; i < OtherAlerts.getInstance().getOtherAlertList()
				.size(); i++) {
			if (i < childrenCount) {
				if (i != 0) {
					RadioButton mRadioButton = (RadioButton) findViewById(startRadioButtonId);
					mRadioButton.setVisibility(View.VISIBLE);
					mRadioButton.setTag(String.valueOf(OtherAlerts
							.getInstance().getOtherAlertList().get(i)
							.getAlertID()));
					mRadioButton.setText(OtherAlerts.getInstance()
							.getOtherAlertList().get(i).getAlert());
					View mView = findViewById(startViewButtonId);
					mView.setVisibility(View.VISIBLE);
					startRadioButtonId++;
					startViewButtonId++;
				}
			} else {
				break;
			}
		}
	} 
 
	/**
	 * Shows three fixed buttons for i = 2, 3 and 4. Each is tagged with i as an Integer and
	 * labelled by whichever alert-type constant equals i. Like the dynamic version, it walks
	 * upward by id from radio_1 and view_1.
	 */
	private void generateStaticRadioButton() { 
		String mRadioButtonText = null;
		int startRadioButtonId = R.id.radio_1;
		int startViewButtonId = R.id.view_1;
		for (int i = 2; i < 5; i++) {
			if (i == Constants.MEDICAL_ALERT_TYPE) {
				mRadioButtonText = "Medical";
			} 
			if (i == Constants.ASSISTANCE_ALERT_TYPE) {
				mRadioButtonText = "Road Side Assistance";
			}
			if (i == Constants.OTHER_ALERT_TYPE) {
				mRadioButtonText = "Other";
			}

			RadioButton mRadioButton = (RadioButton) findViewById(startRadioButtonId);
			mRadioButton.setVisibility(View.VISIBLE);
			mRadioButton.setTag(i);
			mRadioButton.setText(mRadioButtonText);
			View mView = findViewById(startViewButtonId);
			mView.setVisibility(View.VISIBLE);
			startRadioButtonId++;
			startViewButtonId++;
		}
	}

	RadioGroup.OnCheckedChangeListener rGroupClickListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton checkedRadioButton = (RadioButton) rGroup
					.findViewById(checkedId);
			boolean isChecked = checkedRadioButton.isChecked();
			if (isChecked) {
				MitraLog.i("MITRA",
						"checked button value" + checkedRadioButton.getTag());

				// Tags are Strings on the dynamic list and Integers on the static one, so both
				// forms are converted here. Any other tag leaves alertType unchanged.
				if (checkedRadioButton.getTag() instanceof String) {
					MitraLog.i("MITRA", "checked button object String");
					alertType = Integer.parseInt((String) checkedRadioButton
							.getTag());
				} else if (checkedRadioButton.getTag() instanceof Integer) {
					MitraLog.i("MITRA", "checked button object Integer");
					alertType = (Integer) checkedRadioButton.getTag();
				}
			}
		}
	};

	View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (alertType == -1) {

				new AlertDialog.Builder(AlertTypeActivty.this).setTitle("")
						.setMessage("Please Select an Alert Type")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
			} else if (networkAvailability == 0) {
				// A zero from checkNetwork in onCreate is treated as no connection.
				UtilityClass.showNetworkNotAvailable(AlertTypeActivty.this);
			} else if (alertType == Constants.SOS_ALERT_TYPE) {
				Intent intent = new Intent(AlertTypeActivty.this,
						HomeScreenActivity.class);
				startActivity(intent);
				finish();
			} else {
				new SendOtherAlertRequest().execute();
			}

		}
	};

	/**
	 * Runs on the AsyncTask's worker thread, so blocking on the network is acceptable here. It
	 * builds a GET URL from the user id, coordinates and alert type, parses the reply, and returns
	 * its error code.
	 */
	private int sendAlertRequest(int alertType) {

		Location l = UtilityClass.getCurrentLocation(AlertTypeActivty.this);

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cell = telephonyManager.getCellLocation();
		// Only GSM cells expose a cid and lac; on other networks cellLocation is null and the
		// fallback is skipped.
		GsmCellLocation cellLocation = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;

		// Without a GPS fix, fall back to a location looked up from the cell tower
		if (cellLocation != null) {
			// Both coordinates being exactly 0.0 is taken to mean there is no GPS fix.
			if (l.getLatitude() == 0.0 && l.getLongitude() == 0.0) {
				int cid = cellLocation.getCid();
				int lac = cellLocation.getLac();
				l = UtilityClass.RqsLocation(cid, lac);
			}
		}

		String url = "https://www.fightback.example/?userId=" + userId
				+ "&latitude=" + l.getLatitude() + "&longitude="
				+ l.getLongitude() + "&alerttype=" + alertType
				+ "&apiuname=YOUR_API_USERNAME&apiupass=YOUR_API_PASSWORD";
		
		// The regex masks each credential value up to the next ampersand, so
		// "apiuname=abc&apiupass=xyz" is logged as "apiuname=***&apiupass=***".
		MitraLog.i("MITRA", url.replaceAll("(apiuname|apiupass)=[^&]*", "$1=***"));
		String s = UtilityClass.doGet(url);
		AlertResponse alert_response;
		// a failed or unreadable answer counts as not raised
		error_code = 1;
		try {
			alert_response = AlertResponseParser.parse(s);
			error_code = alert_response.getErrorCode();
			MitraLog.e("MITRA", error_code + " =====");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return error_code;

	}

	public void goBack(View view) {
		MitraLog.i("MITRA", "back preesed");
		finish();
	}

	public void showHelp(View view) {
		Intent intent = new Intent(AlertTypeActivty.this, HelpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		view.setBackgroundResource(R.drawable.soft_key_hover);
		finish();
	}

	public void exit(View view) {
		showExitDialog();
	}

	public void showExitDialog() {
		new AlertDialog.Builder(this).setTitle("")
				.setMessage("Do you want to exit from the app ?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
				
							// GPS is turned off only when the stored preference says it is on. The
							// preference is then reset so a later exit does not repeat this step.
							if(UtilityClass.getGPSPref(AlertTypeActivty.this)){
								
								UtilityClass.turnGPSOff(AlertTypeActivty.this);
								UtilityClass.writeGPSPref(AlertTypeActivty.this, false);
								System.out.println("------------------Entering into Alert Type Activity class 1-------------------");
								
							}
							
						finish();
						System.out.println("------------------Entering into Alert Type Activity class 2------------------");
						// After finishing, moveTaskToBack sends the whole task to the background
						// instead of revealing the previous activity.
						moveTaskToBack(true);

					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Runs sendAlertRequest in the background while a progress dialog that cannot be cancelled
	 * covers the screen. onPostExecute dismisses the dialog on the main thread before showing the
	 * outcome.
	 */
	private class SendOtherAlertRequest extends AsyncTask<Void, Void, Integer> {
		ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(AlertTypeActivty.this, "",
					"Sending request", true, false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return sendAlertRequest(alertType);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			MitraLog.i("MITRA", "onPostExecute result" + result);
			mDialog.dismiss();
			showAlertSuccessDialog(result);
		}
	}

	/**
	 * Branches on the error_code field last stored by sendAlertRequest. A 0 means the account is
	 * logged in elsewhere, so preferences are cleared and the first screen reopens. A 1 means the
	 * alert was not raised, and any other value counts as sent.
	 */
	private void showAlertSuccessDialog(int errorCode) {
		MitraLog.e("MITRA", "error code = " + error_code);
		if (error_code == 0) {
			UtilityClass.clearAllPref(this);
			new AlertDialog.Builder(AlertTypeActivty.this).setTitle("Error")
			.setMessage("Already logged in from other device ")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent broadcast = new Intent();
					broadcast
							.setAction("com.canvasm.cleanupHome");
					// The cleanup broadcast stays inside this package and is sent before
					// FirstScreenActivity starts with no history entry.
					broadcast.setPackage(getPackageName());
					sendBroadcast(broadcast);
					Intent intent1 = new Intent(AlertTypeActivty.this,
							FirstScreenActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					finish();
					startActivity(intent1);
					MitraLog.e("MITRA", "sent broadcast from alerttype");
					
				}
			}).show();

		} else if (error_code == 1) {
			new AlertDialog.Builder(AlertTypeActivty.this).setTitle("Error")
					.setMessage("Alert is not raised. Please try aftre some time. ")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							
						}
					}).show();
		} else {
			new AlertDialog.Builder(AlertTypeActivty.this).setTitle("Message")
			.setMessage("Alert has been sent")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(AlertTypeActivty.this,
							HomeScreenActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings an existing home screen forward and removes
					// the screens above it, rather than stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					finish();
					startActivity(intent);
				}
			}).show();
		}
	}
}
