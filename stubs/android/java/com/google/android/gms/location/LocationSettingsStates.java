// Stand-in for Google Play services' location API (com.google.android.gms.location, not served):
// the state of the location settings a check found.
package com.google.android.gms.location;

public final class LocationSettingsStates {

	LocationSettingsStates() {
	}
}
