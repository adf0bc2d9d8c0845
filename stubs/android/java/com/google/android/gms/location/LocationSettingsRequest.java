// Stand-in for Google Play services' location API (com.google.android.gms.location, not served):
// the location requests whose settings are to be checked; the stand-in's check accepts any.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

	public static final class Builder {

		public Builder addLocationRequest(LocationRequest request) {
			return this;
		}

		/** Whether a resolution dialog would offer no "never" choice; no dialog is shown by the stand-in. */
		public Builder setAlwaysShow(boolean show) {
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest();
		}
	}
}
