/*
 * Shows one of three lists, chosen by the key of the KeyValue extra: shopping history and
 * favourites come from the web service and are parsed with Gson, while recently viewed items are
 * read from a local database on a background task. Tapping a recently viewed or favourite row
 * turns it into a TypeJSON. A channel opens the merchant page directly, and a promo has its
 * details fetched behind a progress dialog. The tapped item's merchant id is kept in a field so
 * that a later activity result can open that merchant's page once and then clear it.
 */
package com.et.fundoospace.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.MyFavouritesLvAdapter;
import com.et.fundoospace.adapter.RecentlyViewedLvAdapter;
import com.et.fundoospace.adapter.ShoppingHistoryLvAdapter;
import com.et.fundoospace.cacheutils.AsyncTask;
import com.et.fundoospace.databases._RecentlyViewedDB;
import com.et.fundoospace.entity.FavouriteJSON;
import com.et.fundoospace.entity.KeyValue;
import com.et.fundoospace.entity.ShoppingHistoryJSON;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.SharePromoListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.PromoHandler;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ProfileMoreListingActivity extends BaseActivity implements SharePromoListener {

	private UserVO userVo;
	private ProgressBar progressBar;
	private ListView listView;
	private KeyValue keyValue;

	/**
	 * Row cap passed to all three list fetches, both the web calls and the database query.
	 */
	private static int DATA_LIMIT = 100;
	/**
	 * Merchant id of the last tapped item, where 0 means none is pending; onActivityResult acts on
	 * it only while it is non-zero and then resets it to 0.
	 */
	private long merchantId = 0L;

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_listing);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// Without this extra the activity has no way to choose a list, so it shows a toast and
		// finishes instead of loading anything.
		keyValue = getIntent().getParcelableExtra("KEY_VALUE");
		if (keyValue != null) {
			// Views are bound first because every fetch writes to progressBar and listView.
			inItAllUiViews();
			setTitle(keyValue.getValue());
			// userVo must be loaded before the fetch is started, since both web requests pass it.
			inItRequiredPrefs();
			checkRequiredDataAndMakeACall();
		} else {
			Toast.makeText(mContext, "Invalid type found", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void checkRequiredDataAndMakeACall() {
		// Keys 1, 2 and 3 pick shopping history, recently viewed and favourites; any other key
		// starts no fetch and leaves the list empty.
		switch (keyValue.getKey()) {
			case 1:
				fetchAllShoppingHistoryAndSetData();
				break;

			case 2:
				fetchAllRecentlyViewedAndSetData();
				break;

			case 3:
				fetchAllMyFavouritesAndSetData();
				break;
		}
	}

	private void inItRequiredPrefs() {
		userVo = ETPreferenceManager.getUserVO(mContext);
	}

	private void inItAllUiViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.listViewBusinessChannels);

		// Starts as a do-nothing tap handler; the recently viewed and favourites loaders replace
		// it once their adapters are set, so shopping history rows keep this one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	private void fetchAllShoppingHistoryAndSetData() {
		progressBar.setVisibility(View.VISIBLE);
		WebServiceHandler.getShoppingHistory(mContext.getApplicationContext(), userVo, 1, DATA_LIMIT, new WebServiceListener() {
			@Override
			public void onResult(String response) {
				try {
					// Gson reads the response as a JSON array of entries; a parse failure lands in
					// the catch, and the bar is hidden after it either way, so the spinner never
					// stays up after a result.
					ArrayList<ShoppingHistoryJSON> arrLstShopHis = new Gson().fromJson(response, new TypeToken<ArrayList<ShoppingHistoryJSON>>() {}.getType());
					if (arrLstShopHis != null) {
						listView.setAdapter(new ShoppingHistoryLvAdapter(mContext, arrLstShopHis));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(int responseCode, String errorMessage) {
				showToastShort("Error occurred while fetching data.");
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private void fetchAllRecentlyViewedAndSetData() {
		new AsyncTask<String, String, ArrayList<TypeJSON>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected ArrayList<TypeJSON> doInBackground(String... params) {
				// Runs off the main thread; the list it returns is handed to onPostExecute, which
				// is where the views are touched.
				return new _RecentlyViewedDB(mContext).getAllRecentlyViewed(DATA_LIMIT);
			}

			@Override
			protected void onPostExecute(ArrayList<TypeJSON> arrLstRecentlyViewed) {
				super.onPostExecute(arrLstRecentlyViewed);
				listView.setAdapter(new RecentlyViewedLvAdapter(mContext, arrLstRecentlyViewed));
				progressBar.setVisibility(View.GONE);

				// Each row of this adapter holds a TypeJSON, so the tapped item goes straight to
				// the shared channel-or-promo routing.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TypeJSON item = (TypeJSON) parent.getAdapter().getItem(position);
						openPromoOrChannelFromType(item);
					}
				});
			}
		}.execute();
	}

	private void openPromoOrChannelFromType(TypeJSON item) {
		// Stored for both types, so onActivityResult can later open this merchant; for example,
		// tapping a promo from merchant 42 leaves merchantId at 42 until a result arrives.
		merchantId = item.getMerchantId();
		// Types other than channel and promo do nothing beyond storing merchantId.
		switch (item.getType()) {
			// channel
			case TypeJSON.TYPE_CHANNEL:
				Intent intent = new Intent(mContext, MerchantsPageActivity.class);
				intent.putExtra("TYPE_JSON", item);
				startActivity(intent);
				((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
				break;

			// promo
			case TypeJSON.TYPE_PROMO:
				// The modal dialog is kept in pDialog so that either callback of
				// fetchPromoDetailsFromServer can dismiss it.
				pDialog = ProgressDialog.show(mContext, "Fetching Data",
						"Please Wait...", true);
				fetchPromoDetailsFromServer(item.getId());
				break;
		}
	}

	private void fetchPromoDetailsFromServer(long id) {
		// Passes -1L alongside the promo id, and the raw response is handed unparsed to
		// PromoHandler to decide what to show.
		WebServiceHandler.getPromoDetails(mContext.getApplicationContext(), userVo, -1L, id, new WebServiceListener() {
			@Override
			public void onResult(String response) {
				if (pDialog != null) {
					pDialog.dismiss();
				}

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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Any result delivered while a merchant id is pending opens that merchant's page with a
		// channel TypeJSON built from the id alone, with the text fields empty, then clears the id
		// so this fires only once.
		if (merchantId != 0L) {
			Intent intent = new Intent(mContext, MerchantsPageActivity.class);
			intent.putExtra("TYPE_JSON", new TypeJSON(TypeJSON.TYPE_CHANNEL, merchantId, merchantId, "", "", "", ""));
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(0, R.anim.splash_fade_out);
			merchantId = 0L;
		}
	}

	private void fetchAllMyFavouritesAndSetData() {
		progressBar.setVisibility(View.VISIBLE);
		WebServiceHandler.getFavourites(mContext.getApplicationContext(), userVo, 1, DATA_LIMIT, new WebServiceListener() {
			@Override
			public void onResult(String response) {
				try {
					// Each favourite is wrapped as a TypeJSON on tap, so it follows the same
					// routing as recently viewed rows; any exception while parsing or wiring the
					// list is caught, and the bar is still hidden below.
					ArrayList<FavouriteJSON> arrLstFav = new Gson().fromJson(response, new TypeToken<ArrayList<FavouriteJSON>>() {}.getType());

					listView.setAdapter(new MyFavouritesLvAdapter(mContext, arrLstFav));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							FavouriteJSON shi = (FavouriteJSON) parent.getAdapter().getItem(position);
							TypeJSON typeJSON = new TypeJSON(shi);
							openPromoOrChannelFromType(typeJSON);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(int responseCode, String errorMessage) {
				showToastShort("Error occurred while fetching data.");
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home goes back, then still falls through to the superclass handler, whose return
			// value is the one used.
			case android.R.id.home:
				onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPromoShare(Object object) {
		displayShareItemDialog(object);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
