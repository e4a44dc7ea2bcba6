/*
 * Wraps android.location.Geocoder so every lookup goes through one class. getFromLocation passes
 * its arguments straight through and lets the platform's IOException reach the caller, as
 * LocationAddress catches it.
 */
package in.emri.india_emri_108.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Looks addresses up through the platform's Geocoder.
 */
public class MGeocoder {
	private final Geocoder geocoder;

	public MGeocoder(Context context) {
		geocoder = new Geocoder(context);
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return geocoder.getFromLocation(latitude, longitude, maxResults);
	}
}
