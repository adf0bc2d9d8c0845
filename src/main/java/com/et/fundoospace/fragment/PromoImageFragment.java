/*
 * Shows one promotion or merchant tile from HomeFragment.arrLpPromos, picked by the stored
 * position mContent, with its thumbnail and name. Tapping the image records the item as recently
 * viewed and then either opens the merchant page or fetches the promotion and hands the response
 * to PromoHandler. Tapping the share icon fetches the promotion or merchant details, parses them
 * with Gson and passes the result to the registered SharePromoListener. Each fetch shows the
 * shared pDialog first, and every server callback dismisses it. The position survives recreation
 * only through onSaveInstanceState and onCreate.
 */
package com.et.fundoospace.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.MerchantsPageActivity;
import com.et.fundoospace.databases._RecentlyViewedDB;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.Channel;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.SharePromoListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.PromoHandler;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

public final class PromoImageFragment extends Fragment {
	/**
	 * Position of this tile in HomeFragment.arrLpPromos; it defaults to 0 when neither newInstance
	 * nor saved state sets it.
	 */
	private Integer mContent = 0;
	/**
	 * Bundle key under which mContent is saved and restored.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private Context mContext;
	/**
	 * Shared by both click handlers and all fetch callbacks: each tap reassigns it just before a
	 * request, and each callback dismisses it when it is non-null.
	 */
	private ProgressDialog pDialog;

	/**
	 * Receives the parsed Adv or Channel when sharing; while it is unset, a completed share fetch
	 * only shows a retry toast.
	 */
	private SharePromoListener sharePromoListener;

	public void setSharePromoListener(SharePromoListener sharePromoListener) {
		this.sharePromoListener = sharePromoListener;
	}

