/*
 * Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
 */
package com.google.android.gms.maps.model;

/** A marker on a map; it is created by GoogleMap.addMarker. */
public final class Marker {

	/** Used by this stand-in's GoogleMap: shows a marker's info window on the map that owns it. */
	public interface InfoWindowHost {
		void showInfoWindow(Marker marker);
	}

	private final LatLng position;
	private final InfoWindowHost host;

	/** Called by this stand-in's GoogleMap.addMarker; apps do not create markers themselves. */
	public Marker(LatLng position, InfoWindowHost host) {
		this.position = position;
		this.host = host;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Asks the map's InfoWindowAdapter for this marker's window and shows it on the map. */
	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	@Override
	public String toString() {
		return "Marker(" + position + ")";
	}
}
