/*
 * Shows the device's approximate latitude and longitude as text and offers a button that opens the
 * dialer. While the activity is resumed it keeps the screen on with a full wake lock, registers a
 * GPS status listener and one location listener on every enabled provider, and starts a background
 * task that asks RequestService for the best cached fix. Whichever answer arrives first fills the
 * lat and lon views, and later live fixes overwrite them. onPause releases the wake lock and
 * unregisters both listeners, and onResume acquires and registers them again, so the two must stay
 * paired.
 */
package in.emri.india_emri_108.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.emri.india_emri_108.R;

import java.util.HashMap;

public class OfflineActivity extends BaseActivity {

	private TextView lat, lon, gpsfix, satellites;
	private double mLatitude, mLongitude;
	private Button call;
	private String contact;
	public static final long MIN_LOCATION_UPDATE_TIME = 0;
	public static final float MIN_LOCATION_UPDATE_DISTANCE = 0;
	PowerManager.WakeLock fullWakeLock;
	PowerManager.WakeLock partialWakeLock;
	private LocationManager mLocationManager;
	boolean isNetworkEnabled = false;
	boolean isGPSEnabled = false;
	private TelephonyManager telephonyManager;
	private GsmCellLocation gsmCellLocation;
	private boolean first = true;
	
	public String fix = null;
	/**
	 * Reacts to GPS engine events, and every event also shows a short toast. Only the first-fix
	 * event sets fix to the "fixed N" form; satellite status events recount satellites through
	 * updateSats, which overwrites fix with the bare count.
	 */
	public GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				Log.e("status", "GPS_EVENT_STARTED");

				Toast.makeText(OfflineActivity.this, "GPS_EVENT_STARTED",
						Toast.LENGTH_SHORT).show();

				break;

			case GpsStatus.GPS_EVENT_STOPPED:
				Log.e("status", "GPS_EVENT_STOPPED");

				Toast.makeText(OfflineActivity.this, "GPS_EVENT_STOPPED",
						Toast.LENGTH_SHORT).show();

				break;

			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Log.e("status", "GPS_EVENT_FIRST_FIX");

				// gpsSatsAvailable holds the count from the last satellite status event, so this
				// can read "fixed 0" when no status event came before the first fix.
				fix = "fixed " + gpsSatsAvailable;

				Toast.makeText(OfflineActivity.this, "GPS_EVENT_FIRST_FIX",
						Toast.LENGTH_SHORT).show();

				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Log.e("status", "GPS_EVENT_SATELLITE_STATUS");

				Toast.makeText(OfflineActivity.this,
						"GPS_EVENT_SATELLITE_STATUS", Toast.LENGTH_SHORT).show();

				updateSats();

