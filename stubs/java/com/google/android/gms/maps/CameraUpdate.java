/*
 * Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap.animateCamera. */
public final class CameraUpdate {

	private final CameraPosition position;
	private final LatLng target;
	private final float zoom;

	/** Moves the camera to exactly this position. */
	CameraUpdate(CameraPosition position) {
		this.position = position;
		this.target = null;
		this.zoom = 0f;
	}

	/** Moves the camera to a target and zoom level, keeping the current tilt and bearing. */
	CameraUpdate(LatLng target, float zoom) {
		this.position = null;
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition.Builder()
				.target(target)
				.zoom(zoom)
				.tilt(current.tilt)
				.bearing(current.bearing)
				.build();
	}
}
