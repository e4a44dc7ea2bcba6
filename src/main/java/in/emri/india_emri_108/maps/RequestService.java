/*
 * Reads locations from the platform location service without waiting for new fixes, and sends a
 * reading to a web endpoint over HTTP. getLatLong wraps the most accurate cached fix among the
 * enabled providers in a one-entry map for the offline screen. getLocation fills a map activity's
 * coordinates from the network provider's cached fix and falls back to GPS. getData builds a query
 * URL, performRequest runs the GET on the calling thread, and getData reads the body back as text;
 * the static location field is shared across instances and overwritten by both lookups.
 */
package in.emri.india_emri_108.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class RequestService  {
	public static final long MIN_LOCATION_UPDATE_TIME = 0;
	public static final float MIN_LOCATION_UPDATE_DISTANCE = 0;
	private LocationManager mLocationManager;
	private double mLatitude, mLongitude;
	public static Location location = null;
	boolean isNetworkEnabled = false;
	boolean isGPSEnabled = false;

	/**
	 * Returns an empty map, never null, when no provider has a cached fix, and MainCallBack treats
	 * that as a failed lookup; a fix at 17.4, 78.5 gives {17.4=78.5}.
	 */
	public HashMap<Double,Double> getLatLong(OfflineActivity context){
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		HashMap<Double,Double> latLong = new HashMap<Double, Double>();
		
		location = getLastKnownLocation(context);
		if (location != null) {
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			latLong.put(mLatitude,mLongitude );
			Log.e("RequestService", "LatLong-->"+latLong);
		} 
		return latLong;
	}
	/**
	 * Only enabled providers are scanned and null fixes are skipped. The smallest accuracy radius
	 * wins, so a 20 m fix beats a 50 m one, and the result is null when no provider has a cached
	 * fix.
	 */
	public Location getLastKnownLocation(OfflineActivity context) {
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = mLocationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			Location l = mLocationManager.getLastKnownLocation(provider);
			Log.e("last known location, provider: %s, location: %s", provider);

			if (l == null) {
				continue;
			}
			if (bestLocation == null
					|| l.getAccuracy() < bestLocation.getAccuracy()) {
				Log.e("found best last known location: %s", "" + l);
				bestLocation = l;
			}
		}
		if (bestLocation == null) {
			return null;
		}
		return bestLocation;
	}
	/**
	 * Runs the same search as the OfflineActivity overload, for MapsActivity callers.
	 */
	public Location getLastKnownLocation(MapsActivity context) {
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = mLocationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			Location l = mLocationManager.getLastKnownLocation(provider);
			Log.e("last known location, provider: %s, location: %s", provider);

			if (l == null) {
				continue;
			}
			if (bestLocation == null
					|| l.getAccuracy() < bestLocation.getAccuracy()) {
				Log.e("found best last known location: %s", "" + l);
				bestLocation = l;
			}
		}
		if (bestLocation == null) {
			return null;
		}
		return bestLocation;
	}
	/**
	 * The network provider's cached fix is preferred, and GPS is read only when that fix is
	 * missing or the network provider is disabled. Coordinates go straight into the caller's
	 * fields, and any exception is printed and leaves location as it stood.
	 */
	public Location getLocation(MapsActivity context) {
		try {
			mLocationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// Cleared first so that a fix from an earlier call is not returned when neither
			// provider has one.
			location = null;

			// getting network status
			isNetworkEnabled = mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isNetworkEnabled) {
				Log.d("Network", "Network");

				if (mLocationManager != null) {

					location = mLocationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {

						context.mLatitude = location.getLatitude();
						context.mLongitude = location.getLongitude();

					}

				}
			}

			isGPSEnabled = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isGPSEnabled) {
				if (location == null) {

					Log.d("GPS", "GPS Enabled");
					if (mLocationManager != null) {

						location = mLocationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {

							context.mLatitude = location.getLatitude();
							context.mLongitude = location.getLongitude();

						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("requestservice", "latitude-->" + mLatitude);
		Log.e("requestservice", "longitude-->" + mLongitude);
		return location;

	}
	public String getData(String lat, String lng, String accuracy,
			String phone, String time) throws URISyntaxException,
			JSONException, IOException {
		// Only phone and time are URL-encoded, while lat, lng and accuracy are inserted as given,
		// so they need to be plain numeric text; a null phone or time makes URLEncoder throw.
		String url = "http://location-test.example/test?lat=" + lat
				+ "&lng=" + lng + "&accr=" + accuracy + "&contactno=" + URLEncoder.encode(phone, "UTF-8")
				+ "&how_old=" + URLEncoder.encode(time, "UTF-8");
		Log.e("URL", "url-->" + url);
		HttpResponse response = performRequest(url);
		Log.e("response is ", response + "");
		// Get the response
		BufferedReader rd = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent(), "UTF-8"));
		String line = "";
		StringBuilder builder = new StringBuilder();
		// Every line gets a trailing newline, so the result always ends with one even if the body
		// did not.
		while ((line = rd.readLine()) != null) {

			builder.append(line).append("\n");

		}
		rd.close();
		return builder.toString();

	}

	@SuppressLint("NewApi")
	public HttpResponse performRequest(String url) throws URISyntaxException,
			JSONException, IOException {
		HttpResponse response = null;
		// Sets a permissive strict mode policy so that a network call on the main thread is not
		// rejected; the policy then stays in force for that thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}
		// A new client is made for each request, and the response is returned with its entity
		// unread, so the caller has to consume it as getData does.
		HttpClient httpclient = new DefaultHttpClient();
		URI website = new URI(url);

		HttpGet httpget = new HttpGet();
		httpget.setURI(website);
		response = httpclient.execute(httpget);

		return response;
	}
	
}
