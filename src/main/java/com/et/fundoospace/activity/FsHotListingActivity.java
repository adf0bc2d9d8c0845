/*
 * Lists promotions, new channels or hot items for the user's saved place, chosen by the KeyValue
 * in the intent, whose value also serves as the title and as the label in messages. onCreate needs
 * that KeyValue. With it, the views are bound, the user, country, state, city and saved
 * coordinates are read from preferences, and the matching web call runs; its result becomes a
 * fresh FsHotLvAdapter. Tapping a row records it as recently viewed, then opens the merchant page
 * or fetches promotion details. In the promotion case the merchant id is kept until
 * onActivityResult opens that merchant. The refresh item reruns the same call.
 */
package com.et.fundoospace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.FsHotLvAdapter;
import com.et.fundoospace.databases._RecentlyViewedDB;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.KeyValue;
import com.et.fundoospace.entity.LandingPageTypes;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.SharePromoListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.PromoHandler;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Fs Hot Listing activity
 */
public class FsHotListingActivity extends BaseActivity implements SharePromoListener {

  // UI Components
  private ProgressBar progressBar;
  /**
   * Bound to listViewBusinessChannels in the shared activity_channel_listing layout; it has no
   * adapter until a non-empty response arrives.
   */
  private ListView listView;

  // variables
  private KeyValue keyValue;
  /**
   * Merchant of the last tapped promotion row; zero means none is waiting for onActivityResult.
   */
  private long merchantId;
  private UserVO userVo;
  /**
   * Stay at 0.0 when no saved location exists, and those zeros are then sent with every list call.
   */
  private double latitude = 0.0, longitude = 0.0;
  /**
   * Passed unchanged as the limit argument of all three list calls.
   */
  private static int DATA_LIMIT = -1;

  // Instances
  private _RecentlyViewedDB recentlyViewedDB;
  protected Country selected_country;
  protected State selected_state;
  private City selected_city;

  //----------------------------------------------------------------------------------
  // OnCreate
  //----------------------------------------------------------------------------------
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reuses the channel listing layout, so the same progressBar and list ids are looked up here.
    setContentView(R.layout.activity_channel_listing);

