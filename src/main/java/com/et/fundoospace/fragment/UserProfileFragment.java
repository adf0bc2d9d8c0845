/*
 * Shows and edits the signed-in user's profile: name, email, gender, birth date, photo, and a
 * country, state and city location. It also shows three read-only sections: recently viewed items,
 * shopping history and favourites. On view creation it fills the fields from the stored ProfileVO,
 * then starts a chain of lookups in which the country response requests states for the selected
 * country and the state response may request cities. Picking a country clears the state and city;
 * picking a state clears the city. isProfileChanged copies edits into profileVo, isValidProfile
 * checks them and writes the location ids, and saveUserProfile sends the result to the server and
 * stores it on the device. A photo change runs through a pick and then a square crop, and both
 * results come back through onActivityResult.
 */
package com.et.fundoospace.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.ui.RoundedImageView;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.MerchantsPageActivity;
import com.et.fundoospace.activity.MessageComposerActivity;
import com.et.fundoospace.activity.ProfileMoreListingActivity;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.databases._LandingPageTypeDB;
import com.et.fundoospace.databases._RecentlyViewedDB;
import com.et.fundoospace.entity.FavouriteJSON;
import com.et.fundoospace.entity.KeyValue;
import com.et.fundoospace.entity.ShoppingHistoryJSON;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.ChangeFragmentListener;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.UIChangeListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.managers.NetworkManager;
import com.et.fundoospace.util.PromoHandler;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UserProfileFragment extends FSAbstractFragment implements View.OnClickListener {

    /**
     * Caps how many recently viewed rows are read from the local database. The shopping history
     * and favourites requests pass their own literal arguments (1 and 5) and do not use this
     * constant.
     */
    public static final int DATA_LIMIT = 5;

    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    private ProgressDialog pDialog;
    private RoundedImageView userPhoto;
    private View rootView;
    private LayoutInflater inflater;
    private ChangeFragmentListener changeFragmentListener;
    private UserVO userVo;
    private ProfileVO profileVo;
    private TextView textViewUserName, textViewCountry, textViewState, textViewCity, textViewBirthDate, textViewGender;
    private EditText editTextUserName, editTextEmail;
    /**
     * Lists from the latest country, state and city responses. Each is null until its response
     * arrives. The state and city lists are reset to null when a parent pick changes, so a list
     * that belongs to an earlier parent is not offered for the new one.
     */
    private Country[] countryArray;
    protected State[] stateArray;
    private City[] cityArray;
    /**
     * Current picks. They start from the saved values and are what isProfileChanged and
     * isValidProfile copy into profileVo. A null pick or an id of -1 counts as not chosen
     * throughout the class.
     */
    protected Country selected_country;
    private State selected_state;
    private City selected_city;
    /**
     * Kept as a field so the city response, which can arrive after the dialog has opened or while
     * the user types in it, can put its adapter into the dialog's list.
     */
    private AlertDialog cityDialog;
    /**
     * Shows the day number above the abbreviated month name, which gives a two-line label for each
     * shopping history row.
     */
    private SimpleDateFormat circleSdf = new SimpleDateFormat("dd\nMMM");
    /**
     * Birth date text format, with day, abbreviated month and four-digit year. The same format
     * writes the label in setUpUserProfile, parses it back in showDatePickerDialog and compares it
     * in isProfileChanged, so all three must keep using this one format.
     */
    private SimpleDateFormat sdfDob = new SimpleDateFormat("dd-MMM-yyyy");
    private _RecentlyViewedDB recentlyViewedDB;
    private Activity mActivity;
    private UIChangeListener uiChangeListener;
    /**
     * Merchant id of the item most recently opened through openPromoOrChannelFromType. While it is
     * non-zero, the next activity result that is neither a crop pick nor a crop opens that
     * merchant's page, and the id is then reset to 0.
     */
    private long merchantId = 0;
    private ArrayAdapter<Country> mCountryArrayAdapter;
    private ArrayAdapter<State> mStateArrayAdapter;
    private ArrayAdapter<City> mCityArrayAdapter;
    /**
     * Becomes false when the state request for the selected country answers NO_RECORD. The city
     * dialog then opens without a state, and validation stores state -1. It is reset to true
     * whenever a new country is picked.
     */
    private boolean isStatePresent = true;
    /**
     * Filters the already loaded country adapter on the device as the user types; it sends no
     * request.
     */
    private TextWatcher mFilterCountryTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // When user changed the Text
            if (mCountryArrayAdapter != null) {
                mCountryArrayAdapter.getFilter().filter(s);
            }
        }
    };
    /**
     * Receives the country list, restores the saved country as the selection and, on the UI
     * thread, shows its name and starts the state lookup for it.
     */
    private WebServiceListener mCountryResponseListener = new WebServiceListener() {

        @Override
        public void onResult(String response) {
            // View updates below are posted through runOnUiThread, so this callback does not need
            // to run on the UI thread. Parsing and reading preferences happen on whatever thread
            // delivers the callback.
            countryArray = new Gson().fromJson(response, Country[].class);
            selected_country = ETPreferenceManager.getCountry(mContext.getApplicationContext());
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // A saved name of "NA" marks that no country has been saved, so the prompt is
                    // shown instead of the name.
                    textViewCountry.setText(selected_country.getName().contentEquals("NA") ? "Select Country" : selected_country.getName());
                    // Continues the chain. The state listener may then restore the saved state and
                    // fetch its cities.
                    pullStatesLocal();
                }
            });
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext.getApplicationContext(), getString(R.string.error_country_fetch), Toast.LENGTH_SHORT).show();
                }
            });

        }
    };
    /**
     * Receives the states of the selected country. On NO_RECORD it falls back to a country-wide
     * city list, and on any other error it only shows a toast.
     */
    private WebServiceListener mStateResponseListener = new WebServiceListener() {
        @Override
        public void onResult(String response) {
            stateArray = new Gson().fromJson(response, State[].class);
            // New states make any earlier city list stale. The saved state is taken only for the
            // saved country; a newly picked country stays without a state until one is picked.
            cityArray = null;
            if (selected_country.getId() == ETPreferenceManager.getCountry(mContext.getApplicationContext()).getId()) {
                selected_state = ETPreferenceManager.getState(mContext.getApplicationContext());
            }
            // The state field is enabled again here because a previous country without states may
            // have disabled it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    textViewState.setEnabled(true);
                    // selected_state is still null after a fresh country pick, because the saved
                    // state is restored only for the saved country. In that case no cities are
                    // fetched until the user picks a state.
                    if (selected_state != null) {
                        textViewState.setText(selected_state.getName().contentEquals("NA") ? "Select State" : selected_state.getName());
                        pullCities();
                    }
                }
            });
        }

        @Override
        public void onError(final int responseCode, String errorMessage) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // NO_RECORD means the country has no states. The state field is disabled,
                    // isStatePresent is cleared, and cities are requested for the whole country
                    // instead.
                    if (responseCode == ResponseServer.NO_RECORD) {
                        textViewState.setEnabled(false);
                        isStatePresent = false;
                        pullCitiesForCountry();
                    } else {
                        Toast.makeText(mContext.getApplicationContext(), getString(R.string.error_state_fetch), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    };
    /**
     * Stores the city list. If the city dialog has been created, it rebinds the dialog's list to a
     * new adapter. This one listener serves the initial load, the country-wide fallback and each
     * search sent by mFilterCityTextWatcher.
     */
    private WebServiceListener mCityResponseListener = new WebServiceListener() {
        @Override
        public void onResult(String response) {
            cityArray = new Gson().fromJson(response, City[].class);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    textViewCity.setEnabled(true);
                    // cityDialog is null until popupCityDialog first runs. Until then the list is
                    // only kept in cityArray, and the dialog binds it when it opens.
                    if (cityArray != null && cityDialog != null) {
                        ListView list = (ListView) cityDialog.findViewById(R.id.dealslistView);
                        mCityArrayAdapter = new ArrayAdapter<City>(mContext, R.layout.simple_list_item, cityArray);
                        list.setAdapter(mCityArrayAdapter);
                    }
                }
            });
        }

        @Override
        public void onError(final int responseCode, String errorMessage) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // An empty result is silent, and only other failures show a toast. The
                    // previous cityArray stays as it was.
                    if (responseCode != ResponseServer.NO_RECORD)
                        Toast.makeText(mContext.getApplicationContext(), getString(R.string.error_city_fetch), Toast.LENGTH_SHORT).show();
                }
            });

        }
    };
    /**
     * City that was saved on the device when the fragment was created. After a save it is compared
     * with the new pick to detect a city change, and promo lookups use it while no city is picked.
     */
    private City currentSavedCity;
    @SuppressLint("DefaultLocale")
    private TextWatcher mFilterCityTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Fetch matching cities from the server as the user types
            if (cityArray != null && s.length() > 0) {
                WebServiceHandler.getCities_unencrypted(mContext.getApplicationContext(),
                        selected_country, selected_state, s.toString(), mCityResponseListener);
            }
        }
    };

    /**
     * Filters the loaded state adapter on the device as the user types; it sends no request.
     */
    private TextWatcher mFilterStateTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // When user changed the Text
            if (mStateArrayAdapter != null) {
                mStateArrayAdapter.getFilter().filter(s);
            }
        }
    };

    /**
     * Passed to expandOrCollapse for the favourites section only.
     */
    private ScrollView scrollViewMain;

    public UserProfileFragment() {
    }

    /**
     * Creates the fragment with the given text stored in its arguments under TEXT_FRAGMENT.
     */
    public static UserProfileFragment newInstance(String text) {
        UserProfileFragment mFragment = new UserProfileFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    /**
     * Loads the user, the profile and the saved city from preferences, and resolves both host
     * callbacks. A host activity that lacks either ChangeFragmentListener or UIChangeListener
     * fails here with a ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        userVo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
        profileVo = ETPreferenceManager.getProfileVO(mContext.getApplicationContext());
        currentSavedCity = ETPreferenceManager.getCity(mContext.getApplicationContext());
        recentlyViewedDB = new _RecentlyViewedDB(mContext.getApplicationContext());
        inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        changeFragmentListener = (ChangeFragmentListener) getActivity();

        if (!(getActivity() instanceof UIChangeListener))
            throw new ClassCastException("Hosting activity must implement UIChangeListener");
        uiChangeListener = (UIChangeListener) getActivity();
    }

    /**
     * inItAllUiViews binds every view field before onViewCreated and the response listeners use
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        inItAllUiViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Recently viewed items come from the local database, so they are shown even when offline.
     * Shopping history and favourites need the network and are skipped without it. The profile
     * fields and the saved city label are filled before the country lookup starts, because its
     * listener updates these views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown here and hidden by the country listener once the list or an error arrives.
        progressBar.setVisibility(View.VISIBLE);
        setUpRecentlyViewed(view);
        if (!Util.isNetworkAvailable(mContext.getApplicationContext())) {
            Toast.makeText(mContext.getApplicationContext(), "Please enable your internet connection", Toast.LENGTH_SHORT).show();
        } else {
            setUpShoppingHistory(view);
            setUpMyFavourites(view);
        }

        setUpUserProfile(view);
        // An empty saved city name shows the prompt instead of a name.
        textViewCity.setText("".equals(currentSavedCity.getName()) ? "Select City" : currentSavedCity.getName());
        pullCountriesLocally();
    }

    /**
     * Copies the stored profile into the views. A dob of 0 shows the "DOB" placeholder, which
     * isProfileChanged also treats as no date. Any exception is logged, and the fields after the
     * failing one keep their layout defaults.
     */
    private void setUpUserProfile(View view) {
        try {
            textViewUserName.setText(profileVo.getName());
            editTextUserName.setText(profileVo.getName());
            textViewBirthDate.setText(profileVo.getDob() == 0 ? "DOB" : sdfDob.format(new Date(profileVo.getDob())));
            textViewGender.setText(profileVo.getGender());
            editTextEmail.setText(profileVo.getEmail());
            Util.setUserProfilePhoto(mContext, userPhoto);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_user_profile, menu);
    }

    /**
     * Home goes back to the home page. Save needs the network and a difference reported by
     * isProfileChanged, which has already copied the edits into profileVo by then. isValidProfile
     * then checks the edits and writes the location ids before saveUserProfile sends them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                goToPageListener.onPageSelected(Page.HOME);
                break;
            case R.id.menu_save_profile:
                if (!Util.isNetworkAvailable(mContext.getApplicationContext())) {
                    Toast.makeText(mContext.getApplicationContext(), "Please enable your internet connection", Toast.LENGTH_SHORT).show();

                } else {
                    if (isProfileChanged()) {
                        if (isValidProfile()) {
                            saveUserProfile(false);
                        } else {
                            showToastShort("Please enter valid profile data");
                        }
                    } else {
                        showToastShort("No changes found to save");
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks a blank name and a non-empty, invalid email as field errors. It then requires a
     * country, a state (unless the country has none) and a city, writing each chosen id into
     * profileVo. It returns false with a toast at the first missing location. It returns true only
     * when every location is present and neither text field holds an error. An empty email is
     * allowed.
     */
    private boolean isValidProfile() {
        boolean value = false;
        if ("".equals(editTextUserName.getText().toString().trim())) {
            editTextUserName.setError("Name should not be blank.");
        } else {
            editTextUserName.setError(null);
        }
        // Cleared first, so an email that has been corrected does not keep an old error that would
        // fail the final check.
        editTextEmail.setError(null);
        if (!"".equals(editTextEmail.getText().toString().trim())) {
            if (!Util.isValidEmail(editTextEmail.getText().toString().trim())) {
                editTextEmail.setError("Please enter valid Email.");
            }
        }

        // An id of -1 is the marker for an unset location, in the same way as a null pick.
        if (selected_country != null && selected_country.getId() != -1) {
            profileVo.setCountryId(selected_country.getId());
        } else {
            Toast.makeText(mActivity, "Please Select Your Country", Toast.LENGTH_SHORT).show();
            return value;
        }

        if (selected_state != null && selected_state.getId() != -1) {
            profileVo.setStateId(selected_state.getId());
        } else if (isStatePresent) {
            Toast.makeText(mActivity, "Please Select Your State", Toast.LENGTH_SHORT).show();
            return value;
        } else {
            // The country has no states: the profile keeps the unset state (id -1, "NA").
            selected_state = new State();
            selected_state.setId(-1);
            selected_state.setName("NA");
            profileVo.setStateId(-1);
        }

        if (selected_city != null && selected_city.getId() != -1) {
            profileVo.setCityId(selected_city.getId());
        } else {
            Toast.makeText(mActivity, "Please Select Your City", Toast.LENGTH_SHORT).show();
            return value;
        }

        // The errors are read back from the views, so a blank name or bad email fails here even
        // after all the location checks have passed.
        if (editTextUserName.getError() == null && editTextEmail.getError() == null) {
            value = true;
        }

        return value;
    }

    /**
     * Sends the profile. On success it stores the profile and the location on the device and
     * updates the views on the UI thread. isFromConfirm is true when the back-press dialog calls
     * it, and the host is then asked to change fragment after the save.
     */
    private void saveUserProfile(final boolean isFromConfirm) {
        progressBar.setVisibility(View.VISIBLE);
        WebServiceHandler.updateUserProfile(mContext.getApplicationContext(), userVo, profileVo, new WebServiceListener() {
            @Override
            public void onResult(String response) {
                // These preference writes run on the callback thread, before the UI update is
                // posted.
                ETPreferenceManager.saveUserProfileLocally(mContext.getApplicationContext(), profileVo);
                ETPreferenceManager.saveUserCountry(mActivity, selected_country);
                ETPreferenceManager.saveUserState(mActivity, selected_state);
                ETPreferenceManager.saveCurrentCity(mActivity, selected_city);
                // selected_city is non-null here, because this method runs only after
                // isValidProfile has returned true, and that requires a picked city.
                if (currentSavedCity.getId() != selected_city.getId()) {
                    // City changed: force the landing page data to be fetched again
                    ETPreferenceManager.writeLong(mActivity, "LAST_LP_DATA_FETCHED_ON", 0L);
                    // Clearing the cached landing page types together with the zeroed timestamp
                    // leaves no data from the old city behind.
                    new _LandingPageTypeDB(mContext.getApplicationContext()).deleteAllLpTypes();
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext.getApplicationContext(), "Your profile has been updated successfully.", Toast.LENGTH_SHORT).show();
                        textViewUserName.setText(profileVo.getName());
                        textViewUserName.setVisibility(View.VISIBLE);
                        editTextUserName.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        if (uiChangeListener != null) {
                            // Tells the host that the profile changed, so it can refresh any views
                            // of its own.
                            uiChangeListener.onUIChanged();
                        }
                    }
                });
                // The fragment change is requested once the UI update has been queued; it does not
                // wait for that update to run.
                if (isFromConfirm) {
                    if (changeFragmentListener != null) {
                        changeFragmentListener.changeFragment("");
                    }
                }
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext.getApplicationContext(), "Error occurred while updating profile.\nPlease try again later.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }


    /**
     * Requests shopping history with the arguments 1 and 5. It builds one row per order in a
     * collapsible section and shows a "more" icon that opens the full listing. Each row's mail
     * icon opens displayEmailItemDialog for that order. A null or empty list only hides the more
     * icon, and any exception in parsing or building the views is logged.
     */
    private void setUpShoppingHistory(final View view) {
        WebServiceHandler.getShoppingHistory(mContext.getApplicationContext(), userVo, 1, 5, new WebServiceListener() {
            @Override
            public void onResult(String response) {
                try {
                    final ArrayList<ShoppingHistoryJSON> arrLstShopHis = new Gson().fromJson(response, new TypeToken<ArrayList<ShoppingHistoryJSON>>() {
                    }.getType());
                    final ImageView imgMoreShoppingHistory = (ImageView) view.findViewById(R.id.imgMoreShoppingHistory);
                    if (arrLstShopHis != null && arrLstShopHis.size() > 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final LinearLayout linLayShoppingHistory = (LinearLayout) view.findViewById(R.id.linLayShoppingHistory);
                                TextView txtShoppingHistory = (TextView) view.findViewById(R.id.txtShoppingHistory);
                                txtShoppingHistory.setText("SHOPPING HISTORY");
                                txtShoppingHistory.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Util.expandOrCollapse(linLayShoppingHistory);
                                    }
                                });
                                imgMoreShoppingHistory.setVisibility(View.VISIBLE);
                                // The tag's key (1 here, 2 for recently viewed and 3 for
                                // favourites) and its title are passed as the KEY_VALUE extra to
                                // ProfileMoreListingActivity.
                                imgMoreShoppingHistory.setTag(new KeyValue(1, "SHOPPING HISTORY"));
                                imgMoreShoppingHistory.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        KeyValue keyValue = (KeyValue) v.getTag();
                                        Intent intent = new Intent(mContext, ProfileMoreListingActivity.class);
                                        intent.putExtra("KEY_VALUE", keyValue);
                                        startActivity(intent);
                                        ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                                    }
                                });

                                // Cleared before the rows are added, so a repeated response does
                                // not duplicate them.
                                linLayShoppingHistory.removeAllViews();
                                for (ShoppingHistoryJSON shi : arrLstShopHis) {
                                    final View catView = inflater.inflate(R.layout.each_profile_shopping_lv_item, null);
                                    // Each row stores its order as a tag, and the mail icon's
                                    // click reads the order back from that tag.
                                    catView.setTag(shi);
                                    ((TextView) catView.findViewById(R.id.textViewDate)).setText(circleSdf.format(new Date(shi.getOrderDate())));
                                    ((TextView) catView.findViewById(R.id.textViewProductName)).setText(shi.getOrderName());
                                    ((TextView) catView.findViewById(R.id.textViewProductPrice)).setText(getString(R.string.Rs) + " " + shi.getPrice());
                                    final ImageView imageViewProductEmail = (ImageView) catView.findViewById(R.id.imageViewProductEmail);
                                    linLayShoppingHistory.addView(catView);
                                    imageViewProductEmail.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ShoppingHistoryJSON shi = (ShoppingHistoryJSON) catView.getTag();
                                            displayEmailItemDialog(shi);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        imgMoreShoppingHistory.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // On failure the header still toggles the empty section on each tap and shows "Data
            // not found". It toggles the visibility directly instead of using expandOrCollapse.
            @Override
            public void onError(int responseCode, String errorMessage) {
                final LinearLayout linLayShoppingHistory = (LinearLayout) view.findViewById(R.id.linLayShoppingHistory);
                TextView txtShoppingHistory = (TextView) view.findViewById(R.id.txtShoppingHistory);
                txtShoppingHistory.setText("SHOPPING HISTORY");
                txtShoppingHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (linLayShoppingHistory.getVisibility() == View.VISIBLE) {
                            linLayShoppingHistory.setVisibility(View.GONE);
                        } else {
                            linLayShoppingHistory.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(mContext.getApplicationContext(), "Data not found", Toast.LENGTH_SHORT).show();
                    }
                });

                linLayShoppingHistory.removeAllViews();
                ((ImageView) view.findViewById(R.id.imgMoreShoppingHistory)).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Synchronously reads at most DATA_LIMIT recently viewed items from the local database and
     * builds a row for each one. Tapping a row opens it through openPromoOrChannelFromType. With
     * no items, only the more icon is hidden.
     */
    private void setUpRecentlyViewed(View view) {
        final ArrayList<TypeJSON> arrLstRecentlyViewed = recentlyViewedDB.getAllRecentlyViewed(DATA_LIMIT);
        ImageView imgMoreRecentlyViewed = (ImageView) view.findViewById(R.id.imgMoreRecentlyViewed);
        if (arrLstRecentlyViewed != null && arrLstRecentlyViewed.size() > 0) {
            final LinearLayout linLayRecentlyViewed = (LinearLayout) view.findViewById(R.id.linLayRecentlyViewed);
            TextView txtRecentlyViewed = (TextView) view.findViewById(R.id.txtRecentlyViewed);
            txtRecentlyViewed.setText("RECENTLY VIEWED");
            txtRecentlyViewed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.expandOrCollapse(linLayRecentlyViewed);
                }
            });
            imgMoreRecentlyViewed.setVisibility(View.VISIBLE);
            imgMoreRecentlyViewed.setTag(new KeyValue(2, "RECENTLY VIEWED"));
            imgMoreRecentlyViewed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyValue keyValue = (KeyValue) v.getTag();
                    Intent intent = new Intent(mContext, ProfileMoreListingActivity.class);
                    intent.putExtra("KEY_VALUE", keyValue);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                }
            });
            linLayRecentlyViewed.removeAllViews();
            // Day, abbreviated month and year, followed by a 12-hour time with an AM or PM marker.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
            for (TypeJSON rv : arrLstRecentlyViewed) {
                View rvView = inflater.inflate(R.layout.each_recently_viewed_lv_item, null);
                rvView.setTag(rv);
                ((TextView) rvView.findViewById(R.id.textName)).setText(rv.getName());
                ((TextView) rvView.findViewById(R.id.textDesc)).setText(rv.getDescription());
                String timeStamp = "";
                try {
                    // If formatting fails, the timestamp is left empty but the row is still added.
                    timeStamp = sdf.format(new Date(rv.getTimestamp()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ((TextView) rvView.findViewById(R.id.textTimestamp)).setText(timeStamp);
                Util.loadWithPicassoWithErrors(mContext.getApplicationContext(), rv.getThumbnailURL(), ((ImageView) rvView.findViewById(R.id.imgLogo)));

                linLayRecentlyViewed.addView(rvView);

                rvView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TypeJSON item = (TypeJSON) v.getTag();
                        openPromoOrChannelFromType(item);
                    }
                });

            }
        } else {
            imgMoreRecentlyViewed.setVisibility(View.GONE);
        }
    }


    /**
     * A channel opens the merchant page directly. A promotion shows a blocking progress dialog and
     * fetches its details, which PromoHandler then handles. merchantId is recorded before the
     * switch, so it is set for every type, and a type that matches no case does nothing else.
     */
    private void openPromoOrChannelFromType(TypeJSON item) {
        merchantId = item.getMerchantId();
        switch (item.getType()) {
            case TypeJSON.TYPE_CHANNEL: // merchant
                Intent intent = new Intent(mContext, MerchantsPageActivity.class);
                intent.putExtra("TYPE_JSON", item);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                break;

            case TypeJSON.TYPE_PROMO: // promotion
                // Kept in pDialog so that either outcome of the promo request can dismiss it.
                pDialog = ProgressDialog.show(mContext, "Fetching Data", "Please Wait...", true);
                fetchPromoDetailsFromServer(item.getId());
                break;
        }
    }

    private void fetchPromoDetailsFromServer(long id) {
        // The picked city, or the saved one while none is picked, scopes the promotion lookup.
        WebServiceHandler.getPromoDetails(mContext.getApplicationContext(), userVo, (selected_city != null ? selected_city : currentSavedCity).getId(),
                id, new WebServiceListener() {
                    @Override
                    public void onResult(String response) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        // The dialog is dismissed before the response is handed on.
                        PromoHandler.handleAdvResponse(mContext, response);

                    }

                    @Override
                    public void onError(int responseCode, String errorMessage) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(mContext.getApplicationContext(), "Error occurred while fetching data.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Two flows share this callback. If an item was opened (merchantId is non-zero), any result
     * other than the crop library's pick or crop opens that merchant's page once and then clears
     * merchantId. Pick and crop results always take the second branch. There, a successful pick
     * starts cropping, and a crop result is handled whatever its result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (merchantId != 0 && requestCode != Crop.REQUEST_PICK && requestCode != Crop.REQUEST_CROP) {
            Intent intent = new Intent(mContext, MerchantsPageActivity.class);
            // A minimal channel TypeJSON built only from the merchant id, which fills both id
            // arguments, with empty strings for the remaining fields.
            intent.putExtra("TYPE_JSON", new TypeJSON(TypeJSON.TYPE_CHANNEL, merchantId,
                    merchantId, "", "", "", ""));
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
            merchantId = 0;
        } else {
            if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
                beginCrop(result.getData());
            }
            if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, result);
            }
        }

    }

    /**
     * Crops the picked image to a square, written to a fixed "cropped" file in the cache
     * directory. The crop is started with the activity, and its result comes back with
     * REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(getActivity());
    }

    /**
     * On success it copies the cropped file to profile_photo.jpg in the project directory, stores
     * that path under user_photo_uri, reloads the photo and notifies the host. A copy failure is
     * logged, and the placeholder set at the start stays shown. A RESULT_ERROR shows the crop
     * error's message.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                userPhoto.setImageResource(R.drawable.ic_no_user);
                Uri userPhotoUri = Crop.getOutput(result);
                // File(URI) accepts only file: URIs. The destination that beginCrop builds with
                // Uri.fromFile is one.
                File srcFile = new File(URI.create(String.valueOf(userPhotoUri)));
                File destFile = new File(NetworkManager.PROJECT_DIRECTORY_PATH + "/profile_photo.jpg");
                Util.copyFile(srcFile, destFile);
                ETPreferenceManager.writeString(mContext, "user_photo_uri", destFile.getAbsolutePath());
                Util.setUserProfilePhoto(mContext, userPhoto);
                if (uiChangeListener != null) {
                    uiChangeListener.onUIChanged();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works the same way as setUpShoppingHistory, but for favourites: one row per favourite with a
     * thumbnail, a more icon with key 3, and a tap that opens the item through
     * openPromoOrChannelFromType.
     */
    private void setUpMyFavourites(final View view) {
        WebServiceHandler.getFavourites(mContext.getApplicationContext(), userVo, 1, 5, new WebServiceListener() {
            @Override
            public void onResult(String response) {
                try {
                    final ArrayList<FavouriteJSON> arrLstFav = new Gson().fromJson(response, new TypeToken<ArrayList<FavouriteJSON>>() {
                    }.getType());
                    final ImageView imgMoreMyFavourites = (ImageView) view.findViewById(R.id.imgMoreMyFavourites);
                    if (arrLstFav != null && arrLstFav.size() > 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final LinearLayout linLayMyFavourites = (LinearLayout) view.findViewById(R.id.linLayMyFavourites);
                                TextView txtMyFavourites = (TextView) view.findViewById(R.id.txtMyFavourites);
                                txtMyFavourites.setText("MY FAVOURITES");
                                txtMyFavourites.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only the favourites section passes the scroll view to
                                        // expandOrCollapse.
                                        Util.expandOrCollapse(linLayMyFavourites, scrollViewMain);
                                    }
                                });
                                imgMoreMyFavourites.setVisibility(View.VISIBLE);
                                imgMoreMyFavourites.setTag(new KeyValue(3, "MY FAVOURITES"));
                                imgMoreMyFavourites.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        KeyValue keyValue = (KeyValue) v.getTag();
                                        Intent intent = new Intent(mContext, ProfileMoreListingActivity.class);
                                        intent.putExtra("KEY_VALUE", keyValue);
                                        startActivity(intent);
                                        ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                                    }
                                });

                                linLayMyFavourites.removeAllViews();
                                for (FavouriteJSON fav : arrLstFav) {
                                    View favView = inflater.inflate(R.layout.each_my_fav_place_lv_item, null);
                                    favView.setTag(fav);
                                    ((TextView) favView.findViewById(R.id.textFavName)).setText(fav.getName());
                                    ((TextView) favView.findViewById(R.id.textFavDesc)).setText(fav.getDescription());
                                    Util.loadWithPicassoWithErrors(mContext.getApplicationContext(),
                                            fav.getThumbnailURL(), ((ImageView) favView.findViewById(R.id.imgFavLogo)));

                                    linLayMyFavourites.addView(favView);
                                    favView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FavouriteJSON favourite = (FavouriteJSON) v.getTag();
                                            // Converted to a TypeJSON, so favourites share the
                                            // same promo and channel opening path as recently
                                            // viewed rows.
                                            TypeJSON typeJSON = new TypeJSON(favourite);
                                            openPromoOrChannelFromType(typeJSON);
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        imgMoreMyFavourites.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                final LinearLayout linLayMyFavourites = (LinearLayout) view.findViewById(R.id.linLayMyFavourites);
                TextView txtMyFavourites = (TextView) view.findViewById(R.id.txtMyFavourites);
                txtMyFavourites.setText("MY FAVOURITES");
                txtMyFavourites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (linLayMyFavourites.getVisibility() == View.VISIBLE) {
                            linLayMyFavourites.setVisibility(View.GONE);
                        } else {
                            linLayMyFavourites.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(mContext.getApplicationContext(), "Data not found", Toast.LENGTH_SHORT).show();
                    }
                });

                linLayMyFavourites.removeAllViews();
                ((ImageView) view.findViewById(R.id.imgMoreMyFavourites)).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds the view fields and sends their clicks, and the feedback button's click, to onClick.
     * It runs in onCreateView, before any code that reads these fields.
     */
    private void inItAllUiViews(View v) {
        scrollViewMain = (ScrollView) v.findViewById(R.id.scrollViewMain);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        userPhoto = (RoundedImageView) v.findViewById(R.id.userPhoto);
        textViewUserName = (TextView) v.findViewById(R.id.textViewUserName);

        textViewCountry = (TextView) v.findViewById(R.id.textViewCountry);
        textViewState = (TextView) v.findViewById(R.id.textViewState);
        textViewCity = (TextView) v.findViewById(R.id.textViewCity);
        textViewGender = (TextView) v.findViewById(R.id.textViewGender);
        textViewBirthDate = (TextView) v.findViewById(R.id.textViewBirthDate);

        editTextEmail = (EditText) v.findViewById(R.id.editTextEmail);
        editTextUserName = (EditText) v.findViewById(R.id.editTextUserName);


        userPhoto.setOnClickListener(this);
        textViewUserName.setOnClickListener(this);
        textViewCountry.setOnClickListener(this);
        textViewState.setOnClickListener(this);
        textViewCity.setOnClickListener(this);
        textViewGender.setOnClickListener(this);
        textViewBirthDate.setOnClickListener(this);

        Button buttonSendFeedback = (Button) v.findViewById(R.id.buttonSendFeedback);
        buttonSendFeedback.setOnClickListener(this);

    }

    /**
     * The state dialog needs a country first, and the city dialog needs a state unless the country
     * has no states.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewCountry:
                popupCountryDialog();
                break;
            case R.id.textViewState:
                if (selected_country != null) {
                    popupStateDialog();
                } else {
                    Toast.makeText(mContext.getApplicationContext(), R.string.toast_empty_country, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.textViewCity:
                // When states exist, a state is required. When the country has none, the dialog
                // opens at once and lists the cities fetched for the whole country.
                if (isStatePresent && selected_state != null) {
                    popupCityDialog();
                } else if (!isStatePresent) {
                    popupCityDialog();
                } else {
                    Toast.makeText(mContext.getApplicationContext(), R.string.toast_empty_state, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.userPhoto:
                // Starts the photo flow. The result comes back through onActivityResult with
                // REQUEST_PICK.
                Crop.pickImage(getActivity());
                break;

            case R.id.textViewUserName:
                // The name becomes editable. A successful save switches the label back and shows
                // the new name.
                textViewUserName.setVisibility(View.GONE);
                editTextUserName.setVisibility(View.VISIBLE);
                break;
            case R.id.buttonSendFeedback:
                Intent intent = new Intent(mContext, MessageComposerActivity.class);
                intent.putExtra("start_context", Constants.FEEDBACK);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
                break;

            case R.id.textViewGender:
                showSelectGenderDialog();
                break;

            case R.id.textViewBirthDate:
                showDatePickerDialog();
                break;
        }
    }

    /**
     * Upper bound for a birth date, taken as the moment the date dialog was opened.
     */
    private Calendar calendarEnd;
    /**
     * Last accepted birth date. It stays 0 until a pick is made, and isProfileChanged writes it
     * into profileVo when the label differs from the stored date.
     */
    private long newDateTimeMillies;
    private DatePickerDialog.OnDateSetListener datePickerCallBack = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            Calendar newDate = Calendar.getInstance();
            // Calendar.set with year, month and day keeps the hour, minute and second from
            // getInstance, so the stored millis include the time of the pick.
            newDate.set(year, monthOfYear, dayOfMonth);
            // calendarEnd is set when the dialog opens, so a day that starts after that moment is
            // rejected and the previous value stays.
            if (Util.getStartOfDayCal(newDate).after(calendarEnd)) {
                Toast.makeText(mContext, "You can not select future dates.", Toast.LENGTH_SHORT).show();
            } else {
                newDateTimeMillies = newDate.getTimeInMillis();
                textViewBirthDate.setText(sdfDob.format(newDate.getTime()));
            }


        }
    };

    /**
     * Opens the picker on the date shown in the label. If the label does not parse, as with the
     * "DOB" placeholder, the current date is used. Picks are limited to the range from the start
     * of the day 100 years ago up to the current moment.
     */
    private void showDatePickerDialog() {
        Date dateBirth = new Date(System.currentTimeMillis());
        try {
            dateBirth = sdfDob.parse(textViewBirthDate.getText().toString().trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calBirth = Calendar.getInstance(TimeZone.getDefault());
        calBirth.setTimeInMillis(dateBirth.getTime());
        calendarEnd = Calendar.getInstance(TimeZone.getDefault());
        Calendar calendarStart = Calendar.getInstance(TimeZone.getDefault());
        calendarStart.add(Calendar.YEAR, -100);
        calendarStart = Util.getStartOfDayCal(calendarStart);

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                datePickerCallBack,
                calBirth.get(Calendar.YEAR),
                calBirth.get(Calendar.MONTH),
                calBirth.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setMinDate(calendarStart);
        dpd.setMaxDate(calendarEnd);
        dpd.setAccentColor(getResources().getColor(R.color.color_primary));
        dpd.setTitle("Birth Date");
        dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Only the label changes here; isProfileChanged later compares it with the stored gender.
     */
    private void showSelectGenderDialog() {
        final CharSequence[] items = {"Male", "Female"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Select Gender");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                textViewGender.setText(items[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the progress bar and asks for the country list, which mCountryResponseListener
     * receives.
     */
    private void pullCountriesLocally() {
        progressBar.setVisibility(View.VISIBLE);
        WebServiceHandler.getCountriesLocal(mContext.getApplicationContext(), mCountryResponseListener);
    }


    /**
     * Shows a filterable country list. If no country response has arrived yet, the adapter from an
     * earlier opening, or none, is used. A pick clears the state and city picks and lists, assumes
     * again that the country has states, resets both labels and fetches states for the new
     * country.
     */
    @SuppressLint("InlinedApi")
    protected void popupCountryDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_spinner_view, null);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setView(view);
        final Dialog dialog = builder.create();
        // Pans the window, so the soft keyboard for the filter field does not resize the list.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // AlertDialog builds its content when it is first shown, so the findViewById lookups below
        // depend on this show.
        if (!((Activity) mContext).isFinishing()) {
            dialog.show();
        }
        ((TextView) dialog.findViewById(R.id.displayText)).setText(R.string.select_your_country);
        if (countryArray != null) {
            mCountryArrayAdapter = new ArrayAdapter<Country>(
                    mContext, R.layout.simple_list_item,
                    countryArray);
        }

        final ListView listView = ((ListView) dialog.findViewById(R.id.dealslistView));
        EditText filter = (EditText) dialog.findViewById(R.id.cityET);
        filter.setHint(R.string.type_to_filter);
        filter.addTextChangedListener(mFilterCountryTextWatcher);
        listView.setAdapter(mCountryArrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                selected_country = (Country) parent
                        .getItemAtPosition(position);
                textViewCountry.setText(selected_country.getName());
                textViewCountry.setTextColor(Color.BLACK);
                stateArray = null;
                cityArray = null;
                selected_city = null;
                selected_state = null;
                isStatePresent = true;
                textViewCity.setText(R.string.select_city);
                textViewState.setText(R.string.select_state);
                dialog.dismiss();
                pullStatesLocal();
            }
        });
    }

    /**
     * Fetches states from the server for the selected country using the stored user. A country id
     * of -1 sends nothing.
     */
    protected void pullStates() {
        UserVO user = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
        if (selected_country.getId() != -1) {
            progressBar.setVisibility(View.VISIBLE);
            WebServiceHandler.getStates(mContext.getApplicationContext(), user, selected_country.getId(), mStateResponseListener);
        }
    }

    /**
     * The same state lookup through getStatesLocal, without a user. Both variants report to
     * mStateResponseListener.
     */
    protected void pullStatesLocal() {
        if (selected_country.getId() != -1) {
            progressBar.setVisibility(View.VISIBLE);
            WebServiceHandler.getStatesLocal(mContext.getApplicationContext(), selected_country.getId(), mStateResponseListener);
        }
    }

    /**
     * Shows a filterable state list built from stateArray, when it is loaded. A pick clears the
     * city pick and list, resets the city label and fetches cities for the new state.
     */
    @SuppressLint("InlinedApi")
    protected void popupStateDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_spinner_view, null);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setView(view);
        final Dialog dialog = builder.create();
        if (!((Activity) mContext).isFinishing()) {
            dialog.show();
        }
        ((TextView) dialog.findViewById(R.id.displayText)).setText(R.string.select_your_state_province);
        if (stateArray != null) {
            mStateArrayAdapter = new ArrayAdapter<State>(
                    mContext, R.layout.simple_list_item,
                    stateArray);
        }
        final ListView listView = ((ListView) dialog.findViewById(R.id.dealslistView));
        EditText filter = (EditText) dialog.findViewById(R.id.cityET);
        filter.setHint(R.string.type_to_filter);
        filter.addTextChangedListener(mFilterStateTextWatcher);
        listView.setAdapter(mStateArrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                selected_state = (State) parent
                        .getItemAtPosition(position);
                textViewState.setText(selected_state.getName());
                dialog.dismiss();
                textViewCity.setText(R.string.select_city);
                selected_city = null;
                cityArray = null;
                pullCities();
            }
        });
    }

    /**
     * Called from the state response with the restored state and from the state dialog with a new
     * pick. selected_state must be non-null here.
     */
    protected void pullCities() {
        // The saved city becomes the selection before the list is fetched, when the state is the
        // saved one. A state id of -1 means no state is chosen, so no request is sent.
        if (selected_state.getId() == ETPreferenceManager.getState(mContext.getApplicationContext()).getId()) {
            selected_city = ETPreferenceManager.getCity(mContext.getApplicationContext());
        }
        if (selected_state.getId() != -1) {
            progressBar.setVisibility(View.VISIBLE);
            WebServiceHandler.getCities_unencrypted(mContext.getApplicationContext(), selected_country, selected_state,
                    "", mCityResponseListener);
        }
    }

    /**
     * Unlike the country and state dialogs, this one is kept in cityDialog and shown without
     * checking whether the activity is finishing. If the cities are not loaded yet, the list stays
     * empty until mCityResponseListener fills it.
     */
    @SuppressLint("InlinedApi")
    protected void popupCityDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_spinner_view, null);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setView(view);
        cityDialog = builder.create();
        cityDialog.show();
        ((TextView) cityDialog.findViewById(R.id.displayText)).setText(R.string.select_your_city);
        ListView listView = ((ListView) cityDialog.findViewById(R.id.dealslistView));
        EditText filter = (EditText) cityDialog.findViewById(R.id.cityET);
        filter.setHint(R.string.type_to_filter);
        filter.addTextChangedListener(mFilterCityTextWatcher);
        if (cityArray != null) {
            mCityArrayAdapter = new ArrayAdapter<City>(mContext,
                    R.layout.simple_list_item, cityArray);
            listView.setAdapter(mCityArrayAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                selected_city = (City) parent.getItemAtPosition(position);
                textViewCity.setText(selected_city.getName());
                cityDialog.dismiss();
            }
        });
    }

    /**
     * Used when a country has no states. It passes null as the state and clears the old list
     * first.
     */
    private void pullCitiesForCountry() {
        progressBar.setVisibility(View.VISIBLE);
        cityArray = null;
        WebServiceHandler.getCities_unencrypted(mContext.getApplicationContext(), selected_country, null,
                "", mCityResponseListener);
    }

    /**
     * Always reports the back press as handled, after onBackPress has decided whether to ask about
     * saving.
     */
    @Override
    public boolean onBackPressed() {
        onBackPress();
        return true;
    }

    /**
     * With unsaved edits it asks whether to save them. Yes validates the edits and saves with
     * isFromConfirm set to true, so the host changes fragment only after a successful save. If the
     * network or validation fails, the dialog closes and the user stays on this page. No leaves
     * without saving, and with no edits the fragment is left at once.
     */
    public void onBackPress() {
        if (isProfileChanged()) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Save Changes?")
                    .setMessage("Are you sure to save changes ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!Util.isNetworkAvailable(mContext)) {
                                Toast.makeText(mContext.getApplicationContext(),
                                        "Please enable your internet connection", Toast.LENGTH_SHORT).show();
                            } else {
                                if (isValidProfile()) {
                                    saveUserProfile(true);
                                } else {
                                    showToastShort("Please enter valid profile data");
                                }
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (changeFragmentListener != null) {
                                changeFragmentListener.changeFragment("");
                            }
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        } else {
            if (changeFragmentListener != null) {
                changeFragmentListener.changeFragment("");
            }
        }
    }

    /**
     * Builds a dialog on the UI thread that offers to email one order to an address. The address
     * is prefilled with the profile email.
     */
    public void displayEmailItemDialog(final ShoppingHistoryJSON shoppingHistoryJSON) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_email_this_order, null, false);
                LinearLayout linLayMain = (LinearLayout) view.findViewById(R.id.linLayMain);
                // Tapping outside the input hides the soft keyboard
                linLayMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        EditText emailEt = (EditText) view.findViewById(R.id.emailEt);
                        imm.hideSoftInputFromWindow(emailEt.getWindowToken(), 0);
                    }
                });


                builder
                        .setView(view)
                        .setPositiveButton("Email", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });


                final AlertDialog d = builder.create();
                // Replace the positive button handler so the dialog stays open on invalid input
                d.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // emailEt is the field assigned further down, after d.show(). By
                                // the time the button is tapped it refers to this dialog's input.
                                if (!Util.isValidEmail(emailEt.getText().toString().trim())) {
                                    showToastShort(getString(R.string.toast_empty_email));
                                } else {
                                    // Only the order id and the trimmed address are sent; the
                                    // dialog closes at once, without waiting for the response.
                                    sendEmail(emailEt.getText().toString().trim(), shoppingHistoryJSON.getOrderId());
                                    d.dismiss();
                                }
                            }
                        });

                    }
                });

                d.show();

                ImageView thumbnailIv = (ImageView) view.findViewById(R.id.thumbnailIv);
                TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                TextView shareTitleTextView = (TextView) view.findViewById(R.id.shareTitleTextView);
                TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
                emailEt = (EditText) view.findViewById(R.id.emailEt);
                // Prefilled with the profile's stored email, not with the current text of the
                // email field.
                emailEt.setText(profileVo.getEmail());

                titleTextView.setText(shoppingHistoryJSON.getOrderName());
                // The price label here uses a fixed "Rs" prefix, while shopping history rows use
                // the R.string.Rs resource.
                descriptionTextView.setText("Price: Rs " + shoppingHistoryJSON.getPrice());
            }
        });
    }

    /**
     * Sends the order to the given address and shows a toast for success or failure.
     */
    public void sendEmail(String email, long orderId) {
        WebServiceHandler.sendEmail(getActivity(), userVo, email, orderId, new WebServiceListener() {
            @Override
            public void onResult(String response) {
                showToastShort("Email has been sent.");
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                showToastShort("Something went wrong, Please try again later.");
            }
        });
    }


    /**
     * Email input of the most recently opened order dialog, read by that dialog's Email button.
     */
    protected EditText emailEt;

    /**
     * Compares each editable value with profileVo and copies every difference into it, so a true
     * result leaves profileVo ready to send. It changes profileVo even when the caller then
     * rejects the save. Name, email and gender are compared ignoring case, so an edit that only
     * changes case does not count. A location pick counts only when it is non-null and its id is
     * not -1. A null profileVo reports no change.
     */
    private boolean isProfileChanged() {
        boolean isChanged = false;
        if (profileVo != null) {
            if (!profileVo.getName().equalsIgnoreCase(editTextUserName.getText().toString().trim())) {
                profileVo.setName(editTextUserName.getText().toString().trim());
                isChanged = true;
            }

            if ((selected_country != null) && (selected_country.getId() != -1) && (selected_country.getId() != profileVo.getCountryId())) {

                profileVo.setCountryId(selected_country.getId());
                isChanged = true;
            }

            if ((selected_state != null) && (selected_state.getId() != -1) && (selected_state.getId() != profileVo.getStateId())) {

                profileVo.setStateId(selected_state.getId());
                isChanged = true;
            }

            if ((selected_city != null) && (selected_city.getId() != -1) && (selected_city.getId() != profileVo.getCityId())) {

                profileVo.setCityId(selected_city.getId());
                isChanged = true;
            }


            // The birth date is compared as the text setUpUserProfile shows ("DOB" for none), so
            // only the day counts and the time of day does not. On a difference the stored value
            // becomes newDateTimeMillies, which is set only by a valid pick in the date dialog.
            if (!(profileVo.getDob() == 0 ? "DOB" : sdfDob.format(new Date(profileVo.getDob()))).equalsIgnoreCase(textViewBirthDate.getText().toString())) {
                profileVo.setDob(newDateTimeMillies);
                isChanged = true;
            }

            // The trimmed email is compared and stored, which matches the trimming isValidProfile
            // uses when checking it.
            if (!profileVo.getEmail().equalsIgnoreCase(editTextEmail.getText().toString().trim())) {

                profileVo.setEmail(editTextEmail.getText().toString().trim());
                isChanged = true;
            }

            // Gender is compared as the label text, which setUpUserProfile fills from the profile
            // and the gender dialog replaces with one of its two items.
            if (!profileVo.getGender().equalsIgnoreCase(textViewGender.getText().toString())) {

                profileVo.setGender(textViewGender.getText().toString());
                isChanged = true;
            }
        }
        return isChanged;
    }
}
