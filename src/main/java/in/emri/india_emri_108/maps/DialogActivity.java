/*
 * One activity serves four small prompts, chosen by the "Screen" intent extra: phone-number entry,
 * an online-mode notice, and two location-settings notices. onCreate sets the disclaimer text and
 * hides the layout sections that don't belong to the chosen prompt, while onClick handles the
 * buttons of every section. Each button finishes this activity before starting the next one. That
 * is MapsActivity after a number is saved or online mode is accepted, OfflineActivity for offline
 * mode, or the system location settings screen.
 */
package in.emri.india_emri_108.maps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.emri.india_emri_108.R;

public class DialogActivity extends Activity implements OnClickListener {

	private TextView  desclaimer;
	private RelativeLayout phoneScreen,onlineScreen,settingsScreen;
	private Button sendPhoneNumber,okButton,offlineButton,okSettingsButton;
	private EditText number;
	private String phoneNumber;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_phonenumber);
		// setFinishOnTouchOutside exists only from API level 11, so the check stops a tap outside
		// from closing the prompt on newer devices without calling a missing method on older ones.
		if(Build.VERSION.SDK_INT > 10){
		   setFinishOnTouchOutside(false);
		}
		String screen = getIntent().getStringExtra("Screen");
		phoneScreen = (RelativeLayout) findViewById(R.id.phone_screen);
		onlineScreen = (RelativeLayout) findViewById(R.id.online_screen);
		sendPhoneNumber = (Button)findViewById(R.id.enter_phone);
		settingsScreen = (RelativeLayout)findViewById(R.id.settings_screen);
		okButton = (Button) findViewById(R.id.ok);
		offlineButton = (Button)findViewById(R.id.offline);
		number = (EditText)findViewById(R.id.phone_edit);
		desclaimer = (TextView)findViewById(R.id.desclaimer);
		okSettingsButton = (Button)findViewById(R.id.settings_ok);
		
		sendPhoneNumber.setOnClickListener(this);
		okButton.setOnClickListener(this);
		offlineButton.setOnClickListener(this);
		okSettingsButton.setOnClickListener(this);
		// The Screen extra must be present, since equalsIgnoreCase is called on it directly; an
		// unrecognized value hides nothing, so all three sections stay visible.
		if(screen.equalsIgnoreCase("Phone")){
			desclaimer.setText("Enter your contact number, which will be shared with RapidCare on Emergency.");
			onlineScreen.setVisibility(View.GONE);
			settingsScreen.setVisibility(View.GONE);
		}else if(screen.equalsIgnoreCase("Online")){
			desclaimer.setText("Online mode will automatically switch on GPS, Wifi and Data enable to get the most accurate location. Automatically these will be switched off, once you move out of online mode.");
			phoneScreen.setVisibility(View.GONE);
			settingsScreen.setVisibility(View.GONE);
		}else if(screen.equalsIgnoreCase("Settings")){
			desclaimer.setText("You must on Use wireless networks to determine location using networks/Wi-Fi.");
			onlineScreen.setVisibility(View.GONE);
			phoneScreen.setVisibility(View.GONE);
		}else if(screen.equalsIgnoreCase("GPSSettings")){
			desclaimer.setText("Please enable GPS to find your location.");
			onlineScreen.setVisibility(View.GONE);
			phoneScreen.setVisibility(View.GONE);
		}
	}
	
	private void saveNumber(){
		// commit writes synchronously, so the number is stored under the key Number in this
		// private preferences file before finish() and the MapsActivity start that follow.
		SharedPreferences prefs = getSharedPreferences("com.poc.emri", Context.MODE_PRIVATE);
		prefs.edit().putString("Number", phoneNumber).commit();
		Log.e("contact", "contact-->" + phoneNumber);
		Log.e("contact", "contact-->" + prefs.getString("Number", null));
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.enter_phone:
			phoneNumber = number.getText().toString();
			// Only an empty field is rejected; any other text, spaces included, is saved as typed.
			if (phoneNumber.length() == 0) {
				Toast.makeText(this, "Please enter phone number",
						Toast.LENGTH_SHORT).show();
			} else {
				saveNumber();
				finish();
				intent = new Intent(this, MapsActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.settings_ok:
			finish();
			startActivity(new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			break;
		case R.id.ok:
			finish();
			intent = new Intent(this, MapsActivity.class);
			startActivity(intent);
			break;
		case R.id.offline:
			finish();
			intent = new Intent(this, OfflineActivity.class);
			startActivity(intent);
			break;
		}
	}

}
