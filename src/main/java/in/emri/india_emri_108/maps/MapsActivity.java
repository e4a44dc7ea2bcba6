/*
 * Shows the phone's position on a map after reporting it to the location server, or hands off to
 * DialogActivity when a precondition fails. onCreate checks four things in order: the saved number
 * in the "com.poc.emri" preferences, a connected network, the GPS provider and the network
 * provider. The first failure picks the "Screen" extra and this activity finishes. Otherwise it
 * adds a MapFragment as the whole content and runs a BusinessLogicTask. Its execute reads the last
 * known fix and posts it with the number, and its Callback puts a marker on that fix.
 */
package in.emri.india_emri_108.maps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import in.emri.india_emri_108.util.UtilityClass;

/**
 * The online map: finds the phone's position, sends it with the saved contact number to the
 * location server and shows it as a marker. Without a contact number, data connection or location
 * provider it opens the DialogActivity screen that asks for it.
 */
public class MapsActivity extends BaseActivity {

	/**
	 * Set only in onSuccess from a non-null fix, so 0,0 means no fix has been shown yet; tests
	 * poll mLatitude to know the marker step ran.
	 */
	public double mLatitude, mLongitude;
	private String contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contact = getSharedPreferences("com.poc.emri", Context.MODE_PRIVATE).getString("Number", null);
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Stays null when every check passes. The checks are ordered so a missing number wins over
		// a missing network: no number and no network gives "Phone".
		String screen = null;
		if (contact == null) {
			screen = "Phone";
		} else if (UtilityClass.checkNetwork(this) == 0) {
			screen = "Online";
		} else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			screen = "GPSSettings";
		} else if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			screen = "Settings";
		}
		if (screen != null) {
			startActivity(new Intent(this, DialogActivity.class).putExtra("Screen", screen));
			// finish and return keep the map and the task from being built once the dialog screen
			// takes over.
			finish();
			return;
		}
		final MapFragment map = new MapFragment();
		getFragmentManager().beginTransaction().add(android.R.id.content, map).commit();
		new BusinessLogicTask<Location>(this, new Callback<Location>(this) {
			@Override
			protected void onSuccess(Location location) {
				if (location == null) {
					Toast.makeText(MapsActivity.this, "Not able to get location.. Please try again",
							Toast.LENGTH_LONG).show();
					return;
				}
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				LatLng position = new LatLng(mLatitude, mLongitude);
				// Zoom level 17 in newLatLngZoom; the camera animates from its current view to the
				// new marker.
				GoogleMap googleMap = map.getMap();
				googleMap.addMarker(new MarkerOptions().position(position));
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
			}
		}) {
			@Override
			protected Location execute(RequestService service) throws Throwable {
				Location location = service.getLastKnownLocation(MapsActivity.this);
				if (location != null) {
					// Seconds since the fix was taken, truncated by integer division: a fix 90,500
					// ms old gives 90.
					long age = (System.currentTimeMillis() - location.getTime()) / 1000;
					String answer = service.getData(String.valueOf(location.getLatitude()),
							String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracy()),
							contact, String.valueOf(age));
					Log.e("MapsActivity", "location server: " + answer);
				}
				// The fix is returned whatever getData answered. A null fix skips the report, and
				// onSuccess's null branch shows the toast for it.
				return location;
			}
		}.execute();
	}
}