				break;
			}
		}
	};

	// nbr of satellites currently available
	private int gpsSatsAvailable = 0;

	// To update the satellite counters
	public void updateSats() {
		// Counts the entries in the current GPS status without inspecting them; for example, eight
		// satellites give fix "8" in the satellites view, while gpsfix only changes on the next
		// location update.
		GpsStatus gs = this.mLocationManager.getGpsStatus(null);
		Iterable<GpsSatellite> sats = gs.getSatellites();
		int n = 0;
		for (@SuppressWarnings("unused")
		GpsSatellite satellite : sats)
			n++;

		this.gpsSatsAvailable = n;
		this.fix = "" + gpsSatsAvailable;
		this.satellites.setText(fix);
	}
	/**
	 * Collects each live fix as a latitude-to-longitude entry, so a repeated latitude replaces its
	 * earlier longitude; the map is only written and logged.
	 */
	HashMap<Double, Double> latLong = new HashMap<Double, Double>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.offline_mode);
		// The number comes from private preferences and may be null; it only appears in the text
		// that invokeSMSApp builds.
		contact = getSharedPreferences("com.poc.emri", Context.MODE_PRIVATE).getString("Number",
				null);

		Log.e("contact", "contact-->" + contact);
		// setFinishOnTouchOutside exists only from API 11 on, hence the guard for versions above
		// 10.
		if (Build.VERSION.SDK_INT > 10) {
			setFinishOnTouchOutside(false);
		}
		HeaderRightButton headerButton = (HeaderRightButton) findViewById(R.id.header_right);
		headerButton.setText("Online Mode");
		// Acquires the wake lock once at creation; onResume acquires it again, which adds nothing
		// because the lock is not reference counted.
		createWakeLocks();
		headerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		lat = (TextView) findViewById(R.id.lat);
		lon = (TextView) findViewById(R.id.lon);
		gpsfix = (TextView) findViewById(R.id.fix);
		satellites = (TextView) findViewById(R.id.satellites);
		call = (Button) findViewById(R.id.call);
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				invokeCallApp();
			}
		});
	}

	protected void createWakeLocks() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		/* Try to create a FULL WAKE LOCK */
		fullWakeLock = pm
				.newWakeLock((PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP),
						"Loneworker - FULL WAKE LOCK");
		// With reference counting off, one release undoes any number of acquire calls, so the
		// acquires here and in onResume are both cleared by the single release in onPause.
		fullWakeLock.setReferenceCounted(false);
		fullWakeLock.acquire();

	}

	protected void releaseWakeLocks() {
		fullWakeLock.release();
	}

	/**
	 * Receives the cached fix from the background task. An empty map means no provider had one:
	 * the first empty result is silent and later ones show a toast suggesting online mode. A null
	 * result starts the progress dialog, which the next live fix stops.
	 */
	private class MainCallBack extends Callback<HashMap<Double,Double>> {

		public MainCallBack(BaseActivity context) {
			super(context);
		}

		@Override
		public void onSuccess(HashMap<Double,Double> result) {
			if (result != null) {
				
				Log.e("result","size-->"+result.size());
				
				if(result.size()==0){
					if(first){
						first = false;
						
					}
					else{
						Toast.makeText(OfflineActivity.this, "Not able to get location.. Please try online mode", Toast.LENGTH_LONG).show();
					}
				}
			    // RequestService maps hold at most one entry, so the loop copies that one pair. On
			    // an empty map the fields keep their earlier values, and those are still written
			    // to the views below.
			    for(Double key: result.keySet()){
			    	
			    	mLatitude = key;
			    	mLongitude = result.get(key);
				}
				lat.setText(mLatitude + " (approx.)");
				lon.setText(mLongitude + " (approx.)");
				Log.e("result", result + "");
			} else {
				startProgressDialog();
			}
			

		}
	}

	/**
	 * Hardware softkey back button handling.
	 */
	public void onBackPressed() {
		
		super.onBackPressed();
		Log.e("onbackpressed", "onbackpressed");
		stopProgressDialog();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		fullWakeLock.acquire();
		// Every resume re-registers the listeners and starts a new lookup, so a cached fix can
		// appear while live updates are still pending.
		downloadLocation();
		Log.e("hash","------------------------------------------------------->"+latLong);

	}
	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLocks();
		// Unregistering here stops updates while the activity is paused; downloadLocation
		// registers them again on resume.
		mLocationManager.removeGpsStatusListener(gpsStatusListener);
		mLocationManager.removeUpdates(mLocationListener);
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		releaseWakeLocks();

		if (mLocationManager != null || mLocationListener != null) {
			mLocationManager.removeGpsStatusListener(gpsStatusListener);

			mLocationManager.removeUpdates(mLocationListener);
		}
	}
	private void downloadLocation() {
		Log.e("DownloadLocation", "entered here");
		// The manager is fetched here, not in onCreate, so onPause depends on onResume having run
		// first.
		mLocationManager = (LocationManager) getSystemService(
				Context.LOCATION_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		CellLocation cell = telephonyManager.getCellLocation();
		gsmCellLocation = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
		// -1 marks the absence of a GSM cell, as on a non-GSM phone or when no cell location is
		// available; both values are only logged.
		int cellID = gsmCellLocation != null ? gsmCellLocation.getCid() : -1;
		int lac = gsmCellLocation != null ? gsmCellLocation.getLac() : -1;

		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			GsmCellLocation location = (GsmCellLocation) telephonyManager
					.getCellLocation();
			if (location != null) {
				Log.e("", "LAC: " + location.getLac() + " CID: "
						+ location.getCid());
			}
		}
		Log.e("cell tower infor", "cell ID-->" + cellID);
		Log.e("cell tower infor", "LAC-->" + lac);

		mLocationManager.addGpsStatusListener(gpsStatusListener);
		isNetworkEnabled = mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isNetworkEnabled) {
			// Zero minimum time and distance ask for every update the provider produces. Both
			// providers share mLocationListener, so whichever reports last sets the displayed fix.
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER,
					MIN_LOCATION_UPDATE_TIME,
					MIN_LOCATION_UPDATE_DISTANCE,
					mLocationListener);
		}
		isGPSEnabled = mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGPSEnabled) {

			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, MIN_LOCATION_UPDATE_TIME,
					MIN_LOCATION_UPDATE_DISTANCE, mLocationListener);
		}
		// The lookup runs through BusinessLogicTask and reports to MainCallBack, so its result can
		// come before or after the first live fix and replace it on screen.
		new BusinessLogicTask<HashMap<Double,Double>>(OfflineActivity.this, new MainCallBack(
				OfflineActivity.this)) {
			@Override
			protected HashMap<Double, Double> execute(RequestService service)
					throws Throwable {
				Log.e("DownloadLocation", "entered execute");
				return service
						.getLatLong(OfflineActivity.this);
			}
		}.execute();
		
	}

	public LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			Log.e("check", "Accuracy-->" + location.getAccuracy());
			// Any live fix closes the progress dialog that a null lookup result may have opened.
			stopProgressDialog();
			
			Log.e("MapsActivity", "Location changed...");
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			
			Log.e("mLocationListener", "mLatitude-->" + mLatitude);
			Log.e("mLocationListener", "mLongitude-->" + mLongitude);
			lat.setText(mLatitude + " " + "(approx.)");
			lon.setText(mLongitude + " " + "(approx.)");
			// Shows whatever fix holds now: null before any GPS event, "fixed N" after the first
			// fix, or the bare satellite count after status events.
			gpsfix.setText(fix);
			latLong.put(mLatitude, mLongitude);

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	};

	public void invokeSMSApp() {
		
		Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);

		// The SMS draft carries the current coordinates and the stored number, and contact prints
		// as "null" when no number was saved.
		smsIntent.putExtra("sms_body", "My Location:\nlat: "+mLatitude+"\nlong: "+mLongitude+"\nMy Phone no: "+contact);
		smsIntent.putExtra("address", "01234567890");
		smsIntent.setType("vnd.android-dir/mms-sms");
		startActivity(smsIntent);
	}
	public void invokeCallApp() {

		// ACTION_DIAL only places the number in the dialer, and the user still has to press call.
		Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "01234567890"));
		startActivity(i);
	}
  }
