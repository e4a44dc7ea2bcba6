/*
 * Static helpers whose only shared state is the "com.canvasm.mitra" preferences file. All HTTP
 * goes through send, which turns any network or HTTP error into a null answer, so callers test for
 * null instead of catching; doGet, doPost and HTTPOST only pick method, content type and headers.
 * The GPS helpers pair with the GPS_MANUALLY_ON flag, so showExitDialog switches GPS off only when
 * that flag is set. getCurrentLocation and RqsLocation return a Location at 0,0 instead of null
 * when nothing is known, and MyLocation tests for that value.
 */
package in.emri.india_emri_108.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import in.emri.india_emri_108.pojo.MitraLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Network, preference, GPS and dialog helpers shared by the screens and services.
 */
public class UtilityClass {

	/**
	 * File shared by the GPS flag and clearAllPref; the tests read the login data from the same
	 * file, while MapsActivity reads a different one.
	 */
	private static final String PREFS = "com.canvasm.mitra";
	/**
	 * Endpoint that RqsLocation posts its binary cell lookup to.
	 */
	private static final String CELL_LOOKUP_URL = "http://www.google.com/glm/mmap";

	public static String doGet(String url) {
		return send(url, "GET", null, null, null);
	}

	/**
	 * URLEncodedUtils form-encodes each pair and joins them with &, so [a=1, b=x y] becomes
	 * a=1&b=x+y. An empty list gives an empty body, which is still posted.
	 */
	public static String doPost(String url, List<NameValuePair> params) {
		return send(url, "POST", "application/x-www-form-urlencoded",
				null, URLEncodedUtils.format(params, "UTF-8"));
	}

	/**
	 * One HTTP request; the answer's body, or null when the server can't be reached or answers
	 * an error.
	 */
	public static String send(String url, String method, String contentType, String soapAction, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// 15 s to connect and 30 s per read; a timeout surfaces as IOException and so as null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (soapAction != null) {
				connection.setRequestProperty("SOAPAction", soapAction);
			}
			// Only a request with a body turns on output and sets Content-Type, and
			// getOutputStream fails without setDoOutput. doGet passes no body, so nothing is
			// written.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request if the body step did not. Any 4xx or 5xx answer is
			// logged with its code and gives null, just like no connection.
			if (connection.getResponseCode() >= 400) {
				MitraLog.e("MITRA", url + " answered " + connection.getResponseCode());
				return null;
			}
			return convertStreamToString(connection.getInputStream());
		} catch (IOException e) {
			// MalformedURLException is an IOException too, so a bad URL also gives null; the
			// finally disconnects on every path.
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static String convertStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// All bytes are collected before decoding, so a UTF-8 character split across two 4096-byte
		// reads still decodes whole; an empty stream gives an empty string.
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * 0 when there is no connected network, else 1.
	 */
	public static int checkNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as 0.
		return info != null && info.isConnected() ? 1 : 0;
	}

	public static void showNetworkNotAvailable(Context context) {
		// Login and registration tests wait for this exact message, so changing the text breaks
		// them.
		new AlertDialog.Builder(context).setTitle("Network")
				.setMessage("Network is not available. Please check your data connection and try again.")
				.setNegativeButton("Ok", null).show();
	}

	public static void showExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("")
				.setMessage("Do you want to exit from the app ?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// GPS is switched off only when GPS_MANUALLY_ON is set, and the flag is
						// cleared with it, so a GPS the user turned on stays on.
						if (getGPSPref(activity)) {
							turnGPSOff(activity);
							writeGPSPref(activity, false);
						}
						// moveTaskToBack(true) sends the whole task to the background rather than
						// finishing the activity; the No button just closes the dialog.
						activity.moveTaskToBack(true);
					}
				}).setNegativeButton("No", null).show();
	}

	public static void clearAllPref(Context context) {
		// commit writes synchronously, so a read right after sees the empty file; this wipes the
		// login data the same file holds, not just the GPS flag.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static void turnGPSOn(Context context) {
		toggleGPS(context, true);
	}

	public static void turnGPSOff(Context context) {
		toggleGPS(context, false);
	}

	/**
	 * Asks the settings widget to toggle GPS when it is not already in the wanted state.
	 */
	private static void toggleGPS(Context context, boolean on) {
		// The GPS_ENABLED_CHANGE broadcast carries the wanted state in its "enabled" extra.
		Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
		intent.putExtra("enabled", on);
		context.sendBroadcast(intent);
		String provider = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// LOCATION_PROVIDERS_ALLOWED is a comma-separated provider list such as "gps,network"; a
		// null value counts as GPS off.
		boolean gpsOn = provider != null && provider.contains("gps");
		// The widget broadcast flips GPS rather than setting it, so it goes out only on a
		// mismatch. Wanting on with "network" sends it; wanting on with "gps,network" does not.
		if (gpsOn != on) {
			Intent poke = new Intent();
			poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			context.sendBroadcast(poke);
		}
	}

	public static void writeGPSPref(Context context, boolean status) {
		// commit returns after the write, so getGPSPref sees the new value at once; the flag reads
		// false until first written.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("GPS_MANUALLY_ON", status).commit();
	}

	public static boolean getGPSPref(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getBoolean("GPS_MANUALLY_ON", false);
	}

	/**
	 * The most accurate last known position of the enabled providers; 0,0 when none is known.
	 */
	public static Location getCurrentLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			// A strictly smaller accuracy wins, so gps at 5 m beats network at 30 m, and on a tie
			// the provider listed first stays. A fix with no accuracy reports 0.0 and beats every
			// other.
			if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
				best = location;
			}
		}
		if (best == null) {
			// The no-fix value carries no time and no accuracy; callers recognise it by its 0,0
			// coordinates.
			best = new Location(LocationManager.NETWORK_PROVIDER);
			best.setLatitude(0.0);
			best.setLongitude(0.0);
		}
		return best;
	}

	/**
	 * Looks a GSM cell's position up: posts cell id and area code, reads a result code and the
	 * position in millionths of a degree. 0,0 when the cell is unknown or the lookup fails.
	 */
	public static Location RqsLocation(int cid, int lac) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(CELL_LOOKUP_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/binary");
			// DataOutputStream writes each int as four big-endian bytes, so the request body is 8
			// bytes: cid, then lac.
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeInt(cid);
			out.writeInt(lac);
			out.close();
			DataInputStream in = new DataInputStream(connection.getInputStream());
			// The answer must hold at least three big-endian ints; a shorter one throws
			// EOFException, an IOException, and the location stays 0,0.
			int code = in.readInt();
			int latitude = in.readInt();
			int longitude = in.readInt();
			in.close();
			// Only result code 0 sets the position. Microdegrees are divided by 1e6, so 17385044
			// becomes 17.385044.
			if (code == 0) {
				location.setLatitude(latitude / 1e6);
				location.setLongitude(longitude / 1e6);
			}
		} catch (IOException e) {
			// An HTTP error status makes getInputStream throw, so that case also ends here with
			// 0,0.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return location;
	}
}
