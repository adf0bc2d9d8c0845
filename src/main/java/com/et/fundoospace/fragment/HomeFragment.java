/*
 * Drives the home screen: it shows categories and landing-page sections from local databases, then
 * refreshes them from the server when the last fetch is more than three hours old or the user taps
 * refresh. On view creation the cached data is drawn first, and checkForLocationUpdates then
 * decides whether to fetch. A fetch runs as a chain: fetchCategories, then
 * saveAllCategoriesDataIntoTheDatabase, then fetchLandingPageData, then
 * saveAllLandingPageDataIntoDatabase, then setLpTypesInLinLay. Location comes from the last known
 * fix, with a one-time settings prompt; when there is no fix and no saved city, a filterable city
 * dialog is shown. Static fields carry the clicked promo's merchant id into onActivityResult and
 * the current promo pager position into the auto-scroll timer.
 */
package com.et.fundoospace.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.FSApplication;
import com.et.fundoospace.R;
import com.et.fundoospace.activity.CategoryDetailsActivity;
import com.et.fundoospace.activity.FsHotListingActivity;
import com.et.fundoospace.activity.MailBoxActivity;
import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.activity.MerchantsPageActivity;
import com.et.fundoospace.activity.SearchActivity;
import com.et.fundoospace.adapter.CategoryPinsHlvAdapter;
import com.et.fundoospace.adapter.ItemsHlvAdapter;
import com.et.fundoospace.adapter.PromosPagerAdapter;
import com.et.fundoospace.cacheutils.AsyncTask;
import com.et.fundoospace.components.HorizontalListView;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.databases._CategoryJsonDB;
import com.et.fundoospace.databases._LandingPageTypeDB;
import com.et.fundoospace.databases._RecentlyViewedDB;
import com.et.fundoospace.entity.CategoryJSON;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.KeyValue;
import com.et.fundoospace.entity.LandingDataJSON;
import com.et.fundoospace.entity.LandingPageTypes;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.PromoHandler;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Uses mContext, progressBar and goToPageListener, which are not declared here and so come from
 * FSAbstractFragment. The Google API client callbacks below are present only to meet the builder's
 * listener arguments.
 */
