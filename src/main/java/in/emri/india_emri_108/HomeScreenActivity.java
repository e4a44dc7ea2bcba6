/*
 * Runs the main emergency screen, where a push button opens the maps screen and a cancel control
 * resets a pending alert. onCreate asks the user to enable GPS if it is off and starts
 * AlertService. It also registers two receivers: one forwards a resolved address and coordinates
 * to the map screen, and the other shows alert text from the server. The receivers are
 * unregistered either in the exit dialog or in onDestroy, and the exit path nulls them so that
 * onDestroy skips them. On exit or destroy, GPS is switched back off only when the shared GPS
 * preference records that the app turned it on. Alert state lives in the SosFlags singleton.
 */
package in.emri.india_emri_108;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.emri.india_emri_108.constants.SosFlags;
import in.emri.india_emri_108.maps.MapsActivity;
import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.service.PollService;
import in.emri.india_emri_108.service.PollServiceWithoutInternet;
import in.emri.india_emri_108.util.UtilityClass;

public class HomeScreenActivity extends Activity {
	/**
	 * onActivityResult matches this request code; only results that carry it change the push and
	 * cancel controls.
	 */
	private final int ALERT_REQUEST_CODE = 101;
	boolean isNetworkEnabled = false;
	private  boolean isGPSEnable;
	private ShowAlertReceiver mAlertReceiver;
	private RelativeLayout mcancelLayout;
	private ShowAddressReceiver mAddressReceiver;
	private ImageView mPushBtn;
	private TextView mgpsTxt;
	private ImageView mCancelBtn;
	/**
	 * With zero delay, showMaps still posts through the Handler, so the launch runs on a later
	 * pass of the main message loop rather than inline.
	 */
	private final int HOME_SCREEN_TIME_OUT = 0;
	/**
	 * This is static so other classes can tell whether this screen is in the foreground; it is
	 * true from onStart until onStop.
	 */
	public static boolean isActive = false;
	/**
	 * Set when help or registration is launched and reset in onResume, so a posted maps launch is
	 * skipped while another screen is on top.
	 */
	private boolean isShowingOtherScreen = false;
	private Intent ipollWithoutInternetIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		// GPS is read once at creation; if it is off, the user is asked to turn it on.
		isGPSEnable = checkGPS();
		if(!isGPSEnable){
			// ask the user to switch GPS on
			showGPSDisabledAlertToUser();
		}
		// user broadcast to show device address
		IntentFilter addressFilter = new IntentFilter();
		addressFilter.addAction("com.canvasm.showAddress");
		mAddressReceiver = new ShowAddressReceiver();
		registerReceiver(mAddressReceiver,addressFilter);
		
		// user broadcast to show alert from server
		mAlertReceiver = new ShowAlertReceiver();
		IntentFilter alertFilter = new IntentFilter();
		alertFilter.addAction("alert_broadcast");
		registerReceiver(mAlertReceiver,alertFilter);
		startService(new Intent(this, AlertService.class));
		
		
		mPushBtn = (ImageView)findViewById(R.id.push_button);
		mgpsTxt = (TextView)findViewById (R.id.gps_textview);
		mcancelLayout = (RelativeLayout)findViewById(R.id.relative);
		mCancelBtn = (ImageView)findViewById(R.id.cancel_alert);
		mPushBtn.setOnClickListener(mPushBtnOnClickListener);	
		mCancelBtn.setOnClickListener(mCancelBtnOnClickListener);
		
		// A running polling service means an alert is in progress, so the screen reopens with
		// cancel shown and push disabled.
		if(PollService.isRunning)
		{
			showCancelButton();
			disablePushButton();
		} 
		// The returned network status is only printed here; no branch depends on it.
		int network_check = UtilityClass.checkNetwork(this);
		
