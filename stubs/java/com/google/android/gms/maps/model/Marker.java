/*
 * Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	/** This stand-in's GoogleMap: shows a marker's info window on the map that owns it. */
	public interface InfoWindowHost {
		void showInfoWindow(Marker marker);
	}

	private final LatLng position;
	private final InfoWindowHost host;

	/** Made by this stand-in's GoogleMap.addMarker. */
	public Marker(LatLng position, InfoWindowHost host) {
		this.position = position;
		this.host = host;
	}

	public LatLng getPosition() {
		return position;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
