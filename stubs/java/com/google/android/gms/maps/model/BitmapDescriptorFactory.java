/*
 * Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	/** A plain marker of the given hue, in degrees from 0 to 360. */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
