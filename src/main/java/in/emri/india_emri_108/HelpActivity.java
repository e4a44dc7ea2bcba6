/*
 * Shows the help screen with HTML-formatted help text and soft keys to close it, edit the
 * registration or leave the app. On start it reads USER_ID from the shared preferences file that
 * the login screen writes, and it shows the other-alerts button only when an id is stored. In the
 * exit dialog, GPS is turned back off only when the GPS_MANUALLY_ON flag says it was switched on
 * for the app, and the flag is then cleared. The whole task is then sent to the background instead
 * of being finished.
 */
package in.emri.india_emri_108;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.util.UtilityClass;

public class HelpActivity extends Activity {
	private Button mOkButton;
	private TextView mhelpTxt;
	private Button mOtherAlertBtn;
	private SharedPreferences prefs;
	View.OnClickListener mOkButtonClickListner = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_screen_new);
		mOkButton = (Button)findViewById(R.id.ok);
		mOkButton.setOnClickListener(mOkButtonClickListner);
		mhelpTxt = (TextView)findViewById(R.id.helpTxt);
		mOtherAlertBtn = (Button) findViewById(R.id.other_alerts_button);
		String help_text = (String) getResources().getText(
				R.string.new_help_text);
		// Html.fromHtml turns the markup in the string resource into styled text, so tags in
		// new_help_text show as formatting rather than as literal characters.
		mhelpTxt.setText(Html.fromHtml(help_text));
	}
	
	
	@Override
	protected void onStart() {
		// checking login
		super.onStart();
		prefs = getSharedPreferences("com.canvasm.mitra",
				Context.MODE_PRIVATE);
		String userid = prefs
				.getString("USER_ID", null);
		// This only ever makes the button visible; with no stored id the button keeps whatever
		// visibility the layout gives it.
		if (userid != null) {
			mOtherAlertBtn.setVisibility(View.VISIBLE);
		}
		
	}

	public void showOtherAlert(View view) {
		Intent intent = new Intent(this, RegistrationScreenActivity.class);
		// CLEAR_TOP drops any activities above an existing registration screen in the stack; this
		// screen then finishes, so Back does not return to help.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("datatype", "edit");
		startActivity(intent);
		view.setBackgroundResource(R.drawable.soft_key_hover);
		finish();
	}
	public void exit(View view) {
		view.setBackgroundResource(R.drawable.soft_key_hover);
		showExitDialog();
	}
	public void showExitDialog()
	{
		new AlertDialog.Builder(this)
	    .setTitle("")
	    .setMessage("Do you want to exit from the app ?")
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {	            
	        	if(getGPSPref())
            	{
            		UtilityClass.turnGPSOff(HelpActivity.this);
            		writeGPSPref(false);
            		System.out.println("------------------Entering into Help Activity class 1-------------------");
            	}
	        	// This moves the task to the back rather than finishing it, so the activities stay
	        	// alive behind it.
	        	moveTaskToBack(true);
	        	System.out.println("------------------Entering into Alert Type Activity class 2-------------------");
	        }  
	    })
	    .setNegativeButton("No", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            // do nothing
	        }           
	    })
	    .show();
	}
	
	public boolean getGPSPref() {
		SharedPreferences prefs = this.getSharedPreferences(
				"com.canvasm.mitra", Context.MODE_PRIVATE);
		MitraLog.d("MITRA", "GPS MANUAL VALUE" +  prefs.getBoolean("GPS_MANUALLY_ON", false));
		// The flag defaults to false when it was never written, so GPS is left alone unless it was
		// recorded as turned on manually.
		return 	prefs.getBoolean("GPS_MANUALLY_ON", false);
		
	}
	public void writeGPSPref(boolean status) {
		SharedPreferences prefs = this.getSharedPreferences(
				"com.canvasm.mitra", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("GPS_MANUALLY_ON", status)
				.commit();
	
	}
}
