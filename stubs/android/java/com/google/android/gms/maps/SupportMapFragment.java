// Stand-in for Google Play services' maps API (com.google.android.gms.maps, not served): a
// support fragment whose view is a MapView and whose getMapAsync hands its GoogleMap at once.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapView view = new MapView(inflater.getContext());
		map().attach(view);
		return view;
	}

	/** Calls callback.onMapReady at once, on the caller's (main) thread. */
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map());
	}

	private GoogleMap map() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
