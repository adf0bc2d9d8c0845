/*
 * Lets the user search merchants by keyword, narrowed by a country, state and city picked from
 * filterable dialogs, and shows the results as an expandable list of zones with merchant children.
 * onCreate reads the saved user, location and country/state/city from preferences, fills the three
 * labels, then starts a load chain: countries, then states for the selected country, then cities
 * for the selected state (or, when the country has no states, for the whole country). Each step's
 * listener triggers the next, and all of them share the selected* fields and the loaded arrays, so
 * picking a country clears state and city, and picking a state clears city. A search is started
 * only by the keyboard search action in the toolbar's SearchView; dataListener parses the reply
 * into the list or shows the no-data image.
 */
package com.et.fundoospace.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.SearchResultExpLvAdapter;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.SearchJSON;
import com.et.fundoospace.entity.SearchZoneJSON;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * This Activity is responsible to display merchants list when user search merchants.
 * 
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Rebuilt with a new adapter for each search; its groups are SearchZoneJSON entries and its
	 * children are the merchants opened on click.
	 */
	private ExpandableListView				expLvSearchResult;
	/**
	 * Loaded once from preferences in inItPrefsComponents and passed unchanged to every search
	 * request.
	 */
	private UserVO							userVo;
	/**
	 * Saved location; when it is null, makeACallForKeyword sends the search without coordinates.
	 */
	private FsLocation						location;
	/**
	 * Made visible before each request and hidden again in the matching listener callback.
	 */
	private ProgressBar						progressBar;
	private ImageView						imgNoDataFound;
	/**
	 * Replaced on every setSearchResultOnList call; the child click handler reads merchants from
	 * whichever adapter is current.
	 */
	private SearchResultExpLvAdapter		expLvAdapter;

	/**
	 * These labels show the current choice and also act as the buttons that open the pick dialogs
	 * through onClick.
	 */
	private TextView						textViewCountry, textViewState, textViewCity;

	/**
	 * countryArray stays null until the local country list has been parsed; the country dialog can
	 * only build a new adapter after that.
	 */
	private Country							selectedCountry, countryArray[];
	/**
	 * A state with id -1 and name "NA" is how the code marks that no state is chosen;
	 * setInitialData and the state listener both print "Select State" for that name.
	 */
	protected State							selectedState, stateArray[];
	protected City							selectedCity;
	private City							cityArray[];
	/**
	 * Kept as a field so mCityResponseListener can reach this dialog's list and swap in a new
	 * adapter when cities arrive after the dialog has opened.
	 */
	private AlertDialog						cityDialog;
	private ArrayAdapter<Country>			mCountryArrayAdapter;
	private ArrayAdapter<State>				mStateArrayAdapter;
	private ArrayAdapter<City>				mCityArrayAdapter;
	/**
	 * Starts true; the state listener sets it back to true on a successful load and to false when
	 * the country has no states, which changes how a click on the city label behaves.
	 */
	private boolean							isStatePresent	= true;

	/**
	 * The order of calls matters: views must be found before showNoDataFoundLayout uses the image,
	 * preferences must be read before setInitialData dereferences the selected objects, and the
	 * country load comes last because its callbacks update those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Initializing tool bar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		inItAllUiViews();
		showNoDataFoundLayout();
		inItPrefsComponents();
		setInitialData();

		pullCountriesLocally();
	}

	/**
	 * Example: a saved country named "NA" shows "Select Country", while a saved city with an empty
	 * name shows "Select City"; any other name is shown as it is.
	 */
	private void setInitialData()
	{
		textViewCountry.setText(selectedCountry.getName().contentEquals("NA") ? 
							"Select Country" : selectedCountry.getName());

		textViewState.setText(selectedState.getName().contentEquals("NA") ?
							"Select State" : selectedState.getName());

		textViewCity.setText("".equals(selectedCity.getName()) ? 
							"Select City" : selectedCity.getName());
	}

	private void inItPrefsComponents()
	{
		userVo = ETPreferenceManager.getUserVO(mContext);
		selectedCountry = ETPreferenceManager.getCountry(mContext);
		selectedState = ETPreferenceManager.getState(mContext);
		selectedCity = ETPreferenceManager.getCity(mContext);
		location = ETPreferenceManager.getSavedLocation(mContext);
	}

	private void inItAllUiViews()
	{
		expLvSearchResult = (ExpandableListView) findViewById(R.id.expLvSearchResult);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		expLvSearchResult.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id)
			{
				// The child is cast to MerchantJSON and put in the intent under "MERCHANT_INFO",
				// so it must be a type that Intent extras accept.
				MerchantJSON merchant = (MerchantJSON) expLvAdapter.getChild(groupPosition, childPosition);

				Intent intent = new Intent(SearchActivity.this,
							MerchantsPageActivity.class);
				intent.putExtra("MERCHANT_INFO", merchant);
				startActivity(intent);
				// No enter animation for the merchant page, while this screen leaves with the
				// splash fade-out.
				overridePendingTransition(0, R.anim.splash_fade_out);
				// Returning false reports the click as not consumed.
				return false;
			}
		});

		imgNoDataFound = (ImageView) findViewById(R.id.imgNoDataFound);

		textViewCountry = (TextView) findViewById(R.id.textViewCountry);
		textViewState = (TextView) findViewById(R.id.textViewState);
		textViewCity = (TextView) findViewById(R.id.textViewCity);
		textViewCountry.setOnClickListener(this);
		textViewState.setOnClickListener(this);
		textViewCity.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		// Getting SearchView object
		MenuItem menuItem = menu.findItem(R.id.menu_search);
		menuItem.setVisible(true);
		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search_for)+" Anything...");
		// search_src_text is the appcompat id of the SearchView's inner text field; it is needed
		// to change the hint colour and to catch the keyboard's search action.
		final EditText searchEdt = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		searchEdt.setHintTextColor(getResources().getColor(
				R.color.white));
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action of the keyboard starts a search.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (Util.isNetworkAvailable(mContext)) {
						// The list is emptied before the request so old results are not shown
						// while the new ones load; an empty list gives an adapter with zero
						// groups.
						setSearchResultOnList( new ArrayList<SearchZoneJSON>());
						// The trimmed text is sent as it is; an empty query is not blocked here.
						makeACallForKeyword(searchEdt.getText().toString().trim());
						// hide virtual keyboard
						InputMethodManager imm = (InputMethodManager)
					    	getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
		            	handled = true;
		            	
					} else {
						showToastShort(getString(R.string.toast_enable_internet_connection));
					}
				} else {
					handled = false;
				}
				return handled;
			}
		});
		// Opens the search field as soon as the menu is built, so the user can type straight away.
		menuItem.expandActionView();
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Chooses between the search with and without coordinates, sending -1 for a missing state or
	 * city. For example, with selectedState null and a city with id 42 the request carries state
	 * -1 and city 42. Both variants report to dataListener, which hides the progress bar again.
	 */
	private void makeACallForKeyword(String keywords)
	{
		progressBar.setVisibility(View.VISIBLE);
		if(location != null)
		{
			WebServiceHandler.searchFS(mContext, userVo, 
					selectedCountry.getId(),
					selectedState != null ? selectedState.getId() : -1,
					selectedCity != null ? selectedCity.getId() : -1,
					location.getLatitude(),
					location.getLongitude(), 
					keywords, 
					dataListener);
		}
		else
		{
			WebServiceHandler.searchFSWithoutLocation(mContext, userVo,
							selectedCountry.getId(),
							selectedState != null ? selectedState.getId() : -1,
							selectedCity != null ? selectedCity.getId() : -1,
							keywords,
							dataListener);
			
			// This hint is shown only in the branch without a location, when there is no city or
			// the city id is -1.
			if(selectedCity == null || selectedCity.getId() == -1)
			{
				showToastLong("You can select your city in profile for more appropriate data.");
			}
		}
	}

	private void showNoDataFoundLayout()
	{
		imgNoDataFound.setVisibility(View.VISIBLE);
	}

	private void hideNoDataFoundLayout()
	{
		imgNoDataFound.setVisibility(View.GONE);
	}

	/**
	 * Every group is expanded so merchants are visible without tapping each zone; an empty list
	 * makes the loop do nothing.
	 */
	private void setSearchResultOnList(
			ArrayList<SearchZoneJSON> arrLstSearchResult)
	{

		expLvAdapter = new SearchResultExpLvAdapter(mContext,
				arrLstSearchResult);
		expLvSearchResult.setAdapter(expLvAdapter);
		for (int i = 0; i < arrLstSearchResult.size(); i++)
			expLvSearchResult.expandGroup(i);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Stays true for the Up button; for other items the superclass decides.
		boolean result = true;
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
		case android.R.id.home:
			// The toolbar's Up button behaves like the back key.
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.textViewCountry:
			popupCountryDialog();
			break;
		case R.id.textViewState:
			// The state dialog needs a country first; otherwise a short toast is shown.
			if (selectedCountry != null)
				popupStateDialog();
			else
				Toast.makeText(
						mContext.getApplicationContext(),
						R.string.toast_empty_country,
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.textViewCity:
			// When the country has states, the city dialog opens only after a real state (id other
			// than -1) is chosen; when the country has none (isStatePresent false), it opens at
			// once with the cities loaded for the whole country.
			if (isStatePresent && selectedState != null && selectedState.getId() != -1)
				popupCityDialog();
			else if (!isStatePresent)
				popupCityDialog();
			else
				Toast.makeText(
						mContext.getApplicationContext(),
						R.string.toast_empty_state,
						Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

	}

	/**
	 * Handles both search variants; a null reply, a reply that parses to null, an empty zone list
	 * and an error all end with the no-data image, and only a non-empty list hides it.
	 */
	private WebServiceListener	dataListener	= new WebServiceListener() {

													@Override
													public void onResult(
															String response)
													{
														// Hidden first so it goes away on every path below.
														progressBar.setVisibility(View.GONE);
														if (response != null)
														{
															SearchJSON searchJson = new Gson()
																	.fromJson(
																			response,
																			SearchJSON.class);
															if (searchJson != null)
															{
																if (searchJson
																		.getSearchZoneList()
																		.size() > 0)
																{
																	hideNoDataFoundLayout();
																	setSearchResultOnList(searchJson
																			.getSearchZoneList());

																}
																else
																{
																	showNoDataFoundLayout();
																}
															}
															else
															{
																showNoDataFoundLayout();
															}
														}
														else
														{
															showNoDataFoundLayout();
														}
													}

													@Override
													public void onError(
															int responseCode,
															String errorMessage)
													{
														progressBar.setVisibility(View.GONE);
														showNoDataFoundLayout();
													}
												};
												
	/**
	 *  Loads the list of countries from the local data.
	 *
	 */
	private void pullCountriesLocally()
	{
		// The progress bar is hidden again in either callback of mCountryResponseListener.
		progressBar.setVisibility(View.VISIBLE);
		WebServiceHandler.getCountriesLocal(
			mContext.getApplicationContext(),
			mCountryResponseListener);
	}
	
	
	/**
	 * The country list is filtered on the device with ArrayAdapter's own filter, which matches the
	 * typed prefix against each item's toString text.
	 */
	private TextWatcher	mFilterCountryTextWatcher	= new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The adapter is null until a country dialog has been built with loaded data, so
			// typing before that does nothing.
			if (mCountryArrayAdapter != null)
				mCountryArrayAdapter.getFilter().filter(s);
		}
	};
	/**
	 * First link of the load chain. View updates are posted with runOnUiThread, so they run on the
	 * main thread whichever thread delivers the reply.
	 */
	private WebServiceListener	mCountryResponseListener	= new WebServiceListener() {

																@Override
																public void onResult(
																			String response)
																{
																	Gson gson = new Gson();
																	countryArray = gson
																				.fromJson(
																						response,
																						Country[].class);
																	// Re-reads the saved country, so the label and the
																	// state load that follow both use the preference
																	// value.
																	selectedCountry = ETPreferenceManager
																				.getCountry(mContext
																						.getApplicationContext());

																	runOnUiThread(new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			progressBar
																					.setVisibility(View.GONE);
																			textViewCountry
																					.setText(selectedCountry
																							.getName()
																							.contentEquals(
																											"NA") ? 
																							"Select Country"
																							: selectedCountry
																									.getName());
																			// Moves the chain on to the states of this country.
																			pullStatesLocal();
																		}
																	});
																}

																@Override
																public void onError(
																			int responseCode,
																			String errorMessage)
																{
																	// On failure the chain stops here: no states or
																	// cities are loaded, and a toast reports the error.
																	runOnUiThread(new Runnable() {
																		@Override
																		public void run()
																		{
																			progressBar
																					.setVisibility(View.GONE);
																			Toast.makeText(
																					mContext
																							.getApplicationContext(),
																					getString(R.string.error_country_fetch),
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	});
																}
															};

	/**
	 * Builds a dialog from custom_spinner_view that holds a title, a filter field and a list, all
	 * reached through the dialog after it has been shown.
	 */
	@SuppressLint("InlinedApi")
	protected void popupCountryDialog()
	{
		LayoutInflater inflater = (LayoutInflater) mContext
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_spinner_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
				android.R.style.Theme_DeviceDefault_Light_Dialog));

		builder.setView(view);
		final Dialog dialog = builder.create();
		// Pans the window instead of resizing it when the keyboard opens for the filter field.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		if (!((Activity) mContext).isFinishing())
		{
			dialog.show();
		}
		((TextView) dialog.findViewById(R.id.displayText))
				.setText(R.string.select_your_country);

		// Without loaded countries no new adapter is made, so the list uses the adapter from an
		// earlier opening, or none at all.
		if (countryArray != null)
		{
			mCountryArrayAdapter = new ArrayAdapter<Country>(mContext,
					R.layout.simple_list_item, countryArray);
		}
		ListView listView = (ListView) dialog.findViewById(R.id.dealslistView);
		EditText filter = (EditText) dialog.findViewById(R.id.cityET);
		filter.setHint(R.string.type_to_filter);
		// Each opening adds the shared watcher to the new EditText built for that dialog.
		filter.addTextChangedListener(mFilterCountryTextWatcher);

		listView.setAdapter(mCountryArrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id)
			{
				selectedCountry = (Country) parent.getItemAtPosition(position);
				textViewCountry.setText(selectedCountry.getName());
				textViewCountry.setTextColor(Color.BLACK);

				// A new country makes the old state and city invalid. Setting them to null makes
				// the state listener and pullCities create their "none chosen" objects for the
				// next steps.
				stateArray = null;
				cityArray = null;
				selectedCity = null;
				selectedState = null;
				textViewCity.setText(R.string.select_city);
				textViewState.setText(R.string.select_state);

				dialog.dismiss();
				// Reloads states for the new country, which in turn reloads cities or falls back
				// to the whole country.
				pullStatesLocal();
			}
		});

	}

	/**
	 * Use this method to pull the states of the selected country by user
	 * Default country Id for the states is the country saved in the shared preference
	 */
	@SuppressWarnings("unused")
	protected void pullStates()
	{
		// Network variant of the state load; it sends the saved user along with the country id and
		// uses the same listener as the local load.
		UserVO user = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
	
		if (selectedCountry.getId() != -1)
		{
			progressBar.setVisibility(View.VISIBLE);
			WebServiceHandler.getStates( mContext.getApplicationContext(), 
					user, 
					selectedCountry.getId(),
					mStateResponseListener);
		}
	}
	
	protected void pullStatesLocal()
	{
		// A country id of -1 sends no request, so the state label and arrays stay as they are.
		if (selectedCountry.getId() != -1)
		{
			progressBar.setVisibility(View.VISIBLE);
			WebServiceHandler.getStatesLocal(
				mContext.getApplicationContext(),
				selectedCountry.getId(),
				mStateResponseListener);
		}
	}

	/**
	 * Part of the load chain: countries, then states, then cities. The first load keeps the saved
	 * state; after a country pick no state is chosen (id -1) until the user picks one. Clearing
	 * cityArray also disables the city filter until the new cities arrive.
	 */
	private WebServiceListener	mStateResponseListener	=	new WebServiceListener()
													{
														@Override
														public void onResult(String response)
														{
															stateArray = new Gson()
																	.fromJson( response,
																			   State[].class);

															cityArray = null;
															if (selectedState == null)
															{
																// With this id of -1, the pullCities call at the end
																// of this callback sets the default city and makes
																// no request.
																selectedState = new State();
																selectedState.setId(-1);
																selectedState.setName("NA");
															}
															runOnUiThread(new Runnable() {
																		@Override
																		public void run()
																		{
																			progressBar.setVisibility(View.GONE);
																			// Turns the state field back on and sets the flag
																			// back to true, since the previous country may have
																			// had no states.
																			textViewState.setEnabled(true);
																			isStatePresent = true;
																			textViewState
																					.setText(selectedState
																							.getName()
																							.contentEquals("NA") ?
																							"Select State"
																							: selectedState
																									.getName());
																			// Runs for the "none chosen" state as well; in that
																			// case it only sets the default city.
																			pullCities();
																		}
															});
														}

														@Override
														public void onError(
																final int responseCode,
																String errorMessage) {
															runOnUiThread(new Runnable() {
																		@Override
																		public void run()
																		{
																			progressBar
																					.setVisibility(View.GONE);
																			// Code 2: the country has no states, so cities are loaded for the country.
																			if (responseCode == ResponseServer.NO_RECORD)
																			{
																				// The state label can no longer be clicked, so the
																				// user goes straight to cities.
																				textViewState
																						.setEnabled(false);
																				// This stays false until states load for a
																				// country. The city field then opens without a
																				// state being chosen.
																				isStatePresent = false;
																				// Loads cities by country alone, passing a null
																				// state.
																				pullCitiesForCountry();
																			}
																			else
																			{
																				// For any other error code the chain stops after
																				// this toast.
																				Toast.makeText(
																						mContext
																								.getApplicationContext(),
																						getString(R.string.error_state_fetch),
																						Toast.LENGTH_SHORT)
																						.show();
																			}
																		}
															});
														}
													};

	/**
	 * Same dialog layout as the country picker; if stateArray is null, the list keeps the adapter
	 * from an earlier opening.
	 */
	@SuppressLint("InlinedApi")
	protected void popupStateDialog()
	{
		LayoutInflater inflater = (LayoutInflater) mContext
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_spinner_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
				android.R.style.Theme_DeviceDefault_Light_Dialog));

		builder.setView(view);
		final Dialog dialog = builder.create();

		if (!((Activity) mContext).isFinishing())
		{
			dialog.show();
		}
		((TextView) dialog.findViewById(R.id.displayText))
				.setText(R.string.select_your_state_province);

		if (stateArray != null)
		{
			mStateArrayAdapter = new ArrayAdapter<State>(mContext,
					R.layout.simple_list_item, stateArray);
		}
		ListView listView = (ListView) dialog.findViewById(R.id.dealslistView);
		EditText filter = (EditText) dialog.findViewById(R.id.cityET);
		filter.setHint(R.string.type_to_filter);
		filter.addTextChangedListener(mFilterStateTextWatcher);

		listView.setAdapter(mStateArrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id)
			{
				// A new state makes the chosen city invalid, so the city is cleared and the cities
				// are reloaded for this state.
				selectedState = (State) parent.getItemAtPosition(position);
				textViewState.setText(selectedState.getName());
				dialog.dismiss();
				textViewCity.setText( R.string.select_city );
				selectedCity = null;
				cityArray = null;
				pullCities();
			}
		});

	}

	/**
	 * Keeps the chosen city (the saved one at first); after a country or state pick no city is
	 * chosen (id -1). A state id of -1 means no state is chosen, so no request is made. The empty string is the search text; the city filter passes the typed text
	 * in its place.
	 */
	protected void pullCities()
	{
		if (selectedCity == null)
		{
			selectedCity = new City();
			selectedCity.setId(-1);
			selectedCity.setName("");
		}
		// Example: a state with id 7 sends a request with the selected country and state objects
		// and an empty search text. The reply goes to mCityResponseListener.
		if (selectedState.getId() != -1)
		{
			progressBar.setVisibility(View.VISIBLE);
			WebServiceHandler.getCities_unencrypted(mContext.getApplicationContext(), 
					selectedCountry, 
					selectedState, "", 
					mCityResponseListener);
		}

	}

	private WebServiceListener	mCityResponseListener	= new WebServiceListener() {

															@Override
															public void onResult(String response)
															{
																// Every reply, from the chain or from the city
																// filter, replaces cityArray.
																cityArray = new Gson().fromJson(response, City[].class);
																runOnUiThread(new Runnable() {
																	@Override
																	public void run()
																	{
																		progressBar.setVisibility(View.GONE);
																		// Turns the city field back on once cities have
																		// arrived.
																		textViewCity.setEnabled(true);
																		// If a city dialog has been opened, its list gets a
																		// new adapter; this is how filter results and late
																		// loads reach the open list.
																		if (cityArray != null && cityDialog != null)
																		{
																			ListView listView = (ListView) cityDialog.findViewById(R.id.dealslistView);
																			mCityArrayAdapter = new ArrayAdapter<City>( mContext, 
																							 							R.layout.simple_list_item, 
												 										 								cityArray);
																			listView.setAdapter(mCityArrayAdapter);
																		}
																	}

																});
															}

															@Override
															public void onError(final int responseCode, String errorMessage)
															{
																runOnUiThread(new Runnable() {

																	@Override
																	public void run()
																	{
																		progressBar.setVisibility(View.GONE);
																		// NO_RECORD is not reported, so a state or country
																		// without cities shows no toast and cityArray keeps
																		// its last value.
																		if (responseCode != ResponseServer.NO_RECORD)
																		{
																			Toast.makeText(
																					mContext.getApplicationContext(),
																					getString(R.string.error_city_fetch),
																					Toast.LENGTH_SHORT).show();
																		}
																	}

																});
															}
														};

	/**
	 * Stores the dialog in cityDialog so the city listener can update its list later.
	 */
	@SuppressLint("InlinedApi")
	protected void popupCityDialog()
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.custom_spinner_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
				android.R.style.Theme_DeviceDefault_Light_Dialog));

		builder.setView(view);
		cityDialog = builder.create();

		cityDialog.show();

		((TextView) cityDialog.findViewById(R.id.displayText))
				.setText(R.string.select_your_city);
		ListView listView = (ListView) cityDialog
				.findViewById(R.id.dealslistView);
		EditText filter = (EditText) cityDialog.findViewById(R.id.cityET);
		filter.setHint(R.string.type_to_filter);
		filter.addTextChangedListener(mFilterCityTextWatcher);

		// Without cities yet, the list stays empty until mCityResponseListener sets its adapter.
		if (cityArray != null) {
			mCityArrayAdapter = new ArrayAdapter<City>( mContext, 
													 R.layout.simple_list_item, 
													 cityArray);
			listView.setAdapter(mCityArrayAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Choosing a city only updates the field and label; it starts no further load.
				selectedCity = (City) parent.getItemAtPosition(position);
				textViewCity.setText(selectedCity.getName());
				cityDialog.dismiss();
			}
		});

	}

	private void pullCitiesForCountry()
	{
		progressBar.setVisibility(View.VISIBLE);
		// Cleared so the city filter stays off until the country-wide cities arrive.
		cityArray = null;
		WebServiceHandler.getCities_unencrypted( mContext.getApplicationContext(), 
												 selectedCountry,
												null,
												"",
												mCityResponseListener);
	}
	
	/**
	 * Unlike the country and state filters, each keystroke sends a request when cities have loaded
	 * and the text is not empty. Typing "Pu" sends one request for "P" and one for "Pu"; clearing
	 * the text sends nothing, so the list keeps the last results.
	 */
	@SuppressLint("DefaultLocale")
	private TextWatcher	mFilterCityTextWatcher	=	new TextWatcher()
												{

													@Override
													public void afterTextChanged(Editable s) {
													}

													@Override
													public void beforeTextChanged(CharSequence s, int start, int count, int after) {
													}

													@Override
													public void onTextChanged(CharSequence s, int start, int before,
																			  int count)
													{
														// Cities are filtered by the server, not by the adapter.
														if (cityArray != null && s.length() > 0)
														{
															WebServiceHandler.getCities_unencrypted(
																	mContext.getApplicationContext(), 
																	selectedCountry, 
																	selectedState, 
																	s.toString(), 
																	mCityResponseListener);
														}
													}
												};

	/**
	 * Filters the loaded states on the device with ArrayAdapter's filter, the same way the country
	 * filter works.
	 */
	private TextWatcher		mFilterStateTextWatcher	=	new TextWatcher()
													{

														@Override
														public void afterTextChanged(Editable s) {
														}

														@Override
														public void beforeTextChanged(CharSequence s, int start,
																													int count,
																													int after) {
														}

														@Override
														public void onTextChanged(CharSequence s, int start, int before,
																int count) {
															// Null until a state dialog has been built with
															// loaded states.
															if (mStateArrayAdapter != null)
																mStateArrayAdapter.getFilter().filter(s);
														}
													};

}
