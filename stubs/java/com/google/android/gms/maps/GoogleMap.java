/*
 * Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map bound to the FrameLayout of a MapFragment. It keeps the map type, the camera position and
 * the markers; each marker is a small square child view of the map view, and an info window is
 * the adapter's view added to the map view.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	/** Side of a marker's square, in dp. */
	private static final int MARKER_SIZE_DP = 24;

	public interface OnMarkerClickListener {
		/** Returns true when the click was handled; otherwise the marker's info window is shown. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		/** The whole window for the marker, or null to use getInfoContents. */
		View getInfoWindow(Marker marker);

		/** The window's contents, asked for only when getInfoWindow returns null. */
		View getInfoContents(Marker marker);
	}

	private final FrameLayout mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Marker.InfoWindowHost infoWindowHost = new Marker.InfoWindowHost() {
		@Override
		public void showInfoWindow(Marker marker) {
			showInfoWindowOf(marker);
		}
	};

	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private View infoWindowView;

	GoogleMap(FrameLayout mapView) {
		this.mapView = mapView;
	}

	/** Nothing is drawn, so the map type changes nothing. */
	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** Nothing is drawn, so there is no camera to move. */
	public void animateCamera(CameraUpdate update) {
	}

	public Marker addMarker(MarkerOptions options) {
		// The position is only kept on the Marker, so every marker square sits at the map view's
		// top-left corner. The real API draws each marker at its position.
		final Marker marker = new Marker(options.getPosition(), infoWindowHost);
		markers.add(marker);

		BitmapDescriptor icon = options.getIcon();
		float hue = icon == null ? 0f : icon.getHue();
		View markerView = new View(mapView.getContext());
		markerView.setBackgroundColor(Color.HSVToColor(new float[] { hue, 1f, 1f }));
		markerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnMarkerClickListener listener = onMarkerClickListener;
				if (listener == null || !listener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
			}
		});
		int size = Math.round(MARKER_SIZE_DP * mapView.getResources().getDisplayMetrics().density);
		mapView.addView(markerView, new FrameLayout.LayoutParams(size, size));
		return marker;
	}

	private void showInfoWindowOf(final Marker marker) {
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
			infoWindowView = null;
		}
		if (window == null) {
			return;
		}
		if (window.getParent() instanceof ViewGroup) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		// The window is added as a live view, so its own children can take clicks. The real API
		// draws the adapter's view as a still image and reports only clicks on the whole window.
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnInfoWindowClickListener listener = onInfoWindowClickListener;
				if (listener != null) {
					listener.onInfoWindowClick(marker);
				}
			}
		});
		mapView.addView(window, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		infoWindowView = window;
	}
}
