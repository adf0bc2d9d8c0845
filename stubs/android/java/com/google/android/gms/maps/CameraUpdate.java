// Stand-in for Google Play services' maps API (com.google.android.gms.maps, not served): a camera
// move, made by CameraUpdateFactory: a new centre, a new zoom, or both.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	/** null: the centre stays. */
	final LatLng target;
	/** NaN: the zoom stays. */
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
