// Stand-in for Google Play services' maps API (com.google.android.gms.maps.model, not served): the
// image of a marker, made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Stand-in only: the drawable resource the map view shows for the marker. */
	public int getResourceId() {
		return resourceId;
	}
}
