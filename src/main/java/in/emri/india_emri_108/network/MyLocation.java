/*
 * Delivers one position to a LocationResult. When UtilityClass knows a fix, the most accurate one
 * is delivered before getLocation returns; otherwise the first fix any enabled provider reports
 * arrives later. The return value says whether a result is coming: false only when nothing is
 * known and no provider is enabled, and then the callback never runs.
 */
package in.emri.india_emri_108.network;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import in.emri.india_emri_108.util.UtilityClass;

import java.util.List;

/**
 * Finds the phone's position once: the best known one at once, else the first fix of any enabled
 * provider.
 */
public class MyLocation {

	public abstract static class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public boolean getLocation(Context context, final LocationResult result) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location known = UtilityClass.getCurrentLocation(context);
		// 0,0 is getCurrentLocation's no-fix value, so either coordinate being nonzero counts as a
		// real fix.
		if (known.getLatitude() != 0.0 || known.getLongitude() != 0.0) {
			result.gotLocation(known);
			return true;
		}
		List<String> providers = manager.getProviders(true);
		if (providers.isEmpty()) {
			return false;
		}
		// One listener is registered on every provider, and removeUpdates(this) drops all its
		// registrations on the first fix, so the first provider to report wins.
		// requestLocationUpdates needs a Looper on the calling thread.
		LocationListener listener = new LocationListener() {
			public void onLocationChanged(Location location) {
				manager.removeUpdates(this);
				result.gotLocation(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : providers) {
			manager.requestLocationUpdates(provider, 0, 0, listener);
		}
		return true;
	}
}
