// Stand-in for Google Play services' location API (com.google.android.gms.location, not served):
// the entry point of the location APIs. Its settings check always finds the settings satisfied
// (the stand-in has no settings of its own to change).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final SettingsApi SettingsApi = new SettingsApi() {
		@Override
		public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
				LocationSettingsRequest request) {
			return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(
					new Status(LocationSettingsStatusCodes.SUCCESS), new LocationSettingsStates()));
		}
	};

	private LocationServices() {
	}
}