    // set toolbar as action bar & set up the title bar.
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    // init the recently viewed db before any operation on it
    recentlyViewedDB = new _RecentlyViewedDB(mContext);
    // Set up title bar
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }


    // get the main data passed in the intent
    keyValue = getIntent().getParcelableExtra("KEY_VALUE");

    // check for the nullability and sets all the
    // views and settings
    if (keyValue != null) {
      // sets up all the UI views
      inItAllUiViews();
      // set the title on the action bar
      setTitle(keyValue.getValue());
      // sets up all the required parameters
      // like lat longs requires for the WS calls
      inItRequiredPrefs();
      // finally checks KEY and makes the equivalent call
      checkRequiredDataAndMakeACall();
    } else {
      // show error
      Toast.makeText(mContext, "Invalid type found", Toast.LENGTH_SHORT).show();
      // Without a KeyValue the screen closes right after the toast, and none of the views or
      // preferences are set up.
      finish();
    }
  }

  /**
   * An unknown key makes no call, so the list stays empty and the spinner stays hidden. The calls
   * need the views and preferences, which onCreate sets up before this runs.
   */
  private void checkRequiredDataAndMakeACall() {
    // check for the KEY and execute the equivalent call
    switch (keyValue.getKey()) {
      case LandingPageTypes.TYPE_PROMOTIONS:
        fetchAllPromotionsAndSetData();
        break;
      case LandingPageTypes.TYPE_NEW_CHANNELS:
        fetchAllChannelsAndSetData();
        break;
      case LandingPageTypes.TYPE_FS_HOT:
        fetchAllFsHotAndSetData();
        break;
    }
  }

  private void inItRequiredPrefs() {
    // Read once in onCreate. Refresh reuses these values, so a change to the saved place only
    // shows after the screen is reopened.
    userVo = ETPreferenceManager.getUserVO(mContext);
    selected_country = ETPreferenceManager.getCountry(mContext);
    selected_state = ETPreferenceManager.getState(mContext);
    selected_city = ETPreferenceManager.getCity(mContext);
    FsLocation savedLoc = ETPreferenceManager.getSavedLocation(mContext);
    if (savedLoc != null) {
      latitude = savedLoc.getLatitude();
      longitude = savedLoc.getLongitude();
    }
  }

  private void inItAllUiViews() {
    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    listView = (ListView) findViewById(R.id.listViewBusinessChannels);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Every tapped row is stored in the recently viewed database before the type switch, so a
        // row whose type matches neither case is recorded but opens nothing.
        TypeJSON typeJSON = (TypeJSON) adapterView.getItemAtPosition(i);

        // insert into recently viewed db
        // this db will store the respective values
        // for later uses.
        recentlyViewedDB.insertIntoRecentlyViewed(typeJSON);

        // open the item according to its type: 1 merchant, 2 promotion
        switch (typeJSON.getType()) {
          case TypeJSON.TYPE_CHANNEL:
            final Intent intent = new Intent(FsHotListingActivity.this, MerchantsPageActivity.class);
            // The whole item is passed under TYPE_JSON for the merchant page.
            intent.putExtra("TYPE_JSON", typeJSON);
            startActivity(intent);
            overridePendingTransition(0, R.anim.splash_fade_out);
            break;

          case TypeJSON.TYPE_PROMO:
            // Keeping the merchant id lets onActivityResult open this merchant once the promotion
            // flow returns a result.
            merchantId = typeJSON.getMerchantId();
            // The progress dialog covers the wait; both callbacks of the details call dismiss it.
            showProgress("Fetching Data\nPlease Wait...", false);
            fetchPromoDetailsFromServer(typeJSON.getId());
            break;
        }
      }
    });
  }

  private void fetchPromoDetailsFromServer(long promoId) {
    // Needs selected_city from inItRequiredPrefs; the promotion is requested by its id together
    // with that city's id. The response is handed whole to PromoHandler.
    WebServiceHandler.getPromoDetails(mContext, userVo, selected_city.getId(), promoId, new WebServiceListener() {
        @Override
        public void onResult(String response) {
          dismissProgress();
          PromoHandler.handleAdvResponse(FsHotListingActivity.this, response);
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
          dismissProgress();
          // The message uses the KeyValue label, so it names the list type rather than the single
          // promotion.
          showToastShort("Error occurred while fetching " + keyValue.getValue() + " details");
        }
      });
  }

  //----------------------------------------------------------------------------------
  // WEBSERVICE CALL
  //----------------------------------------------------------------------------------

  private void fetchAllPromotionsAndSetData() {
    // The spinner shown here is hidden in both callbacks, on result and on error.
    progressBar.setVisibility(View.VISIBLE);
    // All three list calls send the same place ids, coordinates and limit, and share the same
    // result and error handling; only the WebServiceHandler method differs.
    WebServiceHandler.getPromotions(mContext,
                                    userVo,
                                    selected_country.getId(),
                                    selected_state.getId(),
                                    selected_city.getId(),
                                    latitude,
                                    longitude,
                                    DATA_LIMIT,
                                    new WebServiceListener() {
                                      @Override
                                      public void onResult(String response) {
                                        progressBar.setVisibility(View.GONE);
                                        checkAndSetResponseOnList(response);
                                      }

                                      @Override
                                      public void onError(int responseCode, String errorMessage) {
                                        progressBar.setVisibility(View.GONE);
                                        showToastShort("Error occurred while fetching " + keyValue.getValue());
                                      }
                                    });
  }

  private void fetchAllChannelsAndSetData() {
    progressBar.setVisibility(View.VISIBLE);
    // Same arguments and callbacks as the promotions call, for the new channels list.
    WebServiceHandler.getNewChannels(mContext,
                                     userVo,
                                     selected_country.getId(),
                                     selected_state.getId(),
                                     selected_city.getId(),
                                     latitude,
                                     longitude,
                                     DATA_LIMIT,
                                     new WebServiceListener() {
                                       @Override
                                       public void onResult(String response) {
                                         progressBar.setVisibility(View.GONE);
                                         checkAndSetResponseOnList(response);
                                       }

                                       @Override
                                       public void onError(int responseCode, String errorMessage) {
                                         progressBar.setVisibility(View.GONE);
                                         showToastShort("Error occurred while fetching " + keyValue.getValue());
                                       }
                                     });
  }

  /**
   * Fs Hot call
   */
  private void fetchAllFsHotAndSetData() {
    progressBar.setVisibility(View.VISIBLE);
    // Same arguments and callbacks as the other two list calls, for the hot items list.
    WebServiceHandler.getFsHot(mContext,
                               userVo,
                               selected_country.getId(),
                               selected_state.getId(),
                               selected_city.getId(),
                               latitude,
                               longitude,
                               DATA_LIMIT,
                               new WebServiceListener() {
                                 @Override
                                 public void onResult(String response) {
                                   progressBar.setVisibility(View.GONE);
                                   checkAndSetResponseOnList(response);
                                 }

                                 @Override
                                 public void onError(int responseCode, String errorMessage) {
                                   progressBar.setVisibility(View.GONE);
                                   showToastShort("Error occurred while fetching " + keyValue.getValue());
                                 }
                               });
  }

  /**
   * A null response, a body Gson parses to null, and an empty list each give the same no-data
   * toast and leave the current adapter in place. For example, a refresh that returns an empty
   * array keeps the old rows. A non-empty list gets a new adapter, replacing any earlier one.
   */
  private void checkAndSetResponseOnList(String response) {
    // check if response is != null then work on that data
    // parse the data and check for the actual data
    if (response != null) {
      ArrayList<TypeJSON> arrLstData = new Gson().fromJson(response, new TypeToken<ArrayList<TypeJSON>>() {
      }.getType());
      if (arrLstData != null) { // check if list is != null, then work on that data
        if (arrLstData.size() > 0) { // check if list contains at least one instance, then do proceed
          // This activity is passed both as context and as the SharePromoListener, whose
          // onPromoShare forwards to displayShareItemDialog.
          listView.setAdapter(new FsHotLvAdapter(this, arrLstData, this));
        } else showToastShort("No data found for "+keyValue.getValue());
      } else showToastShort("No data found for "+keyValue.getValue());
    } else showToastShort("No data found for "+keyValue.getValue());
  }

  //----------------------------------------------------------------------------------
  // Options Menu Callbacks
  //----------------------------------------------------------------------------------

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // handle item selection

    switch (item.getItemId()) {
      /************************** Back Button **************************/
      // respond to the action bar's Up/Home button
      case android.R.id.home:
        onBackPressed();
        break;

      case R.id.menu_refresh:
        // Refresh repeats the call for the same key with the preferences read at creation.
        checkRequiredDataAndMakeACall();
        break;
    }
    // Both handled items also reach the superclass, whose return value is passed on.
    return super.onOptionsItemSelected(item);
  }

  //---------------------------------------------------------------------
  //		Search View
  //---------------------------------------------------------------------
  private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
    @Override
    public boolean onQueryTextSubmit(String s) {
      return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
      // The adapter is absent until the first non-empty response, so filtering is skipped until
      // then. Any exception from filtering is printed instead of ending the screen.
      try {
        if (query != null) {
          if (listView.getAdapter() != null) {
            ((FsHotLvAdapter) listView.getAdapter()).getFilter().filter(query);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Returning false keeps the SearchView's default handling.
      return false;
    }
  };

  //---------------------------------------------------------------------
  //		Options Menu Overridden Methods
  //---------------------------------------------------------------------
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_fs_hot, menu);

    final MenuItem menuSearchItem = menu.findItem(R.id.menu_search);
    // The search item is forced visible, and its SearchView hint reads the search_for string
    // followed by Items.
    menuSearchItem.setVisible(true);

    SearchView searchView = (SearchView) menuSearchItem.getActionView();
    searchView.setQueryHint(getString(R.string.search_for) + " " + "Items");

    // The text field is found through AppCompat's search_src_text id so its hint can be
    // recoloured.
    EditText searchEditText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
    searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
    searchView.setOnQueryTextListener(onQuerySearchView);
    return super.onCreateOptionsMenu(menu);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // merchantId is nonzero only after a type 2 item has been tapped. The result that follows opens
    // that merchant's page once.
    if (merchantId != 0) {
      Intent intent = new Intent(FsHotListingActivity.this, MerchantsPageActivity.class);
      // The merchant page gets a channel-type item built only from merchantId, which fills both id
      // arguments; the remaining fields carry no text.
      intent.putExtra("TYPE_JSON",
                      new TypeJSON(TypeJSON.TYPE_CHANNEL,
                                   merchantId,
                                   merchantId,
                                   "",
                                   "",
                                   "",
                                   ""));
      startActivity(intent);
      overridePendingTransition(0, R.anim.splash_fade_out);
      // Reset so that a later result, without a new promotion tap, opens nothing.
      merchantId = 0;
    }
  }

  /**
   * The object from the share callback is passed on to the dialog exactly as received.
   */
  @Override public void onPromoShare(Object object) {
    displayShareItemDialog(object);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }
}
