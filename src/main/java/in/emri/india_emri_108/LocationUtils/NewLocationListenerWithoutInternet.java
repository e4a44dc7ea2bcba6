/*
 * Runs the same location flow as the online listener but sends nothing over the network. It waits
 * up to five seconds for a fix with both coordinates above 0.1, and such a fix or the timer ending
 * starts a FetchData task. That task stores coordinates in mlatitude/mlongitude from the fix, a
 * cell-tower lookup or the last known location. Afterwards onPostExecute stops
 * PollServiceWithoutInternet and broadcasts the coordinates with an empty address.
 */
package in.emri.india_emri_108.LocationUtils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.Toast;

import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.service.PollServiceWithoutInternet;
import in.emri.india_emri_108.util.UtilityClass;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class NewLocationListenerWithoutInternet implements LocationListener {

	private final Context context;
	private Address address;
	private boolean LOCATION_FIND = false;
	private ArrayList<Location> locationData;
	public static final int MAX_LOC_TO_SEND = 15;
	boolean keepServiceRunning = false;
	private CountDownTimer mcountDownTimer = null;
	private double mlatitude = 0.0;
	private double mlongitude = 0.0;
	private String currrent_address = "";
	private PollServiceWithoutInternet pollSrv;

	public NewLocationListenerWithoutInternet(final Context context, Object service) {
		this.context = context;
		// The service argument must be a PollServiceWithoutInternet, or this cast throws
		// ClassCastException.
		pollSrv = (PollServiceWithoutInternet) service;

		startSOSCountDownTimer(5);

	}

	@Override
	public void onLocationChanged(Location location) {
		MitraLog.e("MITRA", "in Location changed");
		if (location != null) {
			// There is no LOCATION_FIND check here, so every fix above 0.1 in both coordinates
			// cancels the timer and starts its own FetchData task.
			if (location.getLatitude() > 0.1 && location.getLongitude() > 0.1) {
				MitraLog.i("MITRA", " Good location found to send ");
				MitraLog.i("MITRA", "## location.getLatitude() = "
						+ location.getLatitude());
				MitraLog.i("MITRA", "## location.getLongitude() = "
						+ location.getLongitude());

				
				Toast.makeText(context,"latitude ... "+location.getLatitude()+"  longitude ...."+location.getLongitude(), Toast.LENGTH_SHORT).show();
				try{
					// mcountDownTimer becomes null after onFinish's thread runs, and the resulting
					// exception is swallowed.
					mcountDownTimer.cancel();
				}
				catch(Exception ex){}
				new FetchData(location).execute();
			} else {
				MitraLog.i("MITRA", "$$ location.getLatitude() = "
						+ location.getLatitude());
				MitraLog.i("MITRA", "$$ location.getLongitude() = "
						+ location.getLongitude());
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Chooses coordinates in the background, then publishes them on the main thread.
	 */
	private class FetchData extends AsyncTask<Location[], String, String> {
		Location location;

		public FetchData(Location locations) {
			this.location = locations;
			MitraLog.e("MITRA", "FetchData constructor");
		}

		@Override
		protected String doInBackground(Location[]... params) {
			MitraLog.e("MITRA", "FetchData doInBackground");
			try {
				
				// doInBackground returns null in every case, and onPostExecute does not look at
				// the result.
				sendPostRequestSOS(context, location, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			MitraLog.e("MITRA", "onPostExecute");
			// The broadcast carries an empty current_location and the coordinates as strings. If
			// sendPostRequestSOS threw before setting them, they are whatever was stored last,
			// initially "0.0".
			context.stopService(new Intent(context, PollServiceWithoutInternet.class));
			Intent intent = new Intent();
			intent.putExtra("current_location", "");
			intent.putExtra("current_lat", mlatitude+"");
			intent.putExtra("current_long", mlongitude+"");
			intent.setAction("com.canvasm.showAddress");
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			super.onPostExecute(result);
		}

	}


	/**
	 * Same priority order as the online listener, but it only updates mlatitude/mlongitude and
	 * returns a fixed string. No geocoding or request happens.
	 */
	private String sendPostRequestSOS(final Context context,Location locations, int alertType)
			throws ClientProtocolException, IOException {
		MitraLog.d("postpanicdata", "to server");

		double latitude = 0.0, longitude = 0.0;

		Location l = UtilityClass.getCurrentLocation(context);
		Location loc;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getCellLocation is cast directly here, so a non-GSM cell throws ClassCastException,
		// which doInBackground catches.
		GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager
				.getCellLocation();

		if (locations != null && locations.getLatitude() > 0.0
				&& locations.getLongitude() > 0.0) {

			latitude = locations.getLatitude();
			longitude = locations.getLongitude();
			mlatitude = latitude;
			mlongitude = longitude;
		}

		else if (cellLocation != null && l.getLatitude() == 0.0
				&& l.getLongitude() == 0.0) {
			// no fix available, resolve the position from the cell tower
			MitraLog.e("MITRA", "latitude and longitude 0,0");
			int cid = cellLocation.getCid();
			int lac = cellLocation.getLac();
			MitraLog.e("MITRA", "cid" + cid + "lac" + lac);
			loc = UtilityClass.RqsLocation(cid, lac);
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
			MitraLog.e("MITRA", "latitude" + latitude + "longitude" + longitude);
			mlatitude = latitude;
			mlongitude = longitude;
		} else {
			// Reached when the last known location is non-zero or there is no cell, so 0,0 can be
			// broadcast.
			MitraLog.e("MITRA", "latitude and longitude not 0,0");
			latitude = l.getLatitude();
			longitude = l.getLongitude();
			mlatitude = latitude;
			mlongitude = longitude;
			MitraLog.e("MITRA", "latitude" + latitude + "longitude" + longitude);
		}
		return "result";
	}

	/**
	 * Same five-second fallback as the online listener, except onFinish leaves LOCATION_FIND
	 * untouched.
	 */
	public void startSOSCountDownTimer(int time) {
		MitraLog.d("MITRA", "inside startSOSCountDownTimer method");
		// if no usable location arrives in time, send with the best known one
		mcountDownTimer = new CountDownTimer(time * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				MitraLog.i("Shail", " onFinish 1");

				MitraLog.i("Shail", " onFinish 2");
			
				
				new Thread() {
					public void run() {
						try {
							new FetchData(null).execute();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						mcountDownTimer = null;
					}
				}.start();

			}
		}.start();
	}

	/**
	 * Integer division turns milliseconds into whole seconds: 2999 gives 2.
	 */
	public long unixTime(long s) {
		return s / 1000;
	}


}
