/*
 * Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
 */
package com.google.android.gms.maps.model;

/** A marker image; this stand-in only knows plain markers of one hue. */
public final class BitmapDescriptor {

	/**
	 * The real class is opaque and exposes no hue.
	 */
	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	/** The hue in degrees (0 to 360). Used by this stand-in's GoogleMap to colour the marker view. */
	public float getHue() {
		return hue;
	}
}
