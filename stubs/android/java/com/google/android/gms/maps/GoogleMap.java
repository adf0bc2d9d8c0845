// Stand-in for Google Play services' maps API (com.google.android.gms.maps, not served; its map
// renderer needs Play services on the device): a map that keeps its markers, its camera and its
// marker-click listener. Its MapView shows the camera and one clickable row per marker (icon and
// title) instead of drawing a map; a click on a marker's row calls the listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		/** true when the click is handled; otherwise the map centres on the marker. */
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener onMarkerClickListener;
	private MapView mapView;

	/** The camera: centre (null before the first move) and zoom (2, the whole world, at first). */
	com.google.android.gms.maps.model.LatLng cameraTarget;
	float cameraZoom = 2;

	GoogleMap() {
	}

	/** The view that shows this map from now on. */
	void attach(MapView view) {
		mapView = view;
		refresh();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
		refresh();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		refresh();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			cameraZoom = update.zoom;
		}
		refresh();
	}

	/** Moves at once: there is no animation to show. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** A click on the marker's row in the map view. */
	void markerClicked(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		}
	}

	private void refresh() {
		if (mapView != null) {
			mapView.show(this, new ArrayList<Marker>(markers));
		}
	}
}
