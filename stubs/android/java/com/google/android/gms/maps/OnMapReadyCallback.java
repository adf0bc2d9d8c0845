// Stand-in for Google Play services' maps API (com.google.android.gms.maps, not served): told when
// a map is ready for use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
