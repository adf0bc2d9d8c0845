/*
 * Collects a registration form with up to five mobile numbers, a country and a state, validates
 * it, and submits it through WebServiceHandler, closing the screen once the server accepts it. On
 * creation the country list is fetched into countryArray. Picking a country in a filterable list
 * dialog clears any chosen state and, unless its id is -1, fetches that country's states into
 * stateArray, so the state dialog only opens once a country is chosen. Submission runs isValidForm
 * first, then checks the country, the state and the first mobile number before building a
 * RegistrationResponseVO. Each request shows a progress dialog first, and the matching listener
 * dismisses it.
 */
package com.et.fundoospace.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.RegistrationResponseVO;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;

/**
 * Acts as its own click listener for the country, state and submit buttons, which inItAllUiViews
 * wires up.
 */
public class RegistrationWidgetActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText editTextCity;
	public static String PROMOID = "promo_id";
	/**
	 * Intent extra key read in onCreate; its value ends up in regVO.promoWidgetId when the form is
	 * submitted.
	 */
	public static final String WIDID = "wid_id";
	private EditText editTextFirstName;
	private EditText editTextLastName;

	private EditText editTextEmail;

	private EditText editTextPhoneNumber;
	private EditText editTextMobileNumber1;
	private EditText editTextMobileNumber2;
	private EditText editTextMobileNumber3;
	private EditText editTextMobileNumber4;
	private EditText editTextMobileNumber5;

	private EditText editTextCompanyName;
	private EditText editTextCompanyAddress;
	private EditText editTextCompanyUrl;
	private Button countryBtn;

	private Button stateBtn;
	/**
	 * These arrays hold the last lists parsed from server responses and stay null until a fetch
	 * succeeds.
	 */
	protected State[] stateArray;
	protected Country[] countryArray;
	/**
	 * The user's current picks, checked for null before submission; choosing a new country resets
	 * selected_state to null.
	 */
	protected Country selected_country;
	protected State selected_state;
	/**
	 * Mode codes passed to popupCountryStatesDialog and compared again inside its item click
	 * listener to decide which pick to store.
	 */
	private final int STATE_SELECTION = 1;
	private final int COUNTRY_SELECTION = 0;
	private TextView textViewTerms;
	/**
	 * Rebuilt each time a dialog opens with a non-null array, and kept in fields so the filter
	 * TextWatchers can reach the current adapter.
	 */
	private ArrayAdapter<State> mStateArrayAdapter;
	/**
	 * Holds -1 when the launching intent carries no WIDID extra.
	 */
	private long widId;
	private ArrayAdapter<Country> mCountryArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_widget);
		Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		widId = getIntent().getLongExtra(WIDID, -1);
		inItAllUiViews();
		// Starts the asynchronous country fetch; countryArray stays null until
		// mCountryResponseListener parses the answer.
		pullCountriesLocally();
	}

	private void inItAllUiViews() {
		countryBtn = (Button) findViewById(R.id.country_btn);
		countryBtn.setOnClickListener(this);
		stateBtn = (Button) findViewById(R.id.state_btn);
		stateBtn.setOnClickListener(this);

		editTextFirstName = (EditText) findViewById(R.id.editTextFirstName);
		editTextLastName = (EditText) findViewById(R.id.editTextLastName);
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		editTextMobileNumber1 = (EditText) findViewById(R.id.editTextMobileNumber1);
		editTextMobileNumber2 = (EditText) findViewById(R.id.editTextMobileNumber2);
		editTextMobileNumber3 = (EditText) findViewById(R.id.editTextMobileNumber3);
		editTextMobileNumber4 = (EditText) findViewById(R.id.editTextMobileNumber4);
		editTextMobileNumber5 = (EditText) findViewById(R.id.editTextMobileNumber5);
		editTextCompanyName = (EditText) findViewById(R.id.editTextCompanyName);
		editTextCompanyAddress = (EditText) findViewById(R.id.editTextCompanyAddress);
		editTextCompanyUrl = (EditText) findViewById(R.id.editTextCompanyUrl);
		editTextCity = (EditText) findViewById(R.id.editTextCity);
		textViewTerms = (TextView) findViewById(R.id.textViewTerms);
		String hitachiTermsUrl = "http://203.0.113.10/RegistrationServer/static/terms.html";
		// The terms string resource is formatted with the URL and parsed as HTML.
		// LinkMovementMethod below is what makes the resulting link respond to taps.
		textViewTerms.setText(Html.fromHtml(getString(R.string.hitachi_terms,
				hitachiTermsUrl)));
		textViewTerms.setMovementMethod(LinkMovementMethod.getInstance());
		Button submitButton = (Button) findViewById(R.id.submitFormButton);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.country_btn:
			// The isFinishing guard keeps a dialog from being shown on an activity that is already
			// closing.
			if (!isFinishing()) {
				popupCountryStatesDialog(COUNTRY_SELECTION);
			}

			break;
		case R.id.state_btn:
			if (!isFinishing()) {
				// States depend on the chosen country, so the state picker stays closed and a
				// toast is shown until a country is selected.
				if (selected_country != null) {
					popupCountryStatesDialog(STATE_SELECTION);
				} else {
					showToastShort("Please select your Country");
				}
			}
			break;

		case R.id.submitFormButton:
			validateFormAndSendDataToServer();
			break;
		}
	}

	/**
	 * Runs the checks in this order: mandatory fields, country, state, then the first mobile
	 * number against the country code. Only when every check passes is a request built and sent;
	 * each failure shows its own toast.
	 */
	private void validateFormAndSendDataToServer() {
		if (isValidForm()) {
			if (selected_country != null) {
				if (selected_state != null) {
					try {
						// A NumberParseException from Util.isNumberValid gets the same
						// invalid-number toast as a false result.
						if (Util.isNumberValid(editTextMobileNumber1.getText()
								.toString().trim(),
								selected_country.getCountryCode())) {

							// Each non-empty mobile field is appended with a trailing comma. For
							// example, "111", "", "333", "", "" gives "111,333,", and the deletion
							// below trims it to "111,333". Field 1 is mandatory, so the builder
							// always ends with a comma here.
							StringBuilder mobNoBuilder = new StringBuilder();
							mobNoBuilder
									.append(!""
											.equals(editTextMobileNumber1
													.getText().toString()
													.trim()) ? editTextMobileNumber1
											.getText().toString().trim() + ","
											: "");
							mobNoBuilder
									.append(!""
											.equals(editTextMobileNumber2
													.getText().toString()
													.trim()) ? editTextMobileNumber2
											.getText().toString().trim() + ","
											: "");
							mobNoBuilder
									.append(!""
											.equals(editTextMobileNumber3
													.getText().toString()
													.trim()) ? editTextMobileNumber3
											.getText().toString().trim() + ","
											: "");
							mobNoBuilder
									.append(!""
											.equals(editTextMobileNumber4
													.getText().toString()
													.trim()) ? editTextMobileNumber4
											.getText().toString().trim() + ","
											: "");
							mobNoBuilder
									.append(!""
											.equals(editTextMobileNumber5
													.getText().toString()
													.trim()) ? editTextMobileNumber5
											.getText().toString().trim() + ","
											: "");

							if (mobNoBuilder.length() > 1)
								mobNoBuilder.deleteCharAt(mobNoBuilder.length() - 1);

							// The constructor takes its arguments in this order: first name, last
							// name, email, phone, joined mobiles, company name, address, URL,
							// country id, state id, city. Country and state ids are sent as
							// strings.
							RegistrationResponseVO regVO = new RegistrationResponseVO(
									editTextFirstName.getText().toString()
											.trim(), editTextLastName.getText()
											.toString().trim(), editTextEmail
											.getText().toString().trim(),
									editTextPhoneNumber.getText().toString()
											.trim(), mobNoBuilder.toString(),
									editTextCompanyName.getText().toString()
											.trim(),
									editTextCompanyAddress.getText().toString()
											.trim(),
									editTextCompanyUrl.getText().toString()
											.trim(),
									selected_country.getId() + "",
									selected_state.getId() + "",
									editTextCity.getText().toString().trim());

							// These fields are set outside the constructor. id is 0L, and coreId
							// comes from the city stored through ETPreferenceManager.
							regVO.createdDate = System.currentTimeMillis();
							regVO.id = 0L;
							regVO.promoWidgetId = widId;
							regVO.isDeleted = false;
							regVO.remarks = "";
							regVO.coreId = ETPreferenceManager.getCity(mContext)
									.getId();
							sendDataToServer(regVO);
						} else {
							showToastLong(getString(R.string.toast_invalid_number));
						}
					} catch (NumberParseException e) {
						showToastLong(getString(R.string.toast_invalid_number));
					}
				} else {
					showToastLong(getString(R.string.toast_empty_state));
				}
			} else {
				showToastLong(getString(R.string.toast_empty_country));
			}
		}
	}

	/**
	 * Every mandatory field is checked, without stopping at the first empty one, so all missing
	 * fields show their error at once. Phone number and company URL are optional. The result is
	 * true only when no mandatory field is left with an error.
	 */
	private boolean isValidForm() {
		// Mandatory

		if ("".equals(editTextFirstName.getText().toString().trim())) {
			editTextFirstName.setError("Please enter first name");
		} else {
			editTextFirstName.setError(null);
		}

		if ("".equals(editTextLastName.getText().toString().trim())) {
			editTextLastName.setError("Please enter last name");
		} else {
			editTextLastName.setError(null);
		}

		if ("".equals(editTextEmail.getText().toString().trim())) {
			editTextEmail.setError("Please enter email");
		} else {
			editTextEmail.setError(null);
		}

		if ("".equals(editTextMobileNumber1.getText().toString().trim())) {
			editTextMobileNumber1.setError("Please enter mobile number");
		} else {
			editTextMobileNumber1.setError(null);
		}

		if ("".equals(editTextCompanyName.getText().toString().trim())) {
			editTextCompanyName.setError("Please enter company name");
		} else {
			editTextCompanyName.setError(null);
		}

		if ("".equals(editTextCompanyAddress.getText().toString().trim())) {
			editTextCompanyAddress.setError("Please enter company address");
		} else {
			editTextCompanyAddress.setError(null);
		}
		if ("".equals(editTextCity.getText().toString().trim())) {
			editTextCity.setError("Please enter city");
		} else {
			editTextCity.setError(null);
		}

		return ((editTextFirstName.getError() == null)
				&& (editTextLastName.getError() == null)
				&& (editTextEmail.getError() == null)
				&& (editTextMobileNumber1.getError() == null)
				&& (editTextCompanyName.getError() == null)
				&& (editTextCompanyAddress.getError() == null) && (editTextCity
					.getError() == null));
	}

	/**
	 * The stored UserVO is sent along with the form. The outcome arrives in regisResponseListener,
	 * which dismisses the progress dialog.
	 */
	private void sendDataToServer(RegistrationResponseVO regVO) {
		UserVO user = ETPreferenceManager.getUserVO(this);
		showProgress(getString(R.string.submitting_registration_details_),
				false);
		WebServiceHandler.submitRegistrationDetails(getApplicationContext(),
				user, regVO, regisResponseListener);

	}

	/**
	 * Builds one dialog for either list. selection chooses which array, adapter and filter watcher
	 * are used, and which field the tapped item is stored in.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void popupCountryStatesDialog(int selection) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertView = inflater.inflate(R.layout.custom_spinner_view, null);
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(new ContextThemeWrapper(
				this, android.R.style.Theme_DeviceDefault_Light_Dialog));

		alert.setView(alertView);
		final Dialog dialog = alert.create();
		// Called before show, because window features cannot be requested once the dialog's
		// content has been installed.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialog.show();
		// The views are looked up only after show(), since the dialog's content view is installed
		// when it is first shown.
		ListView listView = (ListView) dialog.findViewById(R.id.dealslistView);
		EditText filter = (EditText) dialog.findViewById(R.id.cityET);
		filter.setHint(R.string.type_to_filter);
		TextView displayText = (TextView) dialog
				.findViewById(R.id.displayText);
		if (selection == COUNTRY_SELECTION) {
			
			displayText.setText(R.string.select_your_country);
			if (countryArray != null) {
				mCountryArrayAdapter = new ArrayAdapter<Country>(mContext,
						R.layout.simple_list_item, countryArray);
			}
			// A fresh EditText gets the shared watcher each time the dialog opens. The watcher
			// filters whichever adapter is in the field at that moment.
			filter.addTextChangedListener(mFilterCountryTextWatcher);
			listView.setAdapter(mCountryArrayAdapter);
		} else {
			
			displayText.setText(R.string.select_your_state_province);
			if (stateArray != null) {
				mStateArrayAdapter = new ArrayAdapter<State>(mContext,
						R.layout.simple_list_item, stateArray);
			}
			filter.addTextChangedListener(mFilterStateTextWatcher);
			listView.setAdapter(mStateArrayAdapter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (selection == COUNTRY_SELECTION) {
					// getItemAtPosition reads from the adapter, so after filtering the tapped
					// position maps to the filtered list rather than to countryArray.
					selected_country = (Country) arg0.getItemAtPosition(arg2);
					countryBtn.setText(selected_country.getName());
					countryBtn.setTextColor(Color.BLACK);
					// Clearing the state, its array and its adapter stops a state of the previous
					// country from being submitted. It also makes the next state dialog use the
					// new fetch.
					selected_state = null;
					stateArray = null;
					mStateArrayAdapter = null;
					dialog.dismiss();
					// A country with id -1 triggers no state fetch. stateArray then stays empty.
					if (selected_country.getId() != -1)
					{
						pullStatesLocal();
					}
				} else {

					selected_state = (State) arg0.getItemAtPosition(arg2);
					stateBtn.setText(selected_state.getName());
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Passes each change of the dialog's filter text to the state adapter's filter. It does
	 * nothing while no state adapter exists.
	 */
	private TextWatcher mFilterStateTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mStateArrayAdapter != null) {
				mStateArrayAdapter.getFilter().filter(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Picks the success message from the shared static flag Constants.ALREADY_REGISTERED. It then
	 * resets the flag to false and closes the screen in either case.
	 */
	WebServiceListener regisResponseListener = new WebServiceListener() {

		@Override
		public void onResult(String response) {
			dismissProgress();

			if (Constants.ALREADY_REGISTERED == false)
				Toast.makeText(RegistrationWidgetActivity.this,
						"You are registered successfully.", Toast.LENGTH_LONG)
						.show();
			else
				Toast.makeText(RegistrationWidgetActivity.this,
						"Number Already Registered.", Toast.LENGTH_LONG).show();
			Constants.ALREADY_REGISTERED = false;
			finish();
		}

		// Only logs and toasts; the activity stays open with the form intact, so the user can
		// submit again.
		@Override
		public void onError(int responseCode, String errorMessage) {
			System.out.println("Error Response from server: " + responseCode
					+ " error msg: " + errorMessage);
			dismissProgress();
			Toast.makeText(RegistrationWidgetActivity.this,
					R.string.error_while_sending_response_please_try_again_,
					Toast.LENGTH_LONG).show();

		}
	};

	/**
	 * Fetches the states for selected_country; the answer goes to mStateResponseListener.
	 */
	protected void pullStatesLocal() {
		showProgress(getString(R.string.please_wait), false);
		WebServiceHandler.getStatesLocal(mContext, selected_country.getId(),
				mStateResponseListener);

	}

	/**
	 * UI work is posted through runOnUiThread, while stateArray is assigned directly in the
	 * callback before the post.
	 */
	private WebServiceListener mStateResponseListener = new WebServiceListener() {

		@Override
		public void onResult(String response) {

			// Gson maps the JSON array response onto a State[]. An unexpected response shape would
			// throw here, before the progress dialog is dismissed.
			stateArray = new Gson().fromJson(response, State[].class);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stateBtn.setEnabled(true);
					dismissProgress();
				}
			});

		}

		@Override
		public void onError(final int responseCode, String errorMessage) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					// 2: no states available for the selected country
					if (responseCode == ResponseServer.NO_RECORD)
						stateBtn.setEnabled(false);
					else {
						// Any other error code leaves the state button as it was and only shows a
						// toast.
						showToastShort(getString(R.string.error_state_fetch));
					}
				}
			});

		}
	};

	/**
	 * Fills countryArray for the country dialog. On error countryArray keeps its previous value,
	 * which is null on first load.
	 */
	WebServiceListener mCountryResponseListener = new WebServiceListener() {

		@Override
		public void onResult(String response) {
			countryArray = new Gson().fromJson(response, Country[].class);
			dismissProgress();
		}

		@Override
		public void onError(int responseCode, String errorMessage) {
			showToastShort(getString(R.string.error_country_fetch));
			dismissProgress();
		}
	};

	/**
	 * Same filtering as the state watcher, applied to the country adapter.
	 */
	private TextWatcher mFilterCountryTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mCountryArrayAdapter != null) {
				mCountryArrayAdapter.getFilter().filter(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Called once from onCreate. The country list is not fetched again later, even after an error.
	 */
	private void pullCountriesLocally() {
		showProgress(getString(R.string.please_wait), false);
		WebServiceHandler.getCountriesLocal(this, mCountryResponseListener);
	}

	/**
	 * The toolbar Up button behaves like the back key; every other item is handed to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ok = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			ok = true;
			break;
		default:
			ok = super.onOptionsItemSelected(item);

		}

		return ok;
	}
}
