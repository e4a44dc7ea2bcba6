/*
 * Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A platform fragment whose view is the map: a FrameLayout holding one small view per marker and
 * the info window shown, if any. No tiles are drawn.
 */
public class MapFragment extends Fragment {

	private FrameLayout mapView;
	private GoogleMap map;

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mapView == null) {
			mapView = new FrameLayout(inflater.getContext());
			map = new GoogleMap(mapView);
		} else if (mapView.getParent() instanceof ViewGroup) {
			// A view recreated for the same fragment keeps the map, its markers and info window.
			((ViewGroup) mapView.getParent()).removeView(mapView);
		}
		return mapView;
	}

	/** The map bound to this fragment's view, or null while that view has not been created. */
	public final GoogleMap getMap() {
		// The real getMap also gives null when Google Play services is unavailable.
		return map;
	}
}
