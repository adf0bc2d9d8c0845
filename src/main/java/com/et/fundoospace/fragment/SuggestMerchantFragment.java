/*
 * Collects a merchant suggestion from five text fields, checks it, and posts it to the server
 * through WebServiceHandler when a network connection is available. onViewCreated binds the fields
 * and the suggest button, and clicking the button runs isValidData and then
 * postSuggestedMerchantToServer. The listener passed to that call hides the inherited progress
 * bar, then either clears the form with a success toast or shows an error toast. Touching the
 * scroll view hides the keyboard, and the options menu offers a way back to the home page.
 */
package com.et.fundoospace.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.SuggestMerchant;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;

/**
 * 
 * A fragment for suggesting new merchants.
 * 
 */
public class SuggestMerchantFragment extends FSAbstractFragment implements View.OnClickListener {

	// -----Ui Components
	private EditText edtName, edtMobile, edtEmailId, edtAddress, edtComments;

	
	/**
	 * Stores text under "TEXT_FRAGMENT" in the fragment arguments so it survives re-creation;
	 * nothing in this class reads it back.
	 */
	public static SuggestMerchantFragment newInstance(String text) {
		SuggestMerchantFragment mFragment = new SuggestMerchantFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("TEXT_FRAGMENT", text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_suggest_merchant, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		inItAllUiViews(view);
		// Must follow inItAllUiViews, because edtName is still null until that method looks it up.
		showSoftKeyboard(edtName);
	}

	/**
	 * To INITIALIZE ALL THE UI COMPONENTS
	 */
	private void inItAllUiViews(View view) {

		// progressBar is inherited rather than declared here; it is assigned now so the network
		// callbacks can show and hide it.
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		edtName = (EditText) view.findViewById(R.id.edtName);
		edtMobile = (EditText) view.findViewById(R.id.edtMobile);
		edtEmailId = (EditText) view.findViewById(R.id.edtEmailId);
		edtAddress = (EditText) view.findViewById(R.id.edtAddress);
		edtComments = (EditText) view.findViewById(R.id.edtComments);

		Button btnSuggest = (Button) view.findViewById(R.id.btnSuggest);
		btnSuggest.setOnClickListener(this);

		ScrollView scrollViewMerchantData = (ScrollView) view.findViewById(R.id.scrollViewMerchantData);
		scrollViewMerchantData.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls
				// while the keyboard is dismissed.
				return false;
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this flag onCreateOptionsMenu is never called and the home item does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_suggest_merchant, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			goToPageListener.onPageSelected(Page.HOME);
			break;

		default:
			break;
		}
		// Returns true for every item, including ones not handled above.
		return true;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnSuggest:

			if (isValidData()) {
				hideSoftKeyboard();
				// When offline nothing is sent and the entered values stay in the fields.
				if (Util.isNetworkAvailable(mContext))
					postSuggestedMerchantToServer();
				else
					showToastShort("Please enable your data connection");
			}

			break;

		default:
			break;
		}
	}

	private void postSuggestedMerchantToServer() {

		progressBar.setVisibility(View.VISIBLE);
		// Each value is trimmed, so " Bob " is sent as "Bob"; the email and comments may be empty
		// strings because neither is required.
		SuggestMerchant suggestMerchant = new SuggestMerchant(edtName
				.getText().toString().trim(), edtMobile.getText().toString()
				.trim(), edtEmailId.getText().toString().trim(), edtAddress
				.getText().toString().trim(), edtComments.getText().toString()
				.trim());

		WebServiceHandler.suggestMerchant(mContext,
				ETPreferenceManager.getUserVO(mContext), suggestMerchant,
				new WebServiceListener() {

					@Override
					public void onResult(String response) {
						// Both callbacks hide the progress bar; on error the fields are kept so
						// the user can retry without retyping.
						progressBar.setVisibility(View.GONE);
						clearAllData();
						showToastLong("Merchant has been suggested successfully.\nFundooSpace will contact merchant soon.");
					}

					@Override
					public void onError(int responseCode, String errorMessage) {

						progressBar.setVisibility(View.GONE);

						showToastShort("Error occurred while posting data");
					}
				});
	}

	/**
	 * TO CLEAR ALL DATA IN UI AAR AFTER SECCSSFULLY POSTED IN SERVER
	 */
	private void clearAllData() {
		edtName.setText("");
		edtMobile.setText("");
		edtEmailId.setText("");
		edtAddress.setText("");
		edtComments.setText("");
		edtName.requestFocus();
	}

	/**
	 * TO VALIDATE DATA V=ENTERED IN UI ASPECTS
	 */
	private boolean isValidData() {

		// Every field is checked, without stopping at the first failure, so all errors are shown
		// at once; each error is either set or cleared so stale messages from an earlier attempt
		// disappear.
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

		// Email is optional: an empty value passes, and a non-empty one must pass
		// Util.isValidEmail.
		if (!"".equals(edtEmailId.getText().toString().trim())) {
			if (!Util.isValidEmail(edtEmailId.getText().toString().trim()))
				edtEmailId.setError("You need to enter a valid email id.");
			else
				edtEmailId.setError(null);
		} else {
			edtEmailId.setError(null);
		}

		// The result is read back from the error state just set, so a field only counts as valid
		// when its error was cleared above; comments are never checked.
		return (edtName.getError() == null && edtMobile.getError() == null
				&& edtAddress.getError() == null && edtEmailId.getError() == null);
	}

}
