/*
 * Sends one SOS once a usable position is known. The constructor starts a five-second timer. The
 * first fix with both coordinates above 0.1, or the timer running out, starts a single FetchData
 * task. On a background thread that task picks the coordinates and stores them in
 * mlatitude/mlongitude. It then reverse-geocodes them, broadcasts the address and posts a SOAP
 * incident request. On the main thread it shows a failure toast when the request returned null,
 * and it always stops PollService. LOCATION_FIND is the shared flag that keeps later fixes from
 * starting a second send.
 */
package in.emri.india_emri_108.LocationUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;

import in.emri.india_emri_108.network.HTTPOST;
import in.emri.india_emri_108.network.MGeocoder;
import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.service.PollService;
import in.emri.india_emri_108.util.UtilityClass;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class NewLocationListener implements LocationListener {

	private final Context context;
	private Address address;
	/**
	 * Set to true by the first accepted fix or by the timer finishing. Once it is true,
	 * onLocationChanged only logs.
	 */
	private boolean LOCATION_FIND = false;
	private ArrayList<Location> locationData;
	public static final int MAX_LOC_TO_SEND = 15;
	boolean keepServiceRunning = false;
	private CountDownTimer mcountDownTimer = null;
	/**
	 * Written by sendPostRequestSOS and read by getAddressFromLatLong and sendSOSRequest, so they
	 * must be set before either runs. They stay 0.0 until then.
	 */
	private double mlatitude = 0.0;
	private double mlongitude = 0.0;
	private String currrent_address = "";
	private PollService pollSrv;

	public NewLocationListener(final Context context, Object service) {
		this.context = context;
		System.out
				.println("------------------------New location Listner6--------------");
		// The service argument must be a PollService, or this cast throws ClassCastException.
		pollSrv = (PollService) service;

		// The timer is given 5 * 1000 = 5000 ms, so a fallback send starts about five seconds
		// after construction.
		startSOSCountDownTimer(5);

	}

	@Override
	public void onLocationChanged(Location location) {
		MitraLog.e("MITRA", "in Location changed");
		System.out
				.println("------------------------New location Listner5--------------");
		if (location != null) {
			// Both coordinates must exceed 0.1. A fix at 0.05, 77.2 is only logged, and so is any
			// fix with a negative coordinate.
			if (location.getLatitude() > 0.1 && location.getLongitude() > 0.1 && !LOCATION_FIND) {
				LOCATION_FIND = true;
				MitraLog.i("MITRA", " Good location found to send ");
				MitraLog.i("MITRA", "## location.getLatitude() = "
						+ location.getLatitude());
				MitraLog.i("MITRA", "## location.getLongitude() = "
						+ location.getLongitude());

				
				Toast.makeText(context,"latitude ... "+location.getLatitude()+"  longitude ...."+location.getLongitude(), Toast.LENGTH_SHORT).show();
				// mcountDownTimer is null once onFinish's thread has run, so the
				// NullPointerException is caught and ignored.
				try{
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
	 * Runs the coordinate choice, geocoding and SOAP post off the main thread, then reports the
	 * outcome on the main thread.
	 */
	private class FetchData extends AsyncTask<Location[], String, String> {
		Location location;

		public FetchData(Location locations) {
			this.location = locations;
			MitraLog.e("MITRA", "FetchData constructor");
			System.out
					.println("------------------------New location Listner3--------------");
		}

		@Override
		protected String doInBackground(Location[]... params) {
			MitraLog.e("MITRA", "FetchData doInBackground");
			System.out
					.println("------------------------New location Listner2--------------");
			try {
				
				// Any exception, including IOException from the post, makes the result null, and
				// onPostExecute treats null as a failed SOS.
				return sendPostRequestSOS(context, location, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			MitraLog.e("MITRA", "onPostExecute");
			System.out
					.println("------------------------New location Listner1--------------");
			if (result == null) {
				Toast.makeText(context, "SOS could not be sent. Please call 108", Toast.LENGTH_LONG).show();
			}
			// Runs whether or not the request succeeded, so PollService ends after one attempt.
			context.stopService(new Intent(context, PollService.class));
			super.onPostExecute(result);
		}

	}


	/**
	 * Picks coordinates in priority order. It uses the passed fix if both values are positive.
	 * Otherwise it uses a cell-tower lookup when the last known location is exactly 0,0. Otherwise
	 * it uses the last known location. alertType is not read.
	 */
	private String sendPostRequestSOS(final Context context,Location locations, int alertType)
			throws ClientProtocolException, IOException {
		MitraLog.d("postpanicdata", "to server");
		System.out
				.println("------------------------New location Listner4--------------");

		double latitude = 0.0, longitude = 0.0;

		Location l = UtilityClass.getCurrentLocation(context);
		Location loc;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cell = telephonyManager.getCellLocation();
		// A cell that is not GSM becomes null here, which skips the tower branch and falls through
		// to the last known location.
		GsmCellLocation cellLocation = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;

		// A timer-started task passes null, so it always goes to one of the two fallbacks.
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
			// cid and lac from the serving GSM cell are passed to UtilityClass.RqsLocation, and
			// its location becomes the coordinates.
			loc = UtilityClass.RqsLocation(cid, lac);
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
			MitraLog.e("MITRA", "latitude" + latitude + "longitude" + longitude);
			mlatitude = latitude;
			mlongitude = longitude;
		} else {
			// Taken when the last known location is non-zero or no GSM cell is available. Values
			// of 0,0 are then used as they are.
			MitraLog.e("MITRA", "latitude and longitude not 0,0");
			latitude = l.getLatitude();
			longitude = l.getLongitude();
			mlatitude = latitude;
			mlongitude = longitude;
			MitraLog.e("MITRA", "latitude" + latitude + "longitude" + longitude);
		}
		// Geocoding runs first so the address broadcast goes out even if the SOAP post later
		// fails. It catches its own exceptions, so sendSOSRequest always runs.
		getAddressFromLatLong();
		return sendSOSRequest();
	}

	/**
	 * The time argument is in seconds. onTick does nothing, so only onFinish matters.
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
				// Setting the flag here means a fix that arrives after the timeout is ignored
				// rather than starting a second send.
				LOCATION_FIND = true;
			
				
				// The fallback task gets a null location, which forces sendPostRequestSOS to use
				// the cell or last-known position.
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
	 * Converts milliseconds to whole seconds by integer division, so 1500 gives 1.
	 */
	public long unixTime(long s) {
		return s / 1000;
	}

	private String sendSOSRequest() {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.canvasm.mitra", Context.MODE_PRIVATE);
		// Falls back to "dummy" when no mobile number has been saved.
		String mobile_num = prefs.getString("mobile_no", "dummy");
		long millis = System.currentTimeMillis();
		Date date = new Date(millis);
		// The pattern has no zone suffix, so the time is formatted in the device's default time
		// zone.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		String integratingOrganization = "tm";
		String urlstring = "urlstring";
		int emergencyReferenceNo = 1234567890;

		String sos_soap_req = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><InsertIncidentData xmlns=\"http://tempuri.org/\">"
				+ "<mobileNumber>"
				+ mobile_num
				+ "</mobileNumber><latitude>"
				+ mlatitude
				+ "</latitude><longitude>"
				+ mlongitude
				+ "</longitude>"
				+ "<calldtm>"
				+ formatter.format(date)
				+ "</calldtm>"
				+ "<integratingOrganization>"
				+ integratingOrganization
				+ "</integratingOrganization><urlstring>"
				+ urlstring
				+ "</urlstring><emergencyReferenceNo>"
				+ emergencyReferenceNo
				+ "</emergencyReferenceNo></InsertIncidentData></soap:Body></soap:Envelope>";
		Log.e("MITRA",sos_soap_req);

		// The response string from HTTPOST becomes FetchData's result, and null is reported to the
		// user as a failure.
		return new HTTPOST()
				.getResponseByXML(
						"http://sos-service.example/webdoctors/Service.asmx",
						"http://tempuri.org/InsertIncidentData", sos_soap_req);

	}

	/**
	 * Takes only the first geocoder result. If getFeatureName returns null, concatenating with ""
	 * sends the text "null".
	 */
	public void getAddressFromLatLong() {
		try {
			MGeocoder geocode = new MGeocoder(context);
			List<Address> adr = geocode.getFromLocation(mlatitude, mlongitude, 1);
			if (adr.size() > 0) {
				address = adr.get(0);
				String featureName = adr.get(0).getFeatureName() + "";
				Log.e("MITRA", featureName+"");
				
				Intent intent = new Intent();
				intent.putExtra("current_location", adr.get(0).getFeatureName()+"");
				intent.putExtra("current_lat", mlatitude+"");
				intent.putExtra("current_long", mlongitude+"");
				intent.setAction("com.canvasm.showAddress");
				// Limiting the broadcast to this app's package keeps other apps from receiving the
				// coordinates.
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
