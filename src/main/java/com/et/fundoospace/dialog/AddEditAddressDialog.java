/*
 * Shows a form that edits an existing address or adds a new one, saves it to the local address
 * database and reports the change to a listener. The constructor used picks the mode: edit mode
 * takes the address and a listener, while add mode takes only a context, which must itself
 * implement the listener. onCreate builds and, in edit mode, pre-fills the fields, then reads the
 * saved country and loads that country's states in the background as suggestions for the state
 * field. The add button validates every field and saves and closes the dialog only when all pass.
 */
package com.et.fundoospace.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.databases._AddressDB;
import com.et.fundoospace.entity.FsAddress;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.listeners.FsAddressListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

public class AddEditAddressDialog extends Dialog implements android.view.View.OnClickListener {

	private EditText edtName, edtMobile, edtEmailId, edtAddress, edtLandmark,
			edtCity, edtPincode;
	private AutoCompleteTextView edtState;
	private Context mContext;
	private boolean isToEdit;
	private FsAddress fsAddress;
	private FsAddressListener fsAddressListener;
	private Country selected_country;
	private _AddressDB addressDB;

	/**
	 * Edit mode keeps a reference to the caller's address, and a later update writes the edited
	 * values straight into that same object.
	 */
	public AddEditAddressDialog(Context context, FsAddress fsAddress,
			FsAddressListener fsAddressListener) {
		super(context);
		mContext = context;
		this.fsAddress = fsAddress;
		this.isToEdit = true;
		this.fsAddressListener = fsAddressListener;
	}

	public AddEditAddressDialog(Context context) {
		super(context);
		mContext = context;
		this.isToEdit = false;
		// Add mode casts the context, so a context that does not implement FsAddressListener
		// throws ClassCastException here.
		this.fsAddressListener = (FsAddressListener) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside taps cannot close the dialog, so it closes only through the cancel
		// button or a successful save.
		this.setCancelable(false);
		setContentView(R.layout.dialog_add_edit_address);
		addressDB = new _AddressDB(mContext);
		inItAllUiViews();
		// The country must be read before pullStatesLocal, which reads its id.
		selected_country = ETPreferenceManager.getCountry(mContext
				.getApplicationContext());
		pullStatesLocal();
	}

	/**
	 * Stays null until the states callback has parsed a response.
	 */
	protected State[] stateArray;
	private ArrayAdapter<State> mStateArrayAdapter;

	private void inItAllUiViews() {
		TextView txtDialogHeader = (TextView) findViewById(R.id.txtDialogHeader);
		edtName = (EditText) findViewById(R.id.edtName);
		edtMobile = (EditText) findViewById(R.id.edtMobile);
		edtEmailId = (EditText) findViewById(R.id.edtEmailId);
		edtAddress = (EditText) findViewById(R.id.edtAddress);
		edtLandmark = (EditText) findViewById(R.id.edtLandmark);
		edtCity = (EditText) findViewById(R.id.edtCity);
		edtState = (AutoCompleteTextView) findViewById(R.id.edtState);
		edtPincode = (EditText) findViewById(R.id.edtPincode);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);

