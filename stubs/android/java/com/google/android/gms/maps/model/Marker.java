// Stand-in for Google Play services' maps API (com.google.android.gms.maps.model, not served): a
// marker on a GoogleMap, made by GoogleMap.addMarker; it carries a tag for its owner.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private Object tag;

	/** Stand-in only: GoogleMap.addMarker makes markers. */
	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/** Stand-in only: the image the map view shows (null for the default pin). */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}