	/**
	 * The position is written straight to the field rather than into arguments, so after
	 * recreation it comes back only from the saved Bundle read in onCreate.
	 */
	public static PromoImageFragment newInstance(Integer content) {
		PromoImageFragment fragment = new PromoImageFragment();
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the click handlers and server callbacks, which use it for dialogs, toasts and
		// starting activities, and which cast it to Activity for transitions.
		mContext = getActivity();
		// A recreated fragment that was showing position 3 gets 3 back here; a fresh one keeps the
		// value set by newInstance.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so the container passed in is not used.
		View view = inflater.inflate(R.layout.each_promo_item_hlv_item, null,
				false);

		ImageView imageViewItem = (ImageView) view
				.findViewById(R.id.imageViewItem);
		ImageView imgShare = (ImageView) view.findViewById(R.id.imgShare);
		TextView textViewItemName = (TextView) view
				.findViewById(R.id.textViewItemName);

		// mContent must be a valid position in the shared list when the view is built.
		final TypeJSON item = HomeFragment.arrLpPromos.get(mContent);
		Util.loadWithPicassoWithErrors(mContext, item.getThumbnailURL(),
				imageViewItem);
		textViewItemName.setText(item.getName());

		// The item rides on the view's tag so the listener reads it back from the clicked view.
		imageViewItem.setTag(item);
		imageViewItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TypeJSON item = (TypeJSON) v.getTag();

				// entry to recently viewed
				_RecentlyViewedDB recentlyViewedDB = new _RecentlyViewedDB(
						mContext);
				// The entry is written before the type check, so a tap records the item even when
				// its type matches neither case below.
				recentlyViewedDB.insertIntoRecentlyViewed(item);

				// Types other than channel and promo open nothing.
				switch (item.getType()) {
				case TypeJSON.TYPE_CHANNEL:
					// open basic merchant detail screen
					Intent intent = new Intent(mContext,
							MerchantsPageActivity.class);
					intent.putExtra("TYPE_JSON", item);
					startActivity(intent);
					((Activity) mContext).overridePendingTransition(0,
							R.anim.splash_fade_out);
					break;

				case TypeJSON.TYPE_PROMO:
					// Holds the promotion's merchant, whose page opens after the promotion.
					HomeFragment.merchantId = item.getMerchantId();
					// fetch promo content
					pDialog = ProgressDialog.show(mContext, "Fetching Promo",
							"Please Wait...", true);
					// The dialog shown just above is dismissed by this request's result or error
					// callback.
					fetchPromoDetailsFromServer(item.getId());
					break;
				}
			}
		});

		imgShare.setTag(item);
		imgShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TypeJSON item = (TypeJSON) v.getTag();

				// Unlike a tap on the image, sharing adds no recently viewed entry.
				switch (item.getType()) {
				case TypeJSON.TYPE_CHANNEL:
					// fetch merchant details
					pDialog = ProgressDialog
							.show(mContext, "Fetching Merchant",
									"Please Wait...", true);
					fetchChannelDetailsFromServerAndShare(item.getId());
					break;

				case TypeJSON.TYPE_PROMO:
					// fetch promo content
					pDialog = ProgressDialog.show(mContext, "Fetching Data",
							"Please Wait...", true);
					fetchPromoDetailsFromServerAndShare(item.getId());
					break;
				}
			}
		});

		return view;
	}

	/**
	 * Requests the promotion for the user's selected city and converts the JSON reply into an Adv
	 * before handing it to the share listener.
	 */
	private void fetchPromoDetailsFromServerAndShare(long id) {
		UserVO userVo = ETPreferenceManager.getUserVO(mContext);
		// The selected city's id is part of the request, so a city must already be stored in
		// preferences.
		City selected_city = ETPreferenceManager.getCity(mContext);

		WebServiceHandler.getPromoDetails(mContext, userVo,
				selected_city.getId(), id, new WebServiceListener() {

					@Override
					public void onResult(String response) {
						if (pDialog != null) {
							pDialog.dismiss();
						}

						Gson gson = new Gson();
						Adv adv = gson.fromJson(response, Adv.class);

						// The listener is checked only after parsing, so a reply still arrives and
						// is parsed even when there is nobody to receive it.
						if (sharePromoListener != null) {
							sharePromoListener.onPromoShare(adv);
						} else {
							Toast.makeText(mContext,
									"Please try again later.",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(int responseCode, String errorMessage) {
						if (pDialog != null) {
							pDialog.dismiss();
						}

						Toast.makeText(mContext,
								"Error occurred while fetching data.",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Same flow as the promotion share, but it needs no city and parses the reply as a Channel.
	 */
	private void fetchChannelDetailsFromServerAndShare(long id) {
		UserVO userVo = ETPreferenceManager.getUserVO(mContext);

		WebServiceHandler.getChannelDetails(mContext, userVo, id,
				new WebServiceListener() {

					@Override
					public void onResult(String response) {
						if (pDialog != null) {
							pDialog.dismiss();
						}

						Gson gson = new Gson();
						Channel channel = gson.fromJson(response, Channel.class);

						if (sharePromoListener != null) {
							sharePromoListener.onPromoShare(channel);
						} else {
							Toast.makeText(mContext,
									"Please try again later.",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(int responseCode, String errorMessage) {
						if (pDialog != null) {
							pDialog.dismiss();
						}

						Toast.makeText(mContext,
								"Error occurred while fetching required data.",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Used for an image tap: the request gets the application context, while the raw reply goes
	 * unparsed to PromoHandler with the fragment's context.
	 */
	private void fetchPromoDetailsFromServer(final long id) {
		UserVO userVo = ETPreferenceManager.getUserVO(mContext);
		City selected_city = ETPreferenceManager.getCity(mContext);

		WebServiceHandler.getPromoDetails(mContext.getApplicationContext(),
				userVo, selected_city.getId(), id, new WebServiceListener() {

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

						Toast.makeText(mContext.getApplicationContext(),
								"Error occurred while fetching promo.", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the position that onCreate reads back under the same key.
		outState.putInt(KEY_CONTENT, mContent);
	}

}
