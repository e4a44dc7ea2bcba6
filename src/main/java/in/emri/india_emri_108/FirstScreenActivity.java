/*
 * Entry screen that turns mobile data on and starts PowerButtonSensorService if it is not already
 * running. A user with a stored USER_ID preference goes straight to the home screen. Anyone else
 * sees the privacy policy screen. Agreeing opens registration, and disagreeing just closes this
 * screen.
 */
package in.emri.india_emri_108;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import in.emri.india_emri_108.constants.Constants;
import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.service.PowerButtonSensorService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FirstScreenActivity extends Activity {

	public static final String TAG = "FirstScreenActivity";
	CountDownTimer mWSTimeOutTimer;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure inside the reflective call is caught and printed, so startup continues even
		// where the hidden method is missing.
		setMobileDataEnabled(this, true);
		MitraLog.i(TAG, "onCreate");
		MitraLog.i(TAG, "ph no108");
		if (!isMyServiceRunning()) {
			startService(new Intent(this, PowerButtonSensorService.class));
		}
		prefs = getSharedPreferences("com.canvasm.mitra", MODE_PRIVATE);
		Log.e("Test", "userid value" + prefs.getString("USER_ID", null));
		if (prefs.getString("USER_ID", null) != null) {
			Intent intent = new Intent(this, HomeScreenActivity.class);
			startActivity(intent);
			// Finishing after startActivity keeps this screen out of the back stack for registered
			// users.
			finish();
		} else {
			setContentView(R.layout.privacy_policy_screen);
			TextView mPrivacyPolicy = (TextView) findViewById(R.id.link1);
			mPrivacyPolicy.setPaintFlags(mPrivacyPolicy.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_BASE + Constants.URL_PRIVACY_POLICY)));
				}
			});

			TextView mTermandCondition = (TextView) findViewById(R.id.link2);
			mTermandCondition.setPaintFlags(mTermandCondition.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			mTermandCondition.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_BASE + Constants.URL_TERM_COND)));
				}
			});

		}
	}

	// Turns mobile data on through the hidden setMobileDataEnabled method of the connectivity service
	private void setMobileDataEnabled(Context context, boolean enabled) {
		try {
			final ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The manager's runtime class is used, and getDeclaredField does not search
			// superclasses, so mService must be declared on that exact class.
			final Class conmanClass = Class.forName(conman.getClass().getName());
			final Field iConnectivityManagerField = conmanClass
					.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField
					.get(conman);
			final Class iConnectivityManagerClass = Class
					.forName(iConnectivityManager.getClass().getName());
			// The method is looked up on the service object's concrete class. If it is absent, the
			// NoSuchMethodException is swallowed by the catch below.
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	

	public void disAgreed(View view) {
		finish();
	}

	public void agreed(View view) {
		Intent intent = new Intent(FirstScreenActivity.this,
				RegistrationScreenActivity.class);
		// AuthenticationActivity sends the same "registration" datatype extra after a failed
		// login.
		intent.putExtra("datatype", "registration");
		startActivity(intent);
		finish();
	}

	/**
	 * Scans every running service, with no limit thanks to Integer.MAX_VALUE, and matches on the
	 * fully qualified class name of PowerButtonSensorService.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (PowerButtonSensorService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
