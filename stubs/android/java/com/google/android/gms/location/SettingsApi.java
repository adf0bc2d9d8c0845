// Stand-in for Google Play services' location API (com.google.android.gms.location, not served):
// checks whether the device's settings allow the location requests an app makes.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface SettingsApi {

	PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
}