		// In edit mode each field starts with the stored value, so an unchanged field saves its
		// old value again.
		if (isToEdit) {
			btnAdd.setText("Update");
			txtDialogHeader.setText("Update Address");
			edtName.setText(fsAddress.getName());
			edtMobile.setText(fsAddress.getMobile());
			edtEmailId.setText(fsAddress.getEmailId());
			edtAddress.setText(fsAddress.getAddress());
			edtLandmark.setText(fsAddress.getLandmark());
			edtCity.setText(fsAddress.getCity());
			edtState.setText(fsAddress.getState());
			edtPincode.setText(fsAddress.getPincode());
		} else {
			btnAdd.setText("Add");
			txtDialogHeader.setText("Add Address");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			dismiss();
			break;

		case R.id.btnAdd:
			if (isValidAddress()) {
				if (isToEdit) {
					// The edited values go into the same address object, which is then written to
					// the database before the listener is told.
					fsAddress.setName(edtName.getText().toString().trim());
					fsAddress.setMobile(edtMobile.getText().toString().trim());
					fsAddress.setEmailId(edtEmailId.getText().toString().trim());
					fsAddress
							.setAddress(edtAddress.getText().toString().trim());
					fsAddress.setLandmark(edtLandmark.getText().toString()
							.trim());
					fsAddress.setCity(edtCity.getText().toString().trim());
					fsAddress.setState(edtState.getText().toString().trim());
					fsAddress.setPincode(edtPincode.getText().toString().trim());
					addressDB.updateAddress(fsAddress);
					fsAddressListener.onAddressUpdated();
					Toast.makeText(mContext,
							"Address has been updated successfully",
							Toast.LENGTH_SHORT).show();

				} else {
					// A new address is built from the trimmed fields with 0 as its id and false as
					// its last argument, and that same object is inserted and then passed to the
					// listener.
					fsAddress = new FsAddress(0, edtName.getText().toString()
							.trim(), edtMobile.getText().toString().trim(),
							edtEmailId.getText().toString().trim(), edtAddress
									.getText().toString().trim(), edtLandmark
									.getText().toString().trim(), edtCity
									.getText().toString().trim(), edtState
									.getText().toString().trim(), edtPincode
									.getText().toString().trim(), false);
					addressDB.insertAddress(fsAddress);
					fsAddressListener.onAddressAdded(fsAddress);
					Toast.makeText(mContext,
							"Address has been added successfully",
							Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed only after a valid save, and a failed check leaves it
				// open with the field errors showing.
				this.dismiss();
			}
			break;
		}
	}

	/**
	 * Checks every field instead of stopping at the first failure, so all errors show at once. For
	 * example, a name of only spaces trims to "" and gets an error. Email is optional: an empty
	 * value passes, while a non-empty one must pass Util.isValidEmail.
	 */
	private boolean isValidAddress() {

		if ("".equals(edtName.getText().toString().trim())) {
			edtName.setError("You need to enter a name");
		} else {
			edtName.setError(null);
		}

		if ("".equals(edtMobile.getText().toString().trim())) {
			edtMobile.setError("You need to enter a phone number");
		} else {
			edtMobile.setError(null);
		}

		if ("".equals(edtAddress.getText().toString().trim())) {
			edtAddress.setError("You need to enter a address");
		} else {
			edtAddress.setError(null);
		}

		if ("".equals(edtCity.getText().toString().trim())) {
			edtCity.setError("You need to enter a city");
		} else {
			edtCity.setError(null);
		}

		if ("".equals(edtState.getText().toString().trim())) {
			edtState.setError("You need to enter a state");
		} else {
			edtState.setError(null);
		}

		if ("".equals(edtPincode.getText().toString().trim())) {
			edtPincode.setError("You need to enter a pincode");
		} else {
			edtPincode.setError(null);
		}

		if (!"".equals(edtEmailId.getText().toString().trim())) {
			if (!Util.isValidEmail(edtEmailId.getText().toString().trim())) {
				edtEmailId.setError("You need to enter a valid email id.");
			} else {
				edtEmailId.setError(null);
			}
		} else {
			edtEmailId.setError(null);
		}
		// The result is read back from the error state the checks above just set, so it is true
		// only when all seven fields are clear.
		return edtName.getError() == null && edtMobile.getError() == null
				&& edtAddress.getError() == null && edtCity.getError() == null
				&& edtState.getError() == null && edtPincode.getError() == null
				&& edtEmailId.getError() == null;
	}

	protected void pullStatesLocal() {
		// A country id of -1 skips the request, leaving the state field as plain text with no
		// suggestions.
		if (selected_country.getId() != -1)
			WebServiceHandler.getStatesLocal(mContext.getApplicationContext(),
					selected_country.getId(), new WebServiceListener() {
						@Override
						public void onResult(String response) {
							// A null parse result, such as from a null response, skips the adapter
							// step and leaves no suggestions.
							stateArray = new Gson().fromJson(response,
									State[].class);
							if (stateArray != null) {
								mStateArrayAdapter = new ArrayAdapter<State>(
										mContext, R.layout.simple_list_item,
										stateArray);

								((Activity) mContext)
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												edtState.setAdapter(mStateArrayAdapter);
											}
										});

							}
						}

						@Override
						public void onError(int responseCode,
								String errorMessage) {
						}
					});

	}
}
