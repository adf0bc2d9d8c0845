// Stand-in for Google Play services' location API (com.google.android.gms.location, not served):
// the location requests whose settings are to be checked.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {

	private final List<LocationRequest> requests;
	private final boolean alwaysShow;

	private LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
		this.requests = requests;
		this.alwaysShow = alwaysShow;
	}

	public static final class Builder {

		private final List<LocationRequest> requests = new ArrayList<LocationRequest>();
		private boolean alwaysShow;

		public Builder addLocationRequest(LocationRequest request) {
			requests.add(request);
			return this;
		}

		/** Whether a resolution dialog would offer no "never" choice; no dialog is shown by the stand-in. */
		public Builder setAlwaysShow(boolean show) {
			alwaysShow = show;
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(new ArrayList<LocationRequest>(requests), alwaysShow);
		}
	}
}
