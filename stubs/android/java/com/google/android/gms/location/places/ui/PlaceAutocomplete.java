// Stand-in for Google Play services' place picker (com.google.android.gms.location.places.ui,
// not served): the intent opens PlaceAutocompleteActivity, where the user types an address; the
// result carries that text back as a Place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

	public static final int MODE_FULLSCREEN = 1;
	public static final int MODE_OVERLAY = 2;
	/** Result code of a picker that failed; getStatus tells why. */
	public static final int RESULT_ERROR = 2;

	static final String EXTRA_ADDRESS = "place_autocomplete_address";

	private PlaceAutocomplete() {
	}

	/** The place in a RESULT_OK intent of the picker, or null when there is none. */
	public static Place getPlace(Context context, Intent intent) {
		final String address = intent == null ? null : intent.getStringExtra(EXTRA_ADDRESS);
		if (address == null) {
			return null;
		}
		return new Place() {
			@Override
			public CharSequence getAddress() {
				return address;
			}
		};
	}

	/** Why the picker failed. The stand-in picker never fails (it has no service to reach): null. */
	public static String getStatus(Context context, Intent intent) {
		return null;
	}

	public static class IntentBuilder {

		/** MODE_OVERLAY or MODE_FULLSCREEN: both open the same screen here. */
		public IntentBuilder(int mode) {
		}

		public Intent build(Activity activity)
				throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
			return new Intent(activity, PlaceAutocompleteActivity.class);
		}
	}
}
