// Stand-in for Google Play services' maps API (com.google.android.gms.maps, not served): the view
// of a GoogleMap. No map is drawn: it shows where the camera is, then one row per marker with the
// marker's icon and title; clicking a row is clicking that marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.Locale;

public class MapView extends FrameLayout {

	private final LinearLayout rows;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(rows);
		addView(scroll);
	}

	void show(final GoogleMap map, List<Marker> markers) {
		rows.removeAllViews();
		TextView camera = new TextView(getContext());
		camera.setPadding(16, 8, 16, 8);
		camera.setText(map.cameraTarget == null ? "Map" : String.format(Locale.US, "Map at %.4f, %.4f, zoom %.0f",
				map.cameraTarget.latitude, map.cameraTarget.longitude, map.cameraZoom));
		rows.addView(camera);
		for (final Marker marker : markers) {
			TextView row = new TextView(getContext());
			row.setPadding(16, 8, 16, 8);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setCompoundDrawablePadding(16);
			row.setText(marker.getTitle() == null ? "" : marker.getTitle());
			if (marker.getIcon() != null) {
				row.setCompoundDrawablesWithIntrinsicBounds(marker.getIcon().getResourceId(), 0, 0, 0);
			}
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					map.markerClicked(marker);
				}
			});
			rows.addView(row);
		}
	}
}