public class HomeFragment extends FSAbstractFragment implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private LinearLayout linLayCategoryItems,linLayLpPromos;
	/**
	 * Filled on a worker thread by setCategoriesOnList; its indices match the positions in
	 * hlvCategoryPins, which the pin click handler relies on.
	 */
	private ArrayList<CategoryJSON> arrLstCategories;
	/**
	 * Written on worker threads by setLandingPageData and saveAllLandingPageDataIntoDatabase, and
	 * read in their onPostExecute.
	 */
	private ArrayList<LandingPageTypes> arrLpTypes;
	private _CategoryJsonDB catJsonDb;
	private _LandingPageTypeDB lpTypeDb;
	/**
	 * Null when no last known fix exists; this decides which overload of the categories and
	 * landing-page web calls is used.
	 */
	private FsLocation location;
	/**
	 * Built lazily on the first settings alert and disconnected in onDestroy.
	 */
	private GoogleApiClient mGoogleApiClient;
	private _RecentlyViewedDB recentlyViewedDB;
	/**
	 * Shown when a promo item is clicked and dismissed by either callback in
	 * fetchPromoDetailsFromServer.
	 */
	private ProgressDialog pDialog;
	// Selected things of user
	protected Country selected_country;
	protected State selected_state;
	/**
	 * An id of -1 means no city has been chosen yet, which triggers the city list fetch and the
	 * city dialog.
	 */
	private City selected_city;
	private AlertDialog cityDialog;
	/**
	 * Null until the first city response arrives; the filter watcher sends no query while it is
	 * null.
	 */
	private City[] cityArray;
	private ArrayAdapter<City> mCityArrayAdapter;
	private HorizontalListView hlvCategoryPins;
	private UserVO userVo;
	// Merchant id of the last clicked landing page item, reopened in onActivityResult.
	public static long merchantId=0;
	// To maintain the position of promotions viewpager.
	public static int currentPromoPos=0;
	/**
	 * Posts the promo auto-scroll runnable every 7000 ms; its callbacks are cleared whenever the
	 * pager is set up again and in onDestroy.
	 */
	private Handler promoPagerHandler;
	/**
	 * Action of the broadcast whose arrival refreshes the mailbox badge count.
	 */
	private static final String EVENT_RECEIVED = "com.et.fundoospace.EVENT_RECEIVED";
	/**
	 * Registered on mContext in onCreate and unregistered in onDestroy, so it lives for the whole
	 * fragment lifetime, not just while the fragment is resumed.
	 */
	private BroadcastReceiver mEventBroadcastReceiver =  new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			fetchNewEventsCount();
		}
	};
	// Email Count
	private int newEmailCount = 0;
	/**
	 * Static and replaced whole by setUpPromoPagersData; the auto-scroll runnable reads its size
	 * to know when to wrap back to the first page.
	 */
	public static volatile ArrayList<TypeJSON> arrLpPromos=new ArrayList<TypeJSON>();
	/**
	 * Handles two separate cases: a pending merchant from a promo click, and request code 1000,
	 * which is the location settings resolution started in showLocationSettingsAlert.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(merchantId!=0){
			Intent intent=new Intent(mContext,MerchantsPageActivity.class);
			// Builds a channel entry from merchantId alone so the merchant page can open without
			// the full item.
			intent.putExtra("TYPE_JSON",new TypeJSON(TypeJSON.TYPE_CHANNEL,merchantId,merchantId,"","","",""));
			startActivity(intent);
			((Activity)mContext).overridePendingTransition(0, R.anim.splash_fade_out);
			merchantId=0;
		}
		switch (requestCode) {
		case 1000:
			switch (resultCode) {
			case Activity.RESULT_OK:
				checkForLocationUpdates(false);
				break;
			case Activity.RESULT_CANCELED:
				// A cancelled settings dialog with no saved city (id -1) leaves nothing to locate
				// by, so the user must pick a city. Otherwise the saved city is enough and the
				// update check runs again.
				if (selected_city.getId() == -1)
					popupCityDialog();
				else
					checkForLocationUpdates(false);
				break;
			default:
				break;
			}
             // Without this break, control would fall through into the outer default, which does
             // nothing anyway.
             break;
		default:
			break;
		}
	}
	/**
	 * Needs mContext to be available here. The database helpers and preference reads use the
	 * application context so they do not hold on to the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		catJsonDb=new _CategoryJsonDB(mContext.getApplicationContext());
		lpTypeDb=new _LandingPageTypeDB(mContext.getApplicationContext());
		recentlyViewedDB=new _RecentlyViewedDB(mContext.getApplicationContext());
		userVo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
		// Getting country, state, city of user from preference manager
		selected_country = ETPreferenceManager.getCountry(mContext.getApplicationContext());
		selected_state = ETPreferenceManager.getState(mContext.getApplicationContext());
		selected_city = ETPreferenceManager.getCity(mContext.getApplicationContext());
		
		// Registering here, not in onResume, pairs this call with the unregister in onDestroy.
		mContext.registerReceiver(mEventBroadcastReceiver, new IntentFilter(EVENT_RECEIVED));
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the count on every resume so the badge is correct after returning from other
		// screens.
		fetchNewEventsCount();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return rootView;
	}
	/**
	 * Must run before any async callback touches progressBar, the section layouts or the category
	 * pins, because those fields are null until bound here.
	 */
	private void inItAllUiViews(View view){
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		linLayCategoryItems=(LinearLayout)view.findViewById(R.id.linLayCategoryItems);
		linLayLpPromos=(LinearLayout)view.findViewById(R.id.linLayLpPromos);
		hlvCategoryPins=(HorizontalListView)view.findViewById(R.id.hlvCategoryPins);
		hlvCategoryPins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				Intent intent=new Intent(mContext,CategoryDetailsActivity.class);
				// Opens the tapped category from arrLstCategories, the same list the pin adapter
				// was given.
				intent.putExtra("CATEGORY", arrLstCategories.get(position));
				startActivity(intent);
				((Activity)mContext).overridePendingTransition(0, R.anim.splash_fade_out);
			}
		});
	}
	
	/**
	 * Shows the first-run guide overlay until the user taps "Got it". Tapping the overlay itself
	 * only hides it and writes no flag, so the guide appears again next time.
	 */
	private void checkForGuidelines(View view){
		if(view!=null){
			final RelativeLayout relLayGuide=(RelativeLayout)view.findViewById(R.id.relLayGuide);
            if(!ETPreferenceManager.readBoolean(mContext, "IS_HOME_GUIDE_SHOWN")){
            	relLayGuide.setVisibility(View.VISIBLE);
            	relLayGuide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						relLayGuide.setVisibility(View.GONE);
					}
				});
            	((TextView)view.findViewById(R.id.textGotIt)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						relLayGuide.setVisibility(View.GONE);
						ETPreferenceManager.writeBoolean(mContext,"IS_HOME_GUIDE_SHOWN", true);
					}
				});
            }else{
            	relLayGuide.setVisibility(View.GONE);
            }
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views are bound first, and the cached database contents are drawn before any network
		// check, so the screen fills immediately.
		inItAllUiViews(view);
		// Starts loading the country-wide city list early so the city dialog has entries if it is
		// needed.
		if(selected_city.getId() == -1){
			/** Pulling cities for User's Country **/
		    pullCitiesForCountry();
		}

		setCategoriesOnList();
		setLandingPageData();
		// Runs with isRefresh false, so a network fetch happens only when the stored data is
		// stale.
		checkForLocationUpdates(false);
	}
	
	/**
	 * invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, which redraws the
	 * badge from newEmailCount. getActivity() must not be null here, so the fragment has to be
	 * attached.
	 */
	private void fetchNewEventsCount(){
		newEmailCount=FSApplication.getNewEventCount();
		getActivity().invalidateOptionsMenu();
	}
	
	/**
	 * With no fix, the settings alert is shown only once per process, guarded by the static
	 * Constants.IS_LOCATION_ALERT_SHOWN. After that, a missing fix with no city opens the city
	 * dialog. A found fix is saved to preferences.
	 */
	private void checkForLocationUpdates(boolean isRefresh){
		// If no location is known, ask for location settings or let the user pick a city
		location = Util.getLastKnownLoaction(true, mContext.getApplicationContext());
		if(location==null){
			if(!Constants.IS_LOCATION_ALERT_SHOWN)
				showLocationSettingsAlert();
			else
				if(selected_city.getId() == -1)
					popupCityDialog();
		}else{
			ETPreferenceManager.saveLocationLocally(mContext.getApplicationContext(), location);
		}
		// A menu refresh passes true and skips the age check.
		if(isRefresh)
			fetchAllData();
		else{
			// Example: if the last fetch was 2 hours ago, the age is 7,200,000 ms, which is not
			// above 10,800,000 ms (3 h). So no fetch happens and only the guide check runs.
			long lastSyncTime=ETPreferenceManager.readLong(mContext.getApplicationContext(),
					"LAST_LP_DATA_FETCHED_ON");
			// Refresh the landing page data after three hours
			if((System.currentTimeMillis()-lastSyncTime)>10800000L)
				fetchAllData();
			else
				checkForGuidelines(getView());
		}
	}
	
	/**
	 * Only the categories fetch is started here; the landing-page fetch is chained from its
	 * success handler.
	 */
	private void fetchAllData(){
		if (Util.isNetworkAvailable(mContext.getApplicationContext()))
			fetchCategories();
		else
			Toast.makeText(mContext.getApplicationContext(), "Please enable internet connection for latest data",
					Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The flag is set before anything else, so later calls in this process fall through to the
	 * city dialog instead of prompting again.
	 */
	private void showLocationSettingsAlert(){
		Constants.IS_LOCATION_ALERT_SHOWN = true;
		if(mGoogleApiClient==null){
			mGoogleApiClient = new GoogleApiClient.Builder(mContext.getApplicationContext())
											.addApi(LocationServices.API)
											.addConnectionCallbacks(this)
											.addOnConnectionFailedListener(this)
											.build();
		}
		mGoogleApiClient.connect();

		// This request only describes the accuracy needed for the settings check; no location
		// updates are requested with it.
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

		//this is the key ingredient
		builder.setAlwaysShow(true);
		PendingResult<LocationSettingsResult> result =
		        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
		    @Override
		    public void onResult(LocationSettingsResult result) {
		        final Status status = result.getStatus();
		        result.getLocationSettingsStates();
		        switch (status.getStatusCode()) {
		            case LocationSettingsStatusCodes.SUCCESS:
		                // All location settings are satisfied. The client can initialize location
		                // requests here.
		                break;
		            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
		                // Location settings are not satisfied. But could be fixed by showing the user
		                // a dialog.
		                try {
					        // Show the dialog by calling startResolutionForResult(),
					        // and check the result in onActivityResult().
					        status.startResolutionForResult(
					        		(MainActivity)mContext,
					                1000);
					    } catch (IntentSender.SendIntentException e) {
					        // Ignore the error.
					    }
		                break;
		            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
		                // Location settings are not satisfied. However, we have no way
		                // to fix the settings so we won't show the dialog.
		                break;
		        }
		    }
		});
	}
	
	 @Override
	 public void onConnected(Bundle bundle) {
		// Nothing To do
     }
	
	 @Override
	 public void onConnectionSuspended(int i) {
		// Nothing To do
     }
	
	 @Override
	 public void onConnectionFailed(ConnectionResult connectionResult) {
		// Nothing To do 
     }
	
	/**
	 * Shows the progress bar. It is hidden by the error handler, or after the database save on
	 * success. The coordinates are sent only when a fix exists.
	 */
	private void fetchCategories(){
		progressBar.setVisibility(View.VISIBLE);
		if(location != null)
		   WebServiceHandler.getCategories(mContext.getApplicationContext(),userVo, 
				                  selected_country.getId(),
				                  selected_state.getId(),
				                  selected_city.getId(),
				                  location.getLatitude(),
				                  location.getLongitude(),
				                  new WebServiceListener() {
					@Override
					public void onResult(String response) {
						saveAllCategoriesDataIntoTheDatabase(response);
					}
					@Override
					public void onError(int responseCode,String errorMessage) {
						progressBar.setVisibility(View.GONE);
						showToastShort("Unable to fetch data from server");
					}
		});
		else
			WebServiceHandler.getCategories(mContext.getApplicationContext(),userVo, 
	                selected_country.getId(),
	                selected_state.getId(),
	                selected_city.getId(),
	                new WebServiceListener() {
		              @Override
		              public void onResult(String response) {
		            	  saveAllCategoriesDataIntoTheDatabase(response);
		              }
		              @Override
		              public void onError(int responseCode,String errorMessage) {
			            progressBar.setVisibility(View.GONE);
			            showToastShort("Unable to fetch data from server");
		              }
            });
	}
	
	/**
	 * Parses and stores the categories on a worker thread, then redraws the pins and starts the
	 * landing-page fetch on the main thread. If the categories call fails, the landing-page fetch
	 * never starts.
	 */
	private void saveAllCategoriesDataIntoTheDatabase(String response){
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String...params) {
				ArrayList<CategoryJSON> arrLstTemp=new Gson().fromJson(params[0],
						new TypeToken<ArrayList<CategoryJSON>>(){}.getType());
				// Deleting before inserting leaves the table holding only the latest server
				// response.
				catJsonDb.deleteAllCategories();
				catJsonDb.insertAllCategories(arrLstTemp);
				return null;
			}			
		 @Override
			protected void onPostExecute(String result) {	
				super.onPostExecute(result);
				progressBar.setVisibility(View.GONE);   
				setCategoriesOnList();
				fetchLandingPageData();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,response);
	}
	
	/**
	 * Loads categories on a worker thread. A null result leaves the current adapter in place,
	 * while an empty list still gets a new adapter.
	 */
	private void setCategoriesOnList() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String...params) {
				arrLstCategories=catJsonDb.getAllCategories();
				return null;
			}	
			@Override
			protected void onPostExecute(String result) {	
				super.onPostExecute(result);   
				if(arrLstCategories!=null){
					setAdapterOnCategoriesList();
				}
			}
		}.execute();
	}
	
	private void setAdapterOnCategoriesList(){
		hlvCategoryPins.setAdapter(new CategoryPinsHlvAdapter(mContext,arrLstCategories));
	}
	
	/**
	 * Draws the cached landing sections; a null or empty table shows the no-data image instead.
	 */
	private void setLandingPageData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String...params) {
				arrLpTypes=lpTypeDb.getAllLandingPageTypes();
				return null;
			}	
			@Override
			protected void onPostExecute(String result) {	
				super.onPostExecute(result);
				if(arrLpTypes!=null && arrLpTypes.size()>0){
					setLpTypesInLinLay(arrLpTypes);
				}else{
					showNoDataFoundLayout();
				}
			}
		}.execute();
	}
	
	
	/**
	 * Shared by both getLandingPageData overloads, so success and failure are handled the same way
	 * whether or not a location was sent.
	 */
	WebServiceListener lpDataListener=new WebServiceListener() {
		@Override
		public void onResult(String response) {
			saveAllLandingPageDataIntoDatabase(response);
		} 
		@Override
		public void onError(int responseCode,String errorMessage) {
			progressBar.setVisibility(View.GONE);
			showNoDataFoundLayout();
		}
	};
	
	/**
	 * Called only from the categories save, so landing data always follows a successful categories
	 * refresh.
	 */
	private void fetchLandingPageData(){
		progressBar.setVisibility(View.VISIBLE);
		if(location != null)
			WebServiceHandler.getLandingPageData(mContext.getApplicationContext(),userVo,
					selected_country.getId(),
	                selected_state.getId(),
	                selected_city.getId(),
	                location.getLatitude(),
	                location.getLongitude(), 
	                lpDataListener);
		else
			WebServiceHandler.getLandingPageData(mContext.getApplicationContext(),userVo,
					                             selected_country.getId(),
					                             selected_state.getId(),
					                             selected_city.getId(), 
					                             lpDataListener);
	}
	
	/**
	 * Clears every section row and hides the promo area, leaving one placeholder image.
	 */
	private void showNoDataFoundLayout(){
		linLayCategoryItems.removeAllViews();
		linLayLpPromos.setVisibility(View.GONE);
		LayoutInflater inflater=(LayoutInflater)mContext.getApplicationContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageView imgNoDataFound=(ImageView)inflater.
				inflate(R.layout.image_view_no_data_found, null);
		imgNoDataFound.setImageResource(R.drawable.merchant_will_be_available_soon);
		linLayCategoryItems.addView(imgNoDataFound);
	}
	
	/**
	 * The fetch timestamp is written only here, after a successful parse and save. This is what
	 * the three-hour check in checkForLocationUpdates compares against.
	 */
	private void saveAllLandingPageDataIntoDatabase(String response) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String...params) {
				LandingDataJSON ldJson=
						new Gson().fromJson(params[0],LandingDataJSON.class);
				arrLpTypes=ldJson.getLandingTypeList();
				lpTypeDb.deleteAllLpTypes();
				lpTypeDb.insertAllLpTypes(arrLpTypes);
				return null;
			}	
			@Override
			protected void onPostExecute(String result) {	
				super.onPostExecute(result);
				progressBar.setVisibility(View.GONE);
				ETPreferenceManager.writeLong(mContext.getApplicationContext(),
						"LAST_LP_DATA_FETCHED_ON", System.currentTimeMillis());
				setLpTypesInLinLay(arrLpTypes);
				checkForGuidelines(getView());
			}
		}.execute(response);
	}
	
	/**
	 * Type 1 fills the fixed promo area in the root view, so its inflated catView is discarded.
	 * Types 2 and 3 append an inflated row, and other types are skipped. Example: types [1,2,3]
	 * give the promo pager plus two rows, in that order.
	 */
	private void setLpTypesInLinLay(ArrayList<LandingPageTypes> categoryList){
		LayoutInflater inflater=(LayoutInflater)mContext.getApplicationContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linLayCategoryItems.removeAllViews();
		for(int i=0;i<categoryList.size();i++){
			LandingPageTypes catItem=categoryList.get(i);
			View catView=inflater.inflate(R.layout.each_home_lv_item, null);
			ImageView imgCategoryIcon=(ImageView)catView.findViewById(R.id.imgCategoryIcon);
			switch (catItem.getType()) {
			case 1:
				// promotions
				setUpPromoPagersData(catItem);
				break;
			case 2:
				imgCategoryIcon.setImageResource(R.drawable.icon_fs_hot);
				// fs hot list
				setUpListDataAndAdd(catItem,catView,inflater);
				break;
			case 3:
				imgCategoryIcon.setImageResource(R.drawable.icon_fs_hot);
				setUpListDataAndAdd(catItem,catView,inflater);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Sets up the promo pager in the root layout and an auto-advance timer. With 3 promos the
	 * position goes 0 to 1 to 2, then back to 0, because the check is size-1 > pos. An empty or
	 * null list hides the promo area.
	 */
	private void setUpPromoPagersData(LandingPageTypes catItem){
		arrLpPromos=catItem.getTypeList();
		View view=getView();
		if(view!=null && arrLpPromos!=null && arrLpPromos.size()>0){
			linLayLpPromos.setVisibility(View.VISIBLE);
				((ImageView)view.findViewById(R.id.imgCategoryIcon))
				.setImageResource(R.drawable.icon_promotions);
				TextView textViewItemCategory=
						((TextView)view
						.findViewById(R.id.textViewItemCategory));
						textViewItemCategory.setText(catItem.getTypeName());
				ImageView imgViewAll=((ImageView)view.findViewById(R.id.imgViewAll));
				imgViewAll.setTag(new KeyValue(catItem.getType(), catItem.getTypeName()));
				imgViewAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						KeyValue keyValue=(KeyValue)view.getTag();
						Intent intent=new Intent(mContext,FsHotListingActivity.class);
						intent.putExtra("KEY_VALUE", keyValue);
						startActivity(intent);
						((Activity)mContext).overridePendingTransition(0, R.anim.splash_fade_out);
					}});
			// Declared final so the auto-scroll runnable can capture it.
			final ViewPager mPager = (ViewPager) view.findViewById(R.id.pager);
	    	final CirclePageIndicator mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
	    	mPager.setAdapter(new PromosPagerAdapter(getChildFragmentManager(), sharePromoListener));
	    	mIndicator.setViewPager(mPager);
	    	mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int pos) {
					// Keeping this in step with manual swipes makes the timer continue from the
					// page the user left.
					currentPromoPos = pos;
				}

			});
	    	mIndicator.setVisibility(View.GONE);
	    	// to make the promotionsviewpager automatically scrollable.
	    	currentPromoPos=0;
	    	// Clearing pending callbacks when the pager is rebuilt keeps only one timer running
	    	// after a reload.
	    	if(promoPagerHandler==null)
	    		promoPagerHandler = new Handler();
	    	else
	    		promoPagerHandler.removeCallbacksAndMessages(null);
	    	promoPagerHandler.postDelayed(new Runnable() {
			
	    		@Override
			    public void run() {
			    	try {
	    			if ((arrLpPromos.size() - 1) > currentPromoPos) {
	    				++currentPromoPos;
	    			} else {
	    				currentPromoPos = 0;
	    			}
	    			mPager.setCurrentItem(currentPromoPos);
	    			promoPagerHandler.postDelayed(this, 7000);
	    			}catch(IllegalStateException ex){
			    		ex.printStackTrace();
			    	}
	    			
	    		}
	    		
	    	}, 7000);
		}else
			linLayLpPromos.setVisibility(View.GONE);
	}
	
	/**
	 * Fills one landing row. The "view all" tag carries the type and name to the listing screen.
	 * Each item click is first recorded as recently viewed on the main thread.
	 */
	private void setUpListDataAndAdd(LandingPageTypes catItem,View catView,LayoutInflater inflater){
		TextView textViewItemCategory=((TextView)catView.findViewById(R.id.textViewItemCategory));
		textViewItemCategory.setText(catItem.getTypeName());
		ImageView imgViewAll=((ImageView)catView.findViewById(R.id.imgViewAll));
		imgViewAll.setTag(new KeyValue(catItem.getType(), catItem.getTypeName()));
		imgViewAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyValue keyValue=(KeyValue)view.getTag();
				Intent intent=new Intent(mContext,FsHotListingActivity.class);
				intent.putExtra("KEY_VALUE", keyValue);
				startActivity(intent);
				((Activity)mContext).overridePendingTransition(0, R.anim.splash_fade_out);
			}});
		HorizontalListView hlvShopItems=(HorizontalListView)catView.findViewById(R.id.hlvShopItems);
		hlvShopItems.setAdapter(new ItemsHlvAdapter(mContext,catItem,inflater,sharePromoListener));
		hlvShopItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
				TypeJSON item = (TypeJSON) parent.getItemAtPosition(i);
				recentlyViewedDB.insertIntoRecentlyViewed(item);
				switch (item.getType()) {
					// Channel items open the merchant page directly with the clicked item.
					case TypeJSON.TYPE_CHANNEL:
						// Merchant
						Intent intent=new Intent(mContext,MerchantsPageActivity.class);
						intent.putExtra("TYPE_JSON", item);
						startActivity(intent);
						((Activity)mContext).overridePendingTransition(0, R.anim.splash_fade_out);
						break;

					case TypeJSON.TYPE_PROMO:
						// Promotion
						merchantId=item.getMerchantId();
						pDialog = ProgressDialog.show(mContext, "Fetching Promo", "Please Wait...", true);
						fetchPromoDetailsFromServer(item.getId());
						break;
					default:
						break;
				}
			}
		});
		// Rows are appended in list order, so the server's order is the display order.
		linLayCategoryItems.addView(catView);
	}
	
	/**
	 * Both callbacks dismiss the progress dialog; the successful response is passed to
	 * PromoHandler.
	 */
	private void fetchPromoDetailsFromServer(long advId) {
		WebServiceHandler.getPromoDetails(mContext.getApplicationContext(), userVo, selected_city.getId(), advId, new WebServiceListener() {
			@Override
			public void onResult(String response) {

				if (pDialog != null)
					pDialog.dismiss();
				PromoHandler.handleAdvResponse(mContext, response);
			}

			@Override
			public void onError(int responseCode, String errorMessage) {
				if (pDialog != null)
					pDialog.dismiss();
				Toast.makeText(mContext.getApplicationContext(),
						"Error occurred while fetching promo.", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	/**
	 * Keeps the toolbar icon and the launcher shortcut badge in step with newEmailCount; a count
	 * of 0 restores the plain icon and removes the launcher badge.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_home, menu);
		MenuItem item=menu.findItem(R.id.menu_mailbox);
		if(newEmailCount>0){
			item.setIcon(Util.buildBadgeActionDrawable(
					mContext.getApplicationContext(), newEmailCount,R.drawable.ic_action_mailbox));
			ShortcutBadger.applyCount(mContext.getApplicationContext(), newEmailCount);
		}else{
			item.setIcon(R.drawable.ic_action_mailbox);
			ShortcutBadger.removeCount(mContext.getApplicationContext());
		}
		
	}
	
	@Override
	public boolean onBackPressed() {
		
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			startActivity(new Intent(mContext,SearchActivity.class));
			((Activity)mContext).overridePendingTransition(0, R.anim.splash_fade_out);
			break;
		case R.id.menu_refresh:
			// A visible progress bar means a load is running, so a second refresh is refused. The
			// new-events check below runs either way.
			if(progressBar.getVisibility()==View.GONE)
			   checkForLocationUpdates(true);
			else
				Toast.makeText(mContext.getApplicationContext(), "Please wait, already loading...",
						Toast.LENGTH_SHORT).show();
			// updating the new event count on every refresh click
			Util.checkForNewEvents(mContext);
				break;
		case R.id.menu_mailbox:
			startActivity(new Intent(mContext,MailBoxActivity.class));
			((Activity)mContext).overridePendingTransition(0, R.anim.splash_fade_out);
			break;
		case R.id.menu_deals:
			// Switches pages through the shared listener instead of starting an activity.
			goToPageListener.onPageSelected(Page.DEALS);
			break;
		case R.id.menu_my_profile:
			goToPageListener.onPageSelected(Page.PROFILE);
			break;
		default:
			break;	
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The list is filled at once if cityArray has already loaded; otherwise it stays empty until
	 * mCityResponseListener sets an adapter on this dialog.
	 */
	@SuppressLint("InlinedApi")
	protected void popupCityDialog() {
		LayoutInflater inflater=(LayoutInflater)mContext.getApplicationContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.custom_spinner_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
				android.R.style.Theme_DeviceDefault_Light_Dialog));
		builder.setView(view);
		cityDialog=builder.create();
		cityDialog.show();
		((TextView)cityDialog.findViewById(R.id.displayText)).setText(R.string.select_your_city);
		ListView listView=(ListView)cityDialog.findViewById(R.id.dealslistView);
		EditText filter=(EditText)cityDialog.findViewById(R.id.cityET);
		filter.setHint(R.string.type_to_filter);
		filter.addTextChangedListener(mFilterCityTextWatcher);
		if(cityArray!=null){
			mCityArrayAdapter=new ArrayAdapter<City>(mContext,
					R.layout.simple_list_item,cityArray);
			listView.setAdapter(mCityArrayAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
				selected_city=(City)parent.getItemAtPosition(i);
				// The chosen city is saved before fetchAllData, so the fetch uses the new city id.
				ETPreferenceManager.saveCurrentCity(mContext.getApplicationContext(),selected_city); // Save Data to SharedPreferences
				cityDialog.dismiss();
				fetchAllData();
			}
		});
	}
	
	@SuppressLint("DefaultLocale")
	private TextWatcher mFilterCityTextWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			if(null != cityArray && s.length()>0){
				WebServiceHandler.getCities_unencrypted(mContext.getApplicationContext(),
                         selected_country,selected_state,
                         s.toString(),
					     mCityResponseListener);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable editable) {
		}
	};
	
	/**
	 * Replaces cityArray with each response and, if the dialog exists, swaps its list adapter.
	 * Responses arrive in the order the server answers, so a slower earlier search can overwrite a
	 * later one.
	 */
	private WebServiceListener mCityResponseListener=new WebServiceListener() {
		@Override
		public void onResult(String response) {
			// Parsing the Response from API using Gson and storing it as City[].
			cityArray=new Gson().fromJson(response, City[].class);
            progressBar.setVisibility(View.GONE);
			if (cityArray != null && cityDialog != null) {
				ListView list=(ListView)cityDialog.findViewById(R.id.dealslistView);
				mCityArrayAdapter = new ArrayAdapter<City>(mContext
					, R.layout.simple_list_item, cityArray);
			list.setAdapter(mCityArrayAdapter);
		    }
		}
		@Override
		public void onError(int responseCode,String errorMessage) {
			progressBar.setVisibility(View.GONE);
			// A no-record response is silent, since a filter with no matches is expected.
			if(responseCode!= ResponseServer.NO_RECORD){
			   Toast.makeText(mContext, getString(R.string.error_city_fetch), Toast.LENGTH_SHORT).show();
		    }
		}
	};
	
	/**
	 * A null state and an empty query ask for the whole country's cities. cityArray is cleared so
	 * the filter watcher waits for this response.
	 */
	private void pullCitiesForCountry(){
		progressBar.setVisibility(View.VISIBLE);
		cityArray=null;
		WebServiceHandler.getCities_unencrypted(mContext.getApplicationContext(),
				            selected_country,null,"", mCityResponseListener);
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		if(mEventBroadcastReceiver!=null)
			mContext.unregisterReceiver(mEventBroadcastReceiver);
		if(promoPagerHandler!=null){
			// Removing pending callbacks stops the auto-scroll runnable from touching the pager
			// after the fragment is gone.
			promoPagerHandler.removeCallbacksAndMessages(null);
			promoPagerHandler=null;
		}
		if(mGoogleApiClient!=null)
			mGoogleApiClient.disconnect();
		super.onDestroy();
	}
	
}