		 System.out.println("---------network_check--------"+network_check);
	}
	private void showMaps() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			// Run this task after a duration
			public void run() {
				// Launch maps only when the user is not
				// already on another screen
				if(!isShowingOtherScreen)
					LaunchMaps();
			}
		}, HOME_SCREEN_TIME_OUT);
	}
	 View.OnClickListener mPushBtnOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			LaunchMaps();
		}
	};
	 View.OnClickListener mCancelBtnOnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The SosFlags values are reset to -1 before the UI is restored, so the flags and
				// the push state return to idle together.
				clearData();
				mgpsTxt.setVisibility(View.GONE);
				Toast.makeText(v.getContext(), "your alert has been cancelled", Toast.LENGTH_SHORT).show();
				mPushBtn.setImageResource(R.drawable.m_logo);
				mPushBtn.setEnabled(true);
				mCancelBtn.setVisibility(View.GONE);
				mcancelLayout.setVisibility(View.GONE);
			}
		};	
	private void LaunchMaps() {
		Intent mainIntent = new Intent(HomeScreenActivity.this, MapsActivity.class);
		HomeScreenActivity.this.startActivity(mainIntent);
	}
	
	@Override
	protected void onStart() {
		isActive = true;
		super.onStart();
		
	}
	@Override
	protected void onStop() {
		isActive = false;
		super.onStop();
	}
	private void getLatLongWithoutInternet()
	{
		// This guard keeps a second copy from being started; the check scans the running services
		// by class name.
		if(!isMyServiceRunning())
		{
			ipollWithoutInternetIntent = new Intent(this, PollServiceWithoutInternet.class);
			startService(ipollWithoutInternetIntent);
		}
	}
	private boolean isMyServiceRunning() {
		    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    // Integer.MAX_VALUE asks for every running service, so none is left out of the scan.
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (PollService.class.getName().equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		    return false;
	}
	
	
	public void showOtherAlert(View view) {
		isShowingOtherScreen = true;
		Intent intent = new Intent(this, RegistrationScreenActivity.class);
		intent.putExtra("datatype", "edit");
		startActivity(intent);
		view.setBackgroundResource(R.drawable.soft_key_hover);
	}

	
	public void showHelp(View view) {
		isShowingOtherScreen = true;
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
		view.setBackgroundResource(R.drawable.soft_key_hover);
	}
	public void exit(View view) {
		view.setBackgroundResource(R.drawable.soft_key_hover);
		showExitDialog(); 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request event for making an emergency call
		if (requestCode == ALERT_REQUEST_CODE) {
			// RESULT_OK keeps push disabled; RESULT_CANCELED hides the cancel layout and stops the
			// service that was started for the alert.
			if (resultCode == Activity.RESULT_OK) {
				disablePushButton();
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				mcancelLayout.setVisibility(View.GONE);
				stopService(ipollWithoutInternetIntent);
			}
		}
	}
	private void disablePushButton() {
		MitraLog.e("MITRA","disable push button");
		mPushBtn.setEnabled(false);
		mPushBtn.setImageResource(R.drawable.logogrey);
	}
	@Override
	public void onBackPressed() {
		// do not allow to go back therefore, invoking exit dialog
		showExitDialog();
	}
	private boolean checkGPS() {
		// read the status of GPS
		final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	private void showGPSDisabledAlertToUser() {
		MitraLog.i("MITRA", "showGPSDisabledAlertToUser");
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						UtilityClass.turnGPSOn(HomeScreenActivity.this);
						// Turning GPS on also records the GPS preference as true, and that value
						// later tells exit and onDestroy to turn it off again.
						UtilityClass.writeGPSPref(HomeScreenActivity.this,true);
					}
				});
		alertDialogBuilder.show();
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
	            if(ipollWithoutInternetIntent!=null)
	            	stopService(ipollWithoutInternetIntent);
	            unregisterReceiver(mAddressReceiver);
	            unregisterReceiver(mAlertReceiver);
	            // Nulling the receivers after unregistering them makes onDestroy skip them,
	            // because unregistering the same receiver twice throws IllegalArgumentException.
	            mAddressReceiver = null;
	            mAlertReceiver = null;
	            // Only GPS that the app itself enabled is turned off; a user who already had GPS
	            // on keeps it.
	            if(UtilityClass.getGPSPref(HomeScreenActivity.this))
            	{
            		UtilityClass.turnGPSOff(HomeScreenActivity.this);
            		UtilityClass.writeGPSPref(HomeScreenActivity.this,false);
            	}
            	MitraLog.d("MITRA", "Exit called");
            	// The pending alert flags are reset before finish, so a later start begins with no
            	// alert raised.
            	clearData();
            	finish();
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MitraLog.e("MITRA","HomeScreenActivity onDestroy");
		// The whole teardown is wrapped so that a failing step is printed instead of crashing
		// destroy; any steps after the failing one in the block are then skipped.
		try{
			if(mAddressReceiver!=null){
				unregisterReceiver(mAddressReceiver);
				System.out.println("------------Destroy 1----------");
				MitraLog.e("MITRA","------------Destroy 1----------");
			}
			if(mAlertReceiver!=null){				
				unregisterReceiver(mAlertReceiver);
				System.out.println("------------Destroy 2----------");
				MitraLog.e("MITRA","------------Destroy 2----------");
			}
			turnWifiOff();
			if(UtilityClass.getGPSPref(this)){
				turnGPSOff();
				UtilityClass.writeGPSPref(this,false);
			}
			System.out.println("------------Destroy 5----------");
			MitraLog.e("MITRA","------------Destroy 5----------");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private class ShowAddressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {		
			// opening the map screen when lat-long are obtained
			if(intent.getAction().equals("com.canvasm.showAddress"))
			{
				MitraLog.i("MITRA", "SHOW_ADDRESS_BROADCAST");
				 String currentAddress=intent.getStringExtra("current_location");
				 String lat=intent.getStringExtra("current_lat");
				 String lng=intent.getStringExtra("current_long");
				 
					Intent i = new Intent(getApplicationContext(), MapScreenActivity.class); 
						
					 i.putExtra("current_lat",lat);
					 i.putExtra("current_long",lng);
					 System.out.println("------------currentAddress------------------"+currentAddress);
					 i.putExtra("current_location", currentAddress);
					 // The activity is started from the application context, which has no task of
					 // its own, so NEW_TASK is required.
					 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 getApplicationContext().startActivity(i);
					
				  // The network status is rechecked only while no server alert text is showing.
				  if(mgpsTxt.getVisibility()!= View.VISIBLE){
					  UtilityClass.checkNetwork(HomeScreenActivity.this);
				  }
			}
		}
	}
	public void turnGPSOff(){
		Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
		intent.putExtra("enabled", false);
		this.sendBroadcast(intent);
		System.out.println("------------Destroy 4GPS----------");
		MitraLog.e("MITRA","------------Destroy 4----------");
	    String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	    // The second broadcast goes out only while the allowed-providers string still lists gps.
	    if(provider.contains("gps")){ //if gps is enabled
	        final Intent poke = new Intent();
	        poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"); 
	        poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
	        poke.setData(Uri.parse("3")); 
	        sendBroadcast(poke);
	    }
	}
	public void turnWifiOff()
	{
		WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		
		// The enabled check only decides whether to print; setWifiEnabled(false) is called either
		// way.
		if(wm.isWifiEnabled()){
			System.out.println("------------Destroy wifi 3----------");
		}
		MitraLog.e("MITRA","------------Destroy 3----------");
		wm.setWifiEnabled(false);
	}
	private class ShowAlertReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {		
			// showing the alert message sent from the server
			if(intent.getAction().equals("alert_broadcast"))
			{
				MitraLog.i("MITRA", "SHOW_ALERT_BROADCAST");
				// The alert text replaces whatever the label showed before; the cancel button
				// hides the label again.
				mgpsTxt.setVisibility(View.VISIBLE);
				 String currentAddress=intent.getStringExtra("alert_message");
				 mgpsTxt.setText(currentAddress);
			}
		}
	}
	@Override
	protected void onResume() {
		// Coming back to the foreground clears the flag, so a pending showMaps launch can go
		// ahead.
		isShowingOtherScreen = false;
		super.onResume();
		System.out.println("Resume--------------Refresh");
	}
	private void clearData() {
		// clearing the values
			SosFlags.getInstance().setAlert_type_raise(-1);
			SosFlags.getInstance().setSend_sos_alert_first(-1);
	}
	/**
	 * This is used when the screen reopens during an active alert: the server text is hidden and
	 * push is disabled while cancel is shown.
	 */
	private void showCancelButton() {
		mcancelLayout.setVisibility(View.VISIBLE);
		mCancelBtn.setVisibility(View.VISIBLE);
		mgpsTxt.setVisibility(View.GONE);
		disablePushButton();
	}
}
