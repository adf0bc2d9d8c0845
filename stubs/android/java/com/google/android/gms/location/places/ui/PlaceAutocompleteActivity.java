// Stand-in for Google Play services' place picker screen (com.google.android.gms.location.places.ui,
// not served): a field for the address and a button; the typed text is the picked place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The field is android.R.id.edit, the button android.R.id.button1; Back cancels. */
public class PlaceAutocompleteActivity extends Activity {

	private EditText addressEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		addressEditText = new EditText(this);
		addressEditText.setId(android.R.id.edit);
		addressEditText.setHint("Search an address");
		addressEditText.setSingleLine(true);
		Button doneButton = new Button(this);
		doneButton.setId(android.R.id.button1);
		doneButton.setText(android.R.string.ok);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = addressEditText.getText().toString().trim();
				if (address.length() == 0) {
					addressEditText.setError("Type an address");
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address));
				finish();
			}
		});
		layout.addView(addressEditText);
		layout.addView(doneButton);
		setContentView(layout);
	}
}
