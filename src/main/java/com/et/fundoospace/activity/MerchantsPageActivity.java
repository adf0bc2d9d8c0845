/*
 * Shows one merchant's detail page: header image, logo, description, address, hours, ratings and
 * reviews, promotions, and buttons for calling, mapping, sharing, liking, booking and checking
 * delivery. Merchant data either arrives fully in the launching intent or is fetched by id, and
 * then setUpMerchantDataOnUi renders it and fetchPromosForThisMerchant loads promotions into the
 * promo sections. For delivery merchants, a dialog collects a date, a time or time slot, and a
 * saved address. getDeliveryTimeRestrictions then turns the shared p* date fields, deliveryTime
 * and deliveryCalenderIns into a status code before the server is asked about availability. Scroll
 * callbacks fade the toolbar colour in and move the header image as the page scrolls.
 */
package com.et.fundoospace.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.AddressesHlvAdapter;
import com.et.fundoospace.adapter.BusinessPromosHlvAdapter;
import com.et.fundoospace.adapter.PhoneNumbersLvAdapter;
import com.et.fundoospace.adapter.PromosHlvAdapter;
import com.et.fundoospace.components.HorizontalListView;
import com.et.fundoospace.databases._AddressDB;
import com.et.fundoospace.dialog.AddEditAddressDialog;
import com.et.fundoospace.dialog.RatingsReviewDialog;
import com.et.fundoospace.entity.ChannelAppointmentDetailJSON;
import com.et.fundoospace.entity.ChannelDeliveryDetailJSON;
import com.et.fundoospace.entity.FsAddress;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.MerchantPromoJSON;
import com.et.fundoospace.entity.ReviewCommentJSON;
import com.et.fundoospace.entity.ReviewJSON;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.Channel;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.DeliveryAddressVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.FsAddressListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.AnimUtils;
import com.et.fundoospace.util.PromoHandler;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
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
import com.michael.easydialog.EasyDialog;
import com.nineoldandroids.view.ViewHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Activity that acts as its own listener for scroll events, view clicks, Google API client
 * connection events and address-list changes. Most UI work goes through fields set in
 * inItAllUiViews, so that method runs before any data is rendered.
 */
public class MerchantsPageActivity extends BaseActivity implements
		ObservableScrollViewCallbacks, View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FsAddressListener {
	/**
	 * Current user read from preferences in onCreate and passed to every web service call made
	 * here.
	 */
	private UserVO userVO;

	private ObservableScrollView mScrollView;
	private View mToolbarView;
	private ImageView mImageView;

	/**
	 * Pixel height over which the toolbar fades from transparent to the primary colour in
	 * onScrollChanged.
	 */
	private int mParallaxImageHeight;

	/**
	 * Loaded merchant; stays null until it comes from the intent or from the server, and most
	 * click handlers check it before acting.
	 */
	private MerchantJSON merchantInfo;
	private MerchantPromoJSON merchantPromo;

	/**
	 * First business promo of the latest promo response; its delivery options decide whether the
	 * availability button is enabled.
	 */
	private Adv businessPromo;
	/**
	 * First regular promotion, shown as the large featured banner; it is removed from the list it
	 * came from.
	 */
	private Adv normalPromo;
	/**
	 * Regular promotions left after the featured one is taken out; set only when at least one
	 * remains.
	 */
	private ArrayList<Adv> arrLstPromos;

	private FsLocation location;	
	private ImageView imgFav;
	private TextView textFavDesc;
	private ProgressBar progressBar;
	private LinearLayout linLayAboutUs, linLayAddress, linLayOpenHrs, linLayReviewsMain;
	private RelativeLayout relLayOurSpeciality;
	private LinearLayout linLayBusinessPromos;
	
	private Button btnBookTable;
	private Button btnDeliveryAvailability;

	private TypeJSON typeJson;
	/**
	 * Read from the intent and passed unchanged to the promo request.
	 */
	private boolean isMerchantView;
	
	/**
	 * Static, so the flag is shared by every instance of this activity in the process;
	 * showLocationSettingsAlert sets it and clears it again when the system resolution dialog has
	 * to be shown.
	 */
	private static boolean IS_LOCATION_ALERT_SHOWN = false;
	private GoogleApiClient mGoogleApiClient;
	
	/**
	 * Root view of the most recent delivery dialog; checkForCloseDaysAndValidTimeSlots does
	 * nothing while it is null.
	 */
	private View viewinflate;
	private EditText dDisplayDate, dDisplayTime;
	private RadioGroup rdoGrpTimeSlots;
	private FsAddress selectedAddress;
	private ArrayList<FsAddress> arrLstAddresses;
	private _AddressDB addressDb;
	private AddressesHlvAdapter addressHlvAdapter;
	
	/**
	 * Allowed delivery-date range, set only when the date picker opens; while they are null,
	 * getDeliveryTimeRestrictions skips its range check.
	 */
	private Calendar calendarStart, calendarEnd;
	
	/**
	 * Epoch-millisecond values of the chosen delivery date and time; deliveryCalenderIns holds the
	 * same moment as a Calendar for day-of-week and hour-window checks.
	 */
	private Long deliveryDate, deliveryTime;
	private Calendar deliveryCalenderIns;
	/**
	 * Moment the delivery dialog was opened from the button; a chosen time earlier than this makes
	 * getDeliveryTimeRestrictions return 4.
	 */
	private long openTimeStamp;
	
	/**
	 * Date and time currently chosen in the delivery dialog. pMonth is zero-based as in Calendar,
	 * pHour runs 0 to 23, and pAM is 0 before noon and 1 from noon on.
	 */
	private int pYear, pMonth, pDay, day_of_week, pHour, pMinute, pAM;
		
	/**
	 * Handles the merchant-details response used when only a TypeJSON id was passed in. It parses
	 * and renders the data, then rebuilds the options menu so the loyalty badge can reflect the
	 * loaded points.
	 */
	WebServiceListener merchantInfoListener = new WebServiceListener() {
		@Override
		public void onResult(String response) {
			progressBar.setVisibility(View.GONE);
			parseMerchantJsonAndSetData(response);
			invalidateOptionsMenu();
		}

		@Override
		public void onError(int responseCode, String errorMessage) {
			progressBar.setVisibility(View.GONE);
			showToastShort("Unable to fetch data from server");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The toolbar starts fully transparent (alpha 0) and is made opaque only as the user
		// scrolls, through onScrollChanged.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants_page);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		userVO = ETPreferenceManager.getUserVO(mContext);		
		location = ETPreferenceManager.getSavedLocation(mContext);
		addressDb = new _AddressDB(mContext);

		mImageView = (ImageView) findViewById(R.id.image);
		mToolbarView = findViewById(R.id.toolbar);
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0,
				getResources().getColor(R.color.color_primary)));
		mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
		mScrollView.setScrollViewCallbacks(this);
		mParallaxImageHeight = getResources().getDimensionPixelSize(
				R.dimen.parallax_image_height);
		
		// Must run before any rendering below, because setUpMerchantDataOnUi and the promo setters
		// use the view fields it assigns.
		inItAllUiViews();
		
		// Two launch paths: a full MerchantJSON parcel is rendered at once, while a TypeJSON
		// carries only an id and name, so the details are fetched first. If neither extra is
		// present, the screen closes with a toast.
		merchantInfo = getIntent().getParcelableExtra("MERCHANT_INFO");
		isMerchantView = getIntent().getBooleanExtra("isMerchantView", false);
		if (merchantInfo != null) {
			// Only the id is copied, so the saved clicked-type entry matches what the TypeJSON
			// path saves directly.
			TypeJSON typeJSON = new TypeJSON();
			typeJSON.setId(merchantInfo.getId());
			ETPreferenceManager.saveClickedTypedJson(mContext, typeJSON);
			
			setUpMerchantDataOnUi();			
			// Rebuilds the menu now that merchantInfo is set, so onCreateOptionsMenu can show or
			// hide the reward-points item.
			invalidateOptionsMenu();
			
			fetchPromosForThisMerchant();
			
			//Call to signify that merchant has been viewed
			markMerchantAsViewed(merchantInfo.getId());
		} else {
			typeJson = getIntent().getParcelableExtra("TYPE_JSON");
			if (typeJson != null) {
				setTitle(typeJson.getName());
				ETPreferenceManager.saveClickedTypedJson(mContext, typeJson);
				// The server response comes back through merchantInfoListener, which renders the
				// data and then requests promotions.
				fetchMerchantDetailsFromServer();
				
				//Call to signify that merchant has been viewed
				markMerchantAsViewed(typeJson.getId());
			} else {
				Toast.makeText(mContext, "Invalid Channel", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}
	}
	
	/**
	 * Reports a view of the channel for the saved city without a result listener, so the outcome
	 * is not checked here.
	 */
	private void markMerchantAsViewed(long channelId) {
		City city = ETPreferenceManager.getCity(mContext);
		WebServiceHandler.makeChannelViewed(mContext, userVO, channelId, city.getId());
	}
	
	/**
	 * Looks up the views, wires the header icons and booking buttons to onClick, and makes the
	 * about-us, address and opening-hours headers toggle their sections with an indicator arrow.
	 */
	private void inItAllUiViews(){
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		ImageView imgCall = (ImageView) findViewById(R.id.imgCall);
		imgFav = (ImageView) findViewById(R.id.imgFav);
		ImageView imgShare = (ImageView) findViewById(R.id.imgShare);
		ImageView imgMap = (ImageView) findViewById(R.id.imgMap);
		ImageView imgAboutUs = (ImageView) findViewById(R.id.imgAboutUs);

		imgCall.setOnClickListener(this);
		imgFav.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		imgMap.setOnClickListener(this);
		imgAboutUs.setOnClickListener(this);

		linLayAboutUs = (LinearLayout) findViewById(R.id.linLayAboutUs);
		textFavDesc = (TextView) findViewById(R.id.textFavDesc);
		linLayAddress = (LinearLayout) findViewById(R.id.linLayAddress);
		linLayOpenHrs = (LinearLayout) findViewById(R.id.linLayOpenHrs);
		relLayOurSpeciality = (RelativeLayout) findViewById(R.id.relLayOurSpeciality);
		linLayBusinessPromos = (LinearLayout) findViewById(R.id.linLayBusinessPromos);
		linLayReviewsMain = (LinearLayout) findViewById(R.id.linLayReviewsMain);
		
		btnBookTable = (Button) findViewById(R.id.btnBookTable);
		btnDeliveryAvailability = (Button) findViewById(R.id.btnDeliveryAvailability);
		btnDeliveryAvailability.setOnClickListener(this);
		btnBookTable.setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.relLayAboutUsHeader))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnimUtils.expandOrCollapse(linLayAboutUs,
								(ImageView) findViewById(R.id.imgAboutUsIndicator));
					}
				});
		((RelativeLayout) findViewById(R.id.relLayAddressHeader))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnimUtils.expandOrCollapse(linLayAddress,
								(ImageView) findViewById(R.id.imgAddressIndicator));
					}
				});
		((RelativeLayout) findViewById(R.id.relLayOpenHrsHeader))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnimUtils.expandOrCollapse(linLayOpenHrs,
								(ImageView) findViewById(R.id.imgOpenHrsIndicator));
					}
				});
	}
	
	/**
	 * Requests details with the saved coordinates when a location is stored, otherwise through the
	 * unknown-location variant; both report to merchantInfoListener.
	 */
	private void fetchMerchantDetailsFromServer() {
		if (location != null) {
			WebServiceHandler.getMerchantDetails(mContext, userVO,
					typeJson.getId(), location.getLatitude(),
					location.getLongitude(), merchantInfoListener);			
		} else {
			WebServiceHandler.getMerchantDetailsForUnknownLocation(mContext,
					userVO, typeJson.getId(), merchantInfoListener);
		}
	}
	
	/**
	 * Called again after each invalidateOptionsMenu. Until merchantInfo is loaded, the reward item
	 * keeps its inflated visibility. When points are above zero, it gets a badge icon with the
	 * count, a descriptive title, and the same count on the launcher shortcut badge.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_order_summary, menu);		

		MenuItem item = menu.findItem(R.id.menu_reward_points);
		if (merchantInfo != null) {
			if (merchantInfo.getLoyaltyPoints() > 0) {
				item.setIcon(Util.buildBadgeActionDrawable(
						mContext.getApplicationContext(),
						merchantInfo.getLoyaltyPoints(),
						R.drawable.ic_action_reward_points));
				item.setTitle("You have " + merchantInfo.getLoyaltyPoints()
						+ " points to redeem.");				
				ShortcutBadger.applyCount(mContext.getApplicationContext(),
						merchantInfo.getLoyaltyPoints());
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Posted to the UI thread because it is also reached from web service callbacks; the progress
	 * bar is shown until the promo request succeeds or fails.
	 */
	private void fetchPromosForThisMerchant() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);		
				WebServiceHandler.getPromosOfMerchants(mContext, userVO, merchantInfo.getId(), isMerchantView, new WebServiceListener() {
					@Override
					public void onResult(String response) {
						progressBar.setVisibility(View.GONE);
						parseMerchantPromosJsonAndSetData(response);
					}

					@Override
					public void onError(int responseCode, String errorMessage) {
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * A parse failure is only logged; merchantInfo then keeps its previous value, and rendering
	 * happens only if that value is non-null.
	 */
	private void parseMerchantJsonAndSetData(String response) {
		try {
			merchantInfo = new Gson().fromJson(response, MerchantJSON.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (merchantInfo != null) {
			setUpMerchantDataOnUi();

			fetchPromosForThisMerchant();
		}
	}

	/**
	 * Only index 0 of the business promos is used. The featured regular promo is removed from the
	 * response list so the horizontal list does not repeat it. For example, three promotions
	 * become one banner plus a two-item list, and a single promotion leaves arrLstPromos unset.
	 */
	private void parseMerchantPromosJsonAndSetData(String response) {
		try {
			merchantPromo = new Gson().fromJson(response,
					MerchantPromoJSON.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (merchantPromo != null) {
			// setting business promo
			if (merchantPromo.getBusinessPromos() != null
					&& merchantPromo.getBusinessPromos().size() > 0) {
				businessPromo = merchantPromo.getBusinessPromos().get(0);
				// A null or empty delivery-options value disables the delivery-availability
				// button.
				if(businessPromo.getDeliveryOptions() != null && !"".equals(businessPromo.getDeliveryOptions())){
					btnDeliveryAvailability.setEnabled(true);
				} else {
					btnDeliveryAvailability.setEnabled(false);
				}
					
			}
			if (merchantPromo.getPromotions() != null
					&& merchantPromo.getPromotions().size() > 0) {
				normalPromo = merchantPromo.getPromotions().get(0);
				merchantPromo.getPromotions().remove(0);
				if (merchantPromo.getPromotions().size() > 0) {
					arrLstPromos = merchantPromo.getPromotions();
				}
			}
			setMerchantsPromos();
		}
	}

	/**
	 * Each section is filled only when its promo exists; sections with no promo keep their current
	 * state.
	 */
	private void setMerchantsPromos() {
		if (businessPromo != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setBusinessPromos();
				}
			});
		}
		if (normalPromo != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setNormalPromos();
				}
			});
		}
	}

	/**
	 * The whole business-promo section is hidden when the promo has no thumbnail URL, even if it
	 * has a description or items.
	 */
	private void setBusinessPromos() {
		ImageView imageTodaysSpecial = (ImageView) findViewById(R.id.imageTodaysSpecial);
		RelativeLayout relLayHeaderBusinessPromos = (RelativeLayout) findViewById(R.id.relLayHeaderBusinessPromos);
		if (businessPromo.getThumbnailURL() != null) {
			Util.loadWithPicassoWithBanner(mContext,
					businessPromo.getThumbnailURL(), imageTodaysSpecial);
			((TextView)findViewById(R.id.textTodaysSpecial)).setText(businessPromo.getDescription());
			
			((TextView)findViewById(R.id.textBusinessPromosFavCount)).setText(""+businessPromo.getFavCount());
			((TextView)findViewById(R.id.textBusinessPromosViewedCount)).setText(""+businessPromo.getViewCount());
			
			// Tapping the banner or any item in the horizontal list opens the same business promo
			// with index 0, not the tapped item.
			if (businessPromo.getWidItems() != null) {
				imageTodaysSpecial.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PromoHandler.handleAdvClick(MerchantsPageActivity.this,
										businessPromo, 0);
							}
						});
				HorizontalListView hlvMenuCategories = (HorizontalListView) findViewById(R.id.hlvMenuCategories);
				hlvMenuCategories.setAdapter(new BusinessPromosHlvAdapter(
						mContext, businessPromo.getWidItems()));
				hlvMenuCategories
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// --click on todays special when items are
								// available
								PromoHandler.handleAdvClick(
										MerchantsPageActivity.this,
										businessPromo, 0);
							}
						});
			}			

			relLayHeaderBusinessPromos.setVisibility(View.VISIBLE);
			linLayBusinessPromos.setVisibility(View.VISIBLE);
		} else {
			relLayHeaderBusinessPromos.setVisibility(View.GONE);
			linLayBusinessPromos.setVisibility(View.GONE);
		}		
	}

	/**
	 * Makes the promo header and banner visible. The horizontal list is shown only when promotions
	 * remain after the featured one was removed.
	 */
	private void setNormalPromos() {
		((LinearLayout) findViewById(R.id.linLayHeaderMerchantsPromos))
				.setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.relLayTopPromo))
				.setVisibility(View.VISIBLE);
		ImageView imagePromos = (ImageView) findViewById(R.id.imagePromos);
		Util.loadWithPicassoWithBanner(mContext, normalPromo.getThumbnailURL(),
				imagePromos);
		((TextView) findViewById(R.id.textPromos))
				.setText(normalPromo.getName());
		imagePromos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNormalPromo(normalPromo);
			}
		});
		if (arrLstPromos != null && arrLstPromos.size() > 0) {
			HorizontalListView hlvPromos = (HorizontalListView) findViewById(R.id.hlvPromos);
			hlvPromos.setVisibility(View.VISIBLE);
			hlvPromos.setAdapter(new PromosHlvAdapter(mContext, arrLstPromos));
			hlvPromos
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The position indexes arrLstPromos directly, which is the same list
							// and order given to the adapter.
							handleNormalPromo(arrLstPromos.get(position));
						}
					});
		}
	}

	private void handleNormalPromo(Adv adv) {
		PromoHandler.handleAdvClick(this, adv, 0);
	}

	/**
	 * Posted to the UI thread because it runs both from onCreate and from the network callback. It
	 * fills every merchant section and then picks the hours and booking layout from the merchant
	 * type: type 1 uses delivery details, type 2 uses appointment details, type 6 uses the cab
	 * layout, and any other type adds nothing.
	 */
	private void setUpMerchantDataOnUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTitle(merchantInfo.getName());
				Util.loadWithPicassoWithBanner(mContext,
						merchantInfo.getBackgroundURL(), mImageView);
				Util.loadWithPicassoWithErrors(mContext,
						merchantInfo.getLogoURL(),
						(ImageView) findViewById(R.id.imgFavLogo));
				((TextView) findViewById(R.id.textFavName))
						.setText(merchantInfo.getName());
				
				// The reviews block, with its read-all link and write-review button, is wired up
				// only when the merchant allows reviews, so those click cases in onClick are
				// reached only after merchantInfo is set.
				if (merchantInfo.isReviewOption()) {
					linLayReviewsMain.setVisibility(View.VISIBLE);
					setUpRatingsAndReviewsListOnUi();
					
					TextView textViewReadAllReviews = (TextView) findViewById(R.id.textViewReadAllReviews);
					textViewReadAllReviews.setPaintFlags(textViewReadAllReviews.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					textViewReadAllReviews.setOnClickListener(MerchantsPageActivity.this);
					
					Button buttonWriteReview = (Button) findViewById(R.id.buttonWriteReview);
					buttonWriteReview.setOnClickListener(MerchantsPageActivity.this);
				} else {
					linLayReviewsMain.setVisibility(View.GONE);
				}
				
				if (merchantInfo.getAboutUs() != null) {
					((TextView) findViewById(R.id.textAboutUs)).setText(Html
							.fromHtml(merchantInfo.getAboutUs()));
				}
				textFavDesc.setText(merchantInfo.getDescription());

				TextView textFavDescMore = (TextView) findViewById(R.id.textFavDescMore);
				// The expanded or collapsed state is kept only in the label text, so the "More..."
				// string here must match the one the description starts with. Expanded shows up to
				// 1000 lines and collapsed shows 3.
				textFavDescMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView textFavDescMore = (TextView) v;
						if ("More...".equals(textFavDescMore.getText()
								.toString())) {
							textFavDesc.setMaxLines(1000);
							textFavDescMore.setText("...Less");
						} else {
							textFavDesc.setMaxLines(3);
							textFavDescMore.setText("More...");
						}
					}
				});

				// A null or empty address hides the address header; otherwise the text is filled
				// and the header is shown again.
				if (merchantInfo.getAddress() == null
						|| "".equals(merchantInfo.getAddress())) {
					findViewById(R.id.relLayAddressHeader).setVisibility(
							View.GONE);
				} else {
					((TextView) findViewById(R.id.textAddress))
							.setText(merchantInfo.getAddress());
					findViewById(R.id.relLayAddressHeader).setVisibility(
							View.VISIBLE);
				}
				if (merchantInfo.getSpeciality() != null) {
					relLayOurSpeciality.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.textChefSpecial))
							.setText(merchantInfo.getSpeciality());
				} else {
					relLayOurSpeciality.setVisibility(View.GONE);
				}
				((TextView)findViewById(R.id.textFavCount)).setText(""+merchantInfo.getFavCount());
				((TextView)findViewById(R.id.textViewedCount)).setText(""+merchantInfo.getViewCount());
				// The heart icon reflects the server flag; likeThisMerchant switches it after a
				// successful like.
				if(merchantInfo.isFavMarked())
					imgFav.setImageResource(R.drawable.icon_fav);
				else
					imgFav.setImageResource(R.drawable.icon_unfav);
				
				if(merchantInfo.isDisplayTableBooking()){
					btnBookTable.setVisibility(View.VISIBLE);
				} else {
					btnBookTable.setVisibility(View.GONE);
				}
				
				switch (merchantInfo.getMerchantType()) {
				case 1: 		
					// Delivery merchants without delivery details have the opening-hours header
					// hidden completely.
					if (merchantInfo.getDeliveryDetailJSON() != null) {
						setUpDeliveryDetailsData(merchantInfo.getDeliveryDetailJSON());
						findViewById(R.id.relLayOpenHrsHeader).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.relLayOpenHrsHeader).setVisibility(View.GONE);
					}
					break;
					
				case 2: 		
					setUpAppointmentDetailsData(merchantInfo.getAppointmentDetailJSON());
					break;
					
				case 6: 
					setUpBookCabDetailsData(merchantInfo.getDeliveryDetailJSON());
					break;
					
				default:
					break;
				}			
			}			
		});
	}	

	/**
	 * Cab merchants have the hours panel expanded right away. The delivery-detail text is rendered
	 * first and then overwritten with the plain opening-hours string, so the plain string is what
	 * the user sees. The type check below repeats the switch condition that led here.
	 */
	private void setUpBookCabDetailsData(ChannelDeliveryDetailJSON deliveryDetailJSON) {
		AnimUtils.expand(linLayOpenHrs, (ImageView)findViewById(R.id.imgOpenHrsIndicator));
		setUpDeliveryDetailsData(deliveryDetailJSON);
		((TextView)findViewById(R.id.textOpenHrs)).setText(merchantInfo.getOpeningHours());
		
		if (merchantInfo.getMerchantType() == 6) {
			btnDeliveryAvailability.setText("Click here to Book Cab");
			btnDeliveryAvailability.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds an HTML summary with orange labels and grey values, in this order: comments, off
	 * days, working hours, open hours, delivery hours. It falls back to the plain opening-hours
	 * string when the details are null or produce no text.
	 */
	private void setUpDeliveryDetailsData(ChannelDeliveryDetailJSON deliveryDetailJSON) {
		if (deliveryDetailJSON != null) {
			StringBuilder officeHours = new StringBuilder();
			
			if (deliveryDetailJSON.getComments() != null && !"".equals(deliveryDetailJSON.getComments())) {
				officeHours.append("<font color=#ff9c00>Comments : ").append("</font>").append("<font color=#6f6f6e>").append(deliveryDetailJSON.getComments()).append("</font>").append("<br>");
			}	
			
			if (deliveryDetailJSON.getClosedDays() != null && !"".equals(deliveryDetailJSON.getClosedDays())) {
				//true only when atleast 1 day exists
			    String daysArray[] = deliveryDetailJSON.getClosedDays().split(",");
			    int count = daysArray.length;
			    officeHours.append("<font color=#ff9c00>OFF Days: ").append("</font>");
			    
			    for (int i = 0; i < count; i++) {
			    	try {
			    		if (i == (count - 1)) {
			    			officeHours.append("<font color=#6f6f6e>").append(getDays(Integer.parseInt(daysArray[i]))).append("</font>").append("<br>");
			    		} else {
			    			officeHours.append("<font color=#6f6f6e>").append(getDays(Integer.parseInt(daysArray[i]))).append(", ").append("</font>");
			    		}	
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    		break;
			    	}
			    }
			}
			
			// Working-hours variants are independent flags, so if more than one is true, more than
			// one heading is written.
			if (deliveryDetailJSON.getOpenHourFullDay() != null && deliveryDetailJSON.getOpenHourFullDay()) {
				officeHours.append("<font color=#ff9c00>Working Hours : ").append("</font>").append("<font color=#6f6f6e>").append("Full Day").append("</font>").append("<br>");
			}
			
			if (deliveryDetailJSON.getOpenHourFullTime() != null && deliveryDetailJSON.getOpenHourFullTime()) {
				try {
					if (deliveryDetailJSON.getOpenHourOpeningFrom() != null && !"".equals(deliveryDetailJSON.getOpenHourOpeningFrom()) 
						&& deliveryDetailJSON.getOpenHourOpeningTo() != null && !"".equals(deliveryDetailJSON.getOpenHourOpeningTo())) {
						officeHours.append("<font color=#ff9c00>Working Hours : ").append("</font>").append("<br>").append("<font color=#6f6f6e>")
						.append(deliveryDetailJSON.getOpenHourOpeningFrom()).append("  to  ").append(deliveryDetailJSON.getOpenHourOpeningTo()).append("</font>").append("<br>");
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The heading is written even when neither the morning nor the evening range is
			// complete, leaving a label with no times under it.
			if (deliveryDetailJSON.getOpenHourPartialTime() != null && deliveryDetailJSON.getOpenHourPartialTime()) {
				try {
					officeHours.append("<font color=#ff9c00>Open Hours : ").append("</font>").append("<br>");
					if (deliveryDetailJSON.getOpenHourMorningFrom() != null && !"".equals(deliveryDetailJSON.getOpenHourMorningFrom()) 
						&& deliveryDetailJSON.getOpenHourMorningTo() != null && !"".equals(deliveryDetailJSON.getOpenHourMorningTo())) {
						officeHours.append("<font color=#6f6f6e>").append("Morning --> ").append(deliveryDetailJSON.getOpenHourMorningFrom()).append("  to  ").append(deliveryDetailJSON.getOpenHourMorningTo()).append("</font>").append("<br>");
					}
					if (deliveryDetailJSON.getOpenHourEveningFrom() != null && !"".equals(deliveryDetailJSON.getOpenHourEveningFrom()) 
						&& deliveryDetailJSON.getOpenHourEveningTo() != null && !"".equals(deliveryDetailJSON.getOpenHourEveningTo())) {
						officeHours.append("<font color=#6f6f6e>").append("Evening --> ").append(deliveryDetailJSON.getOpenHourEveningFrom()).append("  to  ").append(deliveryDetailJSON.getOpenHourEveningTo()).append("</font>").append("<br>");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (deliveryDetailJSON.getDeliveryHourFullDay() != null && deliveryDetailJSON.getDeliveryHourFullDay()) {
				officeHours.append("<font color=#ff9c00>Delivery Hours : ").append("</font>").append("<font color=#6f6f6e>").append("Full Day").append("</font>").append("<br>");
			}
			
			if (deliveryDetailJSON.getDeliveryHourFullTime() != null && deliveryDetailJSON.getDeliveryHourFullTime()) {
				try {
					if (deliveryDetailJSON.getDeliveryHourOpeningFrom() != null && !"".equals(deliveryDetailJSON.getDeliveryHourOpeningFrom()) 
						&& deliveryDetailJSON.getDeliveryHourOpeningTo() != null && !"".equals(deliveryDetailJSON.getDeliveryHourOpeningTo())) {
						officeHours.append("<font color=#ff9c00>Delivery Hours : ").append("</font>").append("<br>").append("<font color=#6f6f6e>")
						.append(deliveryDetailJSON.getDeliveryHourOpeningFrom()).append("  to  ").append(deliveryDetailJSON.getDeliveryHourOpeningTo()).append("</font>").append("<br>");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The evening entry is the only one without a trailing break; the trailing-break trim
			// below handles the other endings.
			if (deliveryDetailJSON.getDeliveryHourPartialTime() != null && deliveryDetailJSON.getDeliveryHourPartialTime()) {
				try {
					officeHours.append("<font color=#ff9c00>Delivery Hours : ").append("</font>").append("<br>");
					if (deliveryDetailJSON.getDeliveryHourMorningFrom() != null && !"".equals(deliveryDetailJSON.getDeliveryHourMorningFrom())
						&& deliveryDetailJSON.getDeliveryHourMorningTo() != null && !"".equals(deliveryDetailJSON.getDeliveryHourMorningTo())) {
						officeHours.append("<font color=#6f6f6e>").append("Morning --> ").append(deliveryDetailJSON.getDeliveryHourMorningFrom()).append("  to  ").append(deliveryDetailJSON.getDeliveryHourMorningTo()).append("</font>").append("<br>");
					}
					if (deliveryDetailJSON.getDeliveryHourNoonFrom() != null && !"".equals(deliveryDetailJSON.getDeliveryHourNoonFrom())
						&& deliveryDetailJSON.getDeliveryHourNoonTo() != null && !"".equals(deliveryDetailJSON.getDeliveryHourNoonTo())) {
						officeHours.append("<font color=#6f6f6e>").append("Afternoon --> ").append(deliveryDetailJSON.getDeliveryHourNoonFrom()).append("  to  ").append(deliveryDetailJSON.getDeliveryHourNoonTo()).append("</font>").append("<br>");
					}
					if (deliveryDetailJSON.getDeliveryHourEveningFrom() != null && !"".equals(deliveryDetailJSON.getDeliveryHourEveningFrom())
						&& deliveryDetailJSON.getDeliveryHourEveningTo() != null && !"".equals(deliveryDetailJSON.getDeliveryHourEveningTo())) {
						officeHours.append("<font color=#6f6f6e>").append("Evening --> ").append(deliveryDetailJSON.getDeliveryHourEveningFrom()).append("  to  ").append(deliveryDetailJSON.getDeliveryHourEveningTo()).append("</font>");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Drops one trailing "<br>" (4 characters) so the text view does not end with an empty
			// line.
			if (officeHours.length() > 0) {
				String strOfficeHrs = officeHours.toString();
				if (strOfficeHrs.endsWith("<br>")) {
					strOfficeHrs = strOfficeHrs.substring(0, strOfficeHrs.length() - 4);
				}
				((TextView)findViewById(R.id.textOpenHrs)).setText(Html.fromHtml(strOfficeHrs));
			} else {				
				setStrOpenHours();
			}
		} else {
			setStrOpenHours();
		}
	}

	/**
	 * Shows the merchant's plain opening-hours string. When that string exists, the
	 * delivery-availability button is hidden.
	 */
	private void setStrOpenHours() {
		((TextView)findViewById(R.id.textOpenHrs)).setText(merchantInfo.getOpeningHours());		
		if (merchantInfo.getOpeningHours() != null) {
			btnDeliveryAvailability.setVisibility(View.GONE);
		}
	}

	/**
	 * Same HTML approach as the delivery summary, but for appointment hours. Appointment headings
	 * start with an extra break to separate them from working hours, and no trailing break is
	 * trimmed. Any text turns the availability button into an enabled appointment-booking button.
	 */
	private void setUpAppointmentDetailsData(ChannelAppointmentDetailJSON appointmentDetailJSON) {
		if (appointmentDetailJSON != null) {
			StringBuilder officeHours = new StringBuilder();
			
			if (appointmentDetailJSON.getComments() != null && !"".equals(appointmentDetailJSON.getComments()) ) {
				officeHours.append("<font color=#ff9c00>Comments : ").append("</font>").append("<font color=#6f6f6e>").append(appointmentDetailJSON.getComments()).append("</font>").append("<br>");
			}	
			
			if (appointmentDetailJSON.getClosedDays() != null && !"".equals(appointmentDetailJSON.getClosedDays())) {
				// true only when atleast 1 day exists
			    String daysArray[] = appointmentDetailJSON.getClosedDays().split(",");
			    int count = daysArray.length;
			    officeHours.append("<font color=#ff9c00>OFF Days: ").append("</font>");
			    
			    for (int i = 0; i < count; i++) {
			    	try {
			    		if (i == (count - 1)) {
			    			officeHours.append("<font color=#6f6f6e>").append(getDays(Integer.parseInt(daysArray[i]))).append("</font>").append("<br>");
			    		} else {
			    			officeHours.append("<font color=#6f6f6e>").append(getDays(Integer.parseInt(daysArray[i]))).append(", ").append("</font>");
			    		}	
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    		break;
			    	}
			    }
			}
			
			if (appointmentDetailJSON.getOpenHourFullDay() != null && appointmentDetailJSON.getOpenHourFullDay()) {
				officeHours.append("<font color=#ff9c00>Working Hours : ").append("</font>").append("<font color=#6f6f6e>").append("Full Day").append("</font>").append("<br>");
			}
			
			if (appointmentDetailJSON.getOpenHourFullTime() != null && appointmentDetailJSON.getOpenHourFullTime()) {
				try {
					if (appointmentDetailJSON.getOpenHourOpeningFrom() != null && !"".equals(appointmentDetailJSON.getOpenHourOpeningFrom())
						&& appointmentDetailJSON.getOpenHourOpeningTo() != null && !"".equals(appointmentDetailJSON.getOpenHourOpeningTo())) {
						officeHours.append("<font color=#ff9c00>Working Hours : ").append("</font>").append("<br>").append("<font color=#6f6f6e>")
						.append(appointmentDetailJSON.getOpenHourOpeningFrom()).append("  to  ").append(appointmentDetailJSON.getOpenHourOpeningTo()).append("</font>").append("<br>");
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (appointmentDetailJSON.getOpenHourPartialTime() != null && appointmentDetailJSON.getOpenHourPartialTime()) {
				try {
					officeHours.append("<font color=#ff9c00>Working Hours : ").append("</font>").append("<br>");
					if (appointmentDetailJSON.getOpenHourMorningFrom() != null && !"".equals(appointmentDetailJSON.getOpenHourMorningFrom())
						&& appointmentDetailJSON.getOpenHourMorningTo() != null && !"".equals(appointmentDetailJSON.getOpenHourMorningTo())) {
						officeHours.append("<font color=#6f6f6e>").append("Morning --> ").append(appointmentDetailJSON.getOpenHourMorningFrom()).append("  to  ").append(appointmentDetailJSON.getOpenHourMorningTo()).append("</font>").append("<br>");
					}
					if (appointmentDetailJSON.getOpenHourEveningFrom() != null && !"".equals(appointmentDetailJSON.getOpenHourEveningFrom()) 
						&& appointmentDetailJSON.getOpenHourEveningTo() != null&& !"".equals(appointmentDetailJSON.getOpenHourEveningTo())) {
						officeHours.append("<font color=#6f6f6e>").append("Evening --> ").append(appointmentDetailJSON.getOpenHourEveningFrom()).append("  to  ").append(appointmentDetailJSON.getOpenHourEveningTo()).append("</font>");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (appointmentDetailJSON.getAppointHourFullTime() != null && appointmentDetailJSON.getAppointHourFullTime()) {
				try {
					if (appointmentDetailJSON.getAppointHourOpeningFrom() != null && !"".equals(appointmentDetailJSON.getAppointHourOpeningFrom()) 
						&& appointmentDetailJSON.getAppointHourOpeningTo() != null && !"".equals(appointmentDetailJSON.getAppointHourOpeningTo())) {
						officeHours.append("<br><font color=#ff9c00>Appointment Hours : ").append("</font>").append("<br>").append("<font color=#6f6f6e>")
						.append(appointmentDetailJSON.getAppointHourOpeningFrom()).append("  to  ").append(appointmentDetailJSON.getAppointHourOpeningTo()).append("</font>").append("<br>");
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (appointmentDetailJSON.getAppointHourPartialTime() != null && appointmentDetailJSON.getAppointHourPartialTime()) {
				try {
					officeHours.append("<br><font color=#ff9c00>Appointment Hours : ").append("</font>").append("<br>");
					if (appointmentDetailJSON.getAppointHourMorningFrom() != null && !"".equals(appointmentDetailJSON.getAppointHourMorningFrom())
						&& appointmentDetailJSON.getAppointHourMorningTo() != null && !"".equals(appointmentDetailJSON.getAppointHourMorningTo())) {
						officeHours.append("<font color=#6f6f6e>").append("Morning --> ").append(appointmentDetailJSON.getAppointHourMorningFrom()).append("  to  ").append(appointmentDetailJSON.getAppointHourMorningTo()).append("</font>").append("<br>");					
					}
					if (appointmentDetailJSON.getAppointHourEveningFrom() != null && !"".equals(appointmentDetailJSON.getAppointHourEveningFrom()) 
						&& appointmentDetailJSON.getAppointHourEveningTo() != null && !"".equals(appointmentDetailJSON.getAppointHourEveningTo())) {
						officeHours.append("<font color=#6f6f6e>").append("Evening --> ").append(appointmentDetailJSON.getAppointHourEveningFrom()).append("  to  ").append(appointmentDetailJSON.getAppointHourEveningTo()).append("</font>");					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
					
			// Here the hours panel is made visible directly, while the other types rely on the
			// header's expand toggle.
			if (officeHours.length() > 0) {
				linLayOpenHrs.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textOpenHrs)).setText(Html.fromHtml(officeHours.toString()));
				btnDeliveryAvailability.setText("Book Your Appointment");
				btnDeliveryAvailability.setEnabled(true);
			} else {
				setStrOpenHours();
			}
		} else {
			setStrOpenHours();
		}
	}

	/**
	 * Shows the overall rating with one decimal (3.67 displays as "3.7") or hides both the number
	 * and the stars when there is none. It then flattens each review and its replies into the
	 * reviews container.
	 */
	private void setUpRatingsAndReviewsListOnUi() {
		TextView textRatings = (TextView) findViewById(R.id.textRatings);
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		
		if (merchantInfo.getChannelRating() != null) {
			textRatings.setVisibility(View.VISIBLE);
			textRatings.setText(String.format("%.1f", merchantInfo.getChannelRating()));
			
			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setRating(merchantInfo.getChannelRating());
		} else {
			textRatings.setVisibility(View.GONE);
			textRatings.setText("");
			
			ratingBar.setVisibility(View.GONE);
			ratingBar.setRating(0f);
		}
		
		Drawable stars = ratingBar.getProgressDrawable();    
		// Tints the rating bar's progress drawable in the primary colour whether or not a rating
		// is shown.
		DrawableCompat.setTint(stars, getResources().getColor(R.color.color_primary));
		
		if (merchantInfo.getReviewList() != null) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			LinearLayout linLayExpertReviews = (LinearLayout) findViewById(R.id.linLayExpertReviews);
			// Cleared first so that rendering again does not duplicate the review rows.
			linLayExpertReviews.removeAllViews();
			
			for (ReviewJSON review : merchantInfo.getReviewList()) {				
				View parentView = inflater.inflate(R.layout.each_review_parent_item, null);
				
				((TextView)parentView.findViewById(R.id.txtReviewerName)).setText(review.getReviewName());
				((TextView)parentView.findViewById(R.id.txtReview)).setText(review.getChannelComment());
				((TextView)parentView.findViewById(R.id.txtRating)).setText(String.format("%.1f", review.getChannelRating()));				
				
				linLayExpertReviews.addView(parentView);
				
				// Reply rows are added right after their parent review, using a separate child
				// layout, so the nesting shows only through layout and order.
				if (review.getReviewComments() != null) {
					for (ReviewCommentJSON comment : review.getReviewComments()) {
						View childView = inflater.inflate(R.layout.each_review_child_item, null);
						
						((TextView)childView.findViewById(R.id.txtReviewerName)).setText(comment.getReviewName());
						((TextView)childView.findViewById(R.id.txtReview)).setText(comment.getChannelComment());
						
						linLayExpertReviews.addView(childView);
					}
				}
			}			
		}		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reapplies the toolbar alpha and image offset for the restored scroll position, which
		// would otherwise show the initial transparent state until the next scroll.
		onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
	}

	@Override
	protected void onDestroy() {
		// The client exists only if showLocationSettingsAlert ran.
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		// Fade in toolbar colour and translate image
		int baseColor = getResources().getColor(R.color.color_primary);
		// Opacity grows linearly and is capped at 1. With a 300-pixel image, scrollY 150 gives
		// alpha 0.5 and scrollY 600 still gives 1. The image moves half the scroll distance by
		// integer division, so 151 moves it 75 pixels, which creates the parallax effect.
		float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha,
				baseColor));
		ViewHelper.setTranslationY(mImageView, scrollY / 2);
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;		
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Routes every registered click. Actions that need merchant data show a "not loaded yet"
	 * message while merchantInfo is null.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgCall:
			if(merchantInfo != null){
				if (merchantInfo.getMobileNumber() == null || "".equals(merchantInfo.getMobileNumber())) {
					Toast.makeText(mContext, "Phone Number not provided by Merchant", Toast.LENGTH_SHORT).show();
				} else {
					showPhoneNumbersPinDialog(v);
				}	
			} else {
				Toast.makeText(mContext, "Phone Number data not loaded yet", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgFav:
			if (merchantInfo != null) {
				if(!merchantInfo.isFavMarked()){					
					likeThisMerchant();
				} else {
					showToastShort("You already liked this merchant.");
				}
			} else {
				Toast.makeText(mContext, "Data not loaded yet", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgShare:
			if (merchantInfo != null) {
				// A blocking progress dialog stays up until the channel request calls back, either
				// way.
				showProgress("Fetching Merchant\nPlease Wait...", false);
				fetchChannelDetailsFromServerAndShare(merchantInfo.getId());
			} else {
				Toast.makeText(mContext, "Data not loaded yet", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgMap:
			if (merchantInfo != null) {
				if (merchantInfo.getLatitude() == null
						|| merchantInfo.getLongitude() == null) {
					Toast.makeText(mContext,
							"Location not provided by Merchant",
							Toast.LENGTH_SHORT).show();
				} else {
					Util.showLocationOnMap(this, merchantInfo.getLatitude(),
							merchantInfo.getLongitude(), merchantInfo.getName());
				}
			} else {
				Toast.makeText(mContext, "Location data not loaded yet",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgAboutUs:
			AnimUtils.expandOrCollapse(linLayAboutUs,
					(ImageView) findViewById(R.id.imgAboutUsIndicator));
			break;
			
		case R.id.btnBookTable:
			if (merchantInfo != null) {
				Intent intentBookTable = new Intent(MerchantsPageActivity.this, TableBookingActivity.class);
				intentBookTable.putExtra("MERCHANT_INFO", merchantInfo);
				// Request code 6 is read back in onActivityResult to pass a completed table
				// booking on to this screen's caller.
				startActivityForResult(intentBookTable, 6);
				overridePendingTransition(0, R.anim.splash_fade_out);
			}
			break;
		case R.id.btnDeliveryAvailability:
			if (merchantInfo != null) {
				// The same button does different things by merchant type: type 1 opens the local
				// delivery-check dialog, type 2 starts appointment booking with request code 5,
				// and type 6 starts cab booking without expecting a result.
				switch (merchantInfo.getMerchantType()) {
				case 1:
					// Recorded before the dialog opens, so any delivery time chosen later is
					// compared with this moment.
					openTimeStamp = System.currentTimeMillis();
					alertForDeliveryAvailable();
					break;

				case 2: {
					Intent intentApt = new Intent(MerchantsPageActivity.this, AppointmentBookingActivity.class);
					intentApt.putExtra("MERCHANT_INFO", merchantInfo);
					startActivityForResult(intentApt, 5);
					overridePendingTransition(0, R.anim.splash_fade_out);
					break;
				}
					
				case 6: {
					Intent intentBookCab = new Intent(MerchantsPageActivity.this, BookCabActivity.class);
					intentBookCab.putExtra("MERCHANT_INFO", merchantInfo);
					startActivity(intentBookCab);
					overridePendingTransition(0, R.anim.splash_fade_out);
					break;
				}

				default:
					break;
				}
			} else {
				showToastShort("Data not loaded yet");
			}
			break;
			
		case R.id.textViewReadAllReviews:			
			Intent intent = new Intent(this, RatingsAndReviewsActivity.class);
			intent.putExtra("MERCHANT_ID", merchantInfo.getId());
			startActivity(intent);
			overridePendingTransition(0, R.anim.splash_fade_out);
			break;
			
		case R.id.buttonWriteReview:			
			showRatingsReviewDialog();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The mobile field can hold several comma-separated numbers; each is trimmed, so "A, B" lists
	 * "A" and "B". Tapping one dials it. The popup is anchored to the tapped icon and closes on an
	 * outside touch.
	 */
	private void showPhoneNumbersPinDialog(View v) {			
		String[] arrPhoneNumbers = merchantInfo.getMobileNumber().split(",");
		ArrayList<String> arrLstPhoneNumbers = new ArrayList<String>();
		for (String number : arrPhoneNumbers) {
			arrLstPhoneNumbers.add(number.trim());
		}

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_phone_numbers, null, false);

		ListView listViewPhoneNumbers = (ListView) view.findViewById(R.id.listViewPhoneNumbers);
		
		listViewPhoneNumbers.setAdapter(new PhoneNumbersLvAdapter(mContext, arrLstPhoneNumbers));
		listViewPhoneNumbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Util.dialPhoneNumber(MerchantsPageActivity.this, (String)parent.getAdapter().getItem(position));
			}
		});

		new EasyDialog(this).setLayout(view)
				.setBackgroundColor(getResources().getColor(R.color.transparent_black_percent_80)).setLocationByAttachedView(v)
				.setGravity(1).setAnimationAlphaShow(600, 0.0f, 1.0f).setAnimationAlphaDismiss(600, 1.0f, 0.0f)
				.setTouchOutsideDismiss(true).setMatchParent(false).setMarginLeftAndRight(64, 128)
				.setOutsideColor(getResources().getColor(R.color.my_transperant)).show();
	}

	private void showRatingsReviewDialog() {
		RatingsReviewDialog dialog = new RatingsReviewDialog(this, merchantInfo.getId());
		// The title feature must be requested before show, and the transparent background lets the
		// dialog layout draw its own shape.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}
	
	/**
	 * On success, the local count and flag are updated instead of fetching the merchant again,
	 * which is what makes later taps show the already-liked message.
	 */
	private void likeThisMerchant() {
		progressBar.setVisibility(View.VISIBLE);
		WebServiceHandler.likeChannel(mContext, userVO, merchantInfo.getId(),
				new WebServiceListener() {
					@Override
					public void onResult(String response) {
						progressBar.setVisibility(View.GONE);
						showToastShort("This is now your favourite merchant");
						imgFav.setImageResource(R.drawable.icon_fav);
						merchantInfo.setFavCount(merchantInfo.getFavCount() + 1);
						merchantInfo.setIsFavMarked(true);
						((TextView)findViewById(R.id.textFavCount)).setText(""+merchantInfo.getFavCount());
					}

					@Override
					public void onError(int responseCode, String errorMessage) {
						progressBar.setVisibility(View.GONE);
						showToastShort("Error occurred while making this operation");
					}
				});
	}
	
	/**
	 * Reads the user again from preferences, parses the full channel from the response, and hands
	 * it to the share dialog. The progress dialog opened in onClick is dismissed on both outcomes.
	 */
	private void fetchChannelDetailsFromServerAndShare(long id) {
		UserVO userVo = ETPreferenceManager.getUserVO(mContext);		
		WebServiceHandler.getChannelDetails(mContext, userVo, id,
				new WebServiceListener() {
					@Override
					public void onResult(String response) {
						dismissProgress();
						Channel channel = new Gson().fromJson(response,	Channel.class);
						displayShareItemDialog(channel);
					}

					@Override
					public void onError(int responseCode, String errorMessage) {
						dismissProgress();
						Toast.makeText(mContext, "Error occurred while fetching required data.", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Creates the Google API client once and reuses it, connects it if needed, and asks whether
	 * high-accuracy location settings are met, with a 30-second interval and 5-second fastest
	 * interval. When a fix is possible, the system dialog is launched with request code 1000.
	 */
	private void showLocationSettingsAlert() {
		MerchantsPageActivity.IS_LOCATION_ALERT_SHOWN = true;
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(mContext)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}
		if (!mGoogleApiClient.isConnected())
			mGoogleApiClient.connect();

		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);

		// Asks for the settings dialog to be shown even if the user has declined it before.
		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
				.checkLocationSettings(mGoogleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				final Status status = result.getStatus();
				result.getLocationSettingsStates();
				switch (status.getStatusCode()) {
				case LocationSettingsStatusCodes.SUCCESS:
					// All location settings are satisfied.
					showToastShort("Location settings enabled");
					MerchantsPageActivity.IS_LOCATION_ALERT_SHOWN = true;
					break;
				case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
					// Location settings are not satisfied. But could be
					// fixed by showing the user a dialog.
					try {
						// Show the dialog by calling
						// startResolutionForResult(),
						// and check the result in onActivityResult().
						MerchantsPageActivity.IS_LOCATION_ALERT_SHOWN = false;
						status.startResolutionForResult(
								MerchantsPageActivity.this,
								1000);
					} catch (IntentSender.SendIntentException e) {
						// Ignore the error.
					}
					break;
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 5 and 6 pass a completed appointment or table booking up to this activity's caller
		// with the same flag, then close this page. Code 1000 comes from the location-settings
		// dialog and reopens the delivery dialog whatever the result. Any other code refreshes
		// promotions when stock management is on.
		switch (requestCode) {
		case 5:
			if (data != null) {
				boolean close = data.getBooleanExtra("booked", false);
				if (close) {
					Intent intent = new Intent();
					intent.putExtra("booked", close);
					setResult(5, intent);
					finish();
				}
			}
			
			break;
			
		case 6:
			if (data != null) {
				boolean close = data.getBooleanExtra("tablebooked", false);
				if (close) {
					Intent intent = new Intent();
					intent.putExtra("tablebooked", close);
					setResult(6, intent);
					finish();
				}
			}
			
			break;
			
		case 1000:
			alertForDeliveryAvailable();
			break;

		default:
			if (Util.isStockMgmt) {
				fetchPromosForThisMerchant();
			}			
			break;
		}
	}	

	@Override
	public void onConnected(Bundle bundle) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	/**
	 * Builds a new delivery-check dialog each time it is called, replacing viewinflate. It cannot
	 * be dismissed by back or outside touch, only by Cancel. It wires date, time, time-slot and
	 * address inputs to the shared p* and delivery fields.
	 */
	private void alertForDeliveryAvailable() {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflate = LayoutInflater.from(this);
        viewinflate = inflate.inflate(R.layout.dialog_delivery_details, null, false);
        builder.setView(viewinflate);

        final AlertDialog d = builder.create();
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        d.show();
        
       ((Button)viewinflate.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				d.dismiss();
				
			}
		}); 
       ((Button)viewinflate.findViewById(R.id.btnCheck)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Status codes from getDeliveryTimeRestrictions: 1 allows the check, 3 to 7 map to
				// the specific messages below, and anything else, including 2, shows the general
				// unavailable message.
				int message = getDeliveryTimeRestrictions(merchantInfo);
				if (message == 1) {
					if (!Util.isNetworkAvailable(mContext)) {
						showAlert(getString(R.string.toast_enable_internet_connection));
					} else if (checkAddressFields()) {
						// Builds a multi-line address text; the landmark line is skipped only when
						// the landmark is an empty string.
						StringBuilder builder = new StringBuilder();
						builder.append(selectedAddress.getAddress()).append(",\n");
						if(!"".equals(selectedAddress.getLandmark())){
							builder.append(selectedAddress.getLandmark()).append(",\n");
						}
						builder.append(selectedAddress.getCity()).append(",\n"); 
						builder.append(selectedAddress.getState()).append("\n"); 
						builder.append("PIN : ").append(selectedAddress.getPincode());                            	
						final String address = builder.toString();
						
						DeliveryAddressVO deliveryAddressVO = new DeliveryAddressVO(selectedAddress.getAddress(), selectedAddress.getLandmark(), 
								selectedAddress.getCity(), selectedAddress.getState(), selectedAddress.getPincode());
						// The chosen address is saved locally before the request, so it stays
						// saved even if the availability call fails.
						ETPreferenceManager.saveDeliveryAddressVOLocally(mContext, deliveryAddressVO);
						
						showProgress("Checking Delivery Availability\nPlease Wait...", false);
                    	UserVO userVo = ETPreferenceManager.getUserVO(mContext);
                    	// The server decides availability for this address. Success and error are
                    	// reported as available and not available, without looking at the response
                    	// body.
                    	WebServiceHandler.getDeliveryAvailability(mContext, userVo, merchantInfo.getId(), 
                         		address, 1, null, -1L, -1L, 
                         		new WebServiceListener() {							
									@Override
									public void onResult(String response) {
										dismissProgress();
										showAlert("Delivery is available on selected date & time at your location.");
									}
									
									@Override
									public void onError(int responseCode, String errorMessage) {
										dismissProgress();
										showAlert("Sorry! Delivery is not available on selected date & time at your location.");
									}
								});
					}				
				} else if (message == 3) {
					showAlert("Sorry! Delivery service will be closed on selected date.");
				} else if (message == 4) {
					showAlert("Sorry! Delivery time should not be previous.");
				} else if (message == 5) {
					showAlert("Sorry! It's insufficient time to process your order.");
				} else if (message == 6) {
					showAlert("Sorry! Delivery time is not in valid order date range.");
				} else if (message == 7) {
					showAlert("Sorry! No time slot available to process your order on selected date.");
				} else {
					showAlert("Sorry! Delivery is not available on selected date & time at your location.");
				}
			}
		});
        
        ((TableLayout)viewinflate.findViewById(R.id.tableDelivDetails)).setVisibility(View.VISIBLE);
		dDisplayDate = (EditText) viewinflate.findViewById(R.id.displayDate);
		dDisplayTime = (EditText) viewinflate.findViewById(R.id.displayTime);
		rdoGrpTimeSlots = (RadioGroup) viewinflate.findViewById(R.id.rdoGrpTimeSlots);
		rdoGrpTimeSlots.removeAllViews();
		// Slot radio buttons use ids 1, 2 and 3 for morning, noon and evening, set when they are
		// added. The delivery time becomes the chosen slot's end time on the chosen date. An
		// unmatched id leaves an empty string, which splits into one part and is skipped.
		rdoGrpTimeSlots.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String selectedTime = "";
				switch (rdoGrpTimeSlots.getCheckedRadioButtonId()) {
				case 1:
					selectedTime = merchantInfo.getDeliveryDetailJSON().getDeliveryHourMorningTo();
					break;

				case 2:
					selectedTime = merchantInfo.getDeliveryDetailJSON().getDeliveryHourNoonTo();
					break;

				case 3:
					selectedTime = merchantInfo.getDeliveryDetailJSON().getDeliveryHourEveningTo();
					break;

				default:
					break;
				}
				String[] arrTemp = selectedTime.split(":");
				if (arrTemp.length > 2) {
					try {
						int hour = Util.getSlotHourOfDay(arrTemp);
						// pHour is kept in 0 to 23 for display, while the raw hour goes to the
						// lenient Calendar, which rolls an hour of 24 into the next day.
						pHour = hour % 24;
						pMinute = Integer.parseInt(arrTemp[1].trim());
						pAM = pHour < 12 ? 0 : 1;

						Calendar calendar = Calendar.getInstance();
						calendar.set(pYear, pMonth, pDay, hour, pMinute, 0);
						deliveryTime = calendar.getTimeInMillis();
						deliveryCalenderIns = calendar;
						updateDisplay();
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		// Must run before the slot check, because getDeliveryTimeRestrictions reads deliveryTime
		// and deliveryCalenderIns, which this call fills in.
		setCurrentTimeByDefault();
		checkForCloseDaysAndValidTimeSlots();
		
		ImageView imgAddAddress = (ImageView) viewinflate.findViewById(R.id.imgAddAddress);
		imgAddAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddEditAddressDialog addEditAddressDialog = new AddEditAddressDialog(MerchantsPageActivity.this);
				addEditAddressDialog.show();
			}
		});
		
		// Addresses are loaded from the local database once per dialog; a selection is made
		// through the adapter and read back by checkAddressFields.
		arrLstAddresses = addressDb.getAllAddresses();
		
		HorizontalListView hlvAddresses = (HorizontalListView)viewinflate.findViewById(R.id.hlvAddresses);
		addressHlvAdapter = new AddressesHlvAdapter(mContext, arrLstAddresses);											
		hlvAddresses.setAdapter(addressHlvAdapter);
		hlvAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addressHlvAdapter.onItemClickedPos(position);
			}
		});
		
		ImageView pickTimeTextView = (ImageView) viewinflate.findViewById(R.id.pickTime);
		ImageView pickDateTextView = (ImageView) viewinflate.findViewById(R.id.pickDate);
		
		pickDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
		pickTimeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerDialog();
			}
		});
	}
	
	/**
	 * The earliest date is now minus one minute. Because the picked date keeps the current time of
	 * day, choosing today then lands just after calendarStart and is not rejected. The latest date
	 * is today plus the merchant's restriction days, or 30 if that value is missing or not a
	 * number, moved to the end of that day.
	 */
	private void showDatePickerDialog() {
		calendarStart = Calendar.getInstance(TimeZone.getDefault());
		calendarStart.add(Calendar.MINUTE, -1);
		
		calendarEnd = Calendar.getInstance(TimeZone.getDefault());		
		int restrictionDays = 30;
		if (merchantInfo != null && merchantInfo.getDeliveryDetailJSON() != null) {
			try {
				restrictionDays = Integer.parseInt(merchantInfo.getDeliveryDetailJSON().getOrderRestrictionDays());
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		calendarEnd.add(Calendar.DAY_OF_MONTH, restrictionDays);
		calendarEnd = Util.getEndOfDayCal(calendarEnd);
		
		DatePickerDialog dpd = DatePickerDialog.newInstance(
	        new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		            Calendar newDate = Calendar.getInstance();
		            newDate.set(year, monthOfYear, dayOfMonth);
		            
		            // Out-of-range picks fall back to today instead of being kept.
		            if (calendarStart.after(newDate)) {
		            	Toast.makeText(mContext, "You can not select previous date.", Toast.LENGTH_SHORT).show();
		            	newDate = Calendar.getInstance();
		            }
		            if (newDate.after(calendarEnd)) {
		            	Toast.makeText(mContext, "You can not select restricted date.", Toast.LENGTH_SHORT).show();
		            	newDate = Calendar.getInstance();
		            }
		            pYear = newDate.get(Calendar.YEAR);
		    		pMonth = newDate.get(Calendar.MONTH);
		    		pDay = newDate.get(Calendar.DAY_OF_MONTH);
		    		day_of_week = newDate.get(Calendar.DAY_OF_WEEK);
		    		
		    		Calendar calendar = Calendar.getInstance();
		    		// The new date is combined with the time already chosen. If that moment has
		    		// passed, everything resets to now; either way, the slots are rebuilt because
		    		// their validity depends on the date.
		    		calendar.set(pYear, pMonth, pDay, pHour, pMinute, 0);
		    		deliveryDate = calendar.getTimeInMillis();
		    		deliveryTime = calendar.getTimeInMillis();
		    		deliveryCalenderIns = calendar;
		    		if (deliveryDate < System.currentTimeMillis()) {
		    			Toast.makeText(mContext, "Please enter the time ahead of current.", Toast.LENGTH_SHORT).show();
		    			setCurrentTimeByDefault();
		    		} else {
		    			updateDisplay();
		    		}		    		
		    		checkForCloseDaysAndValidTimeSlots();
		        }
	        },
	        pYear, pMonth, pDay
        );
		dpd.setMinDate(calendarStart);
		dpd.setMaxDate(calendarEnd);
		dpd.setAccentColor(getResources().getColor(R.color.color_primary));
		dpd.setTitle("Delivery Date");
		dpd.show(getFragmentManager(), "DatePickerDialog");
	}
	
	/**
	 * The chosen hour and minute are applied to the current p* date and shown. The slot list is
	 * not rebuilt here, and the picker opens in 12-hour mode.
	 */
	private void showTimePickerDialog() {
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
		                @Override
		                public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
		                    pHour = hourOfDay;
		            		pMinute = minute;
		            		pAM = pHour < 12 ? 0 : 1;
		            		
		            		Calendar calendar = Calendar.getInstance();
		            		calendar.set(pYear, pMonth, pDay, pHour, pMinute, 0);
		            		deliveryTime = calendar.getTimeInMillis();
		            		deliveryCalenderIns = calendar;
		            		updateDisplay();
		                }
		            },
	                pHour, pMinute, false
	        );
		tpd.setAccentColor(getResources().getColor(R.color.color_primary));
		tpd.setTitle("Delivery Time");
		tpd.show(getFragmentManager(), "TimePickerDialog");
	}
	
	/**
	 * Clears any earlier choice, takes the first address the adapter marks as selected, and saves
	 * that selection in the database. It returns false and shows a toast when nothing is selected.
	 */
	public boolean checkAddressFields() {
		boolean result = false;
		this.selectedAddress = null;
		for (FsAddress fsAddress : arrLstAddresses) {
			if (fsAddress.isSelected()) {
				this.selectedAddress = fsAddress;
				addressDb.setSelected(fsAddress);
				break;
			}
		}
		if (null != this.selectedAddress) {			
			result = true;
		} else {
			showToastLong("Please select Delivery Address.");			
		}
		return result;
	}

	/**
	 * Shows either the free time row or the slot row for the chosen date. A closed day hides both
	 * rows and shows an alert. In partial-time mode, the slot buttons are rebuilt, keeping only
	 * slots whose end is far enough ahead, and the first one is checked, which fires the slot
	 * listener and sets the delivery time.
	 */
	private void checkForCloseDaysAndValidTimeSlots() {
		if (merchantInfo == null || viewinflate == null) {
			return;
		}
		int message = getDeliveryTimeRestrictions(merchantInfo);
		if (message == 3) {
			((TableRow) viewinflate.findViewById(R.id.tableRowTime)).setVisibility(View.GONE);
			((TableRow) viewinflate.findViewById(R.id.tableRowTimeSlots)).setVisibility(View.GONE);
			showAlert("Sorry! Delivery service will be closed on selected date.");
		} else {
			ChannelDeliveryDetailJSON deliveryDetailJSON = merchantInfo.getDeliveryDetailJSON();
			if (deliveryDetailJSON != null) {
				if (deliveryDetailJSON.getDeliveryHourPartialTime() != null && deliveryDetailJSON.getDeliveryHourPartialTime()) {
					((TableRow) viewinflate.findViewById(R.id.tableRowTimeSlots)).setVisibility(View.VISIBLE);
					((TableRow) viewinflate.findViewById(R.id.tableRowTime)).setVisibility(View.GONE);

					if (rdoGrpTimeSlots != null) {
						rdoGrpTimeSlots.removeAllViews();
						LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						if (deliveryDetailJSON.getDeliveryHourMorningFrom() != null && !"".equals(deliveryDetailJSON.getDeliveryHourMorningFrom()) 
							&& deliveryDetailJSON.getDeliveryHourMorningTo() != null && !"".equals(deliveryDetailJSON.getDeliveryHourMorningTo())
							&& isValidTimeForOrder(deliveryDetailJSON.getDeliveryHourMorningTo(), deliveryDetailJSON.getDhPartialMorningOrderTime())) {
							RadioButton rdoBtnSlot = (RadioButton)inflater.inflate(R.layout.rdo_btn_unit, null);
							rdoBtnSlot.setText(deliveryDetailJSON.getDeliveryHourMorningFrom() + "  to  " + deliveryDetailJSON.getDeliveryHourMorningTo());
							rdoBtnSlot.setId(1);
							rdoGrpTimeSlots.addView(rdoBtnSlot);
						}

						if (deliveryDetailJSON.getDeliveryHourNoonFrom() != null && !"".equals(deliveryDetailJSON.getDeliveryHourNoonFrom())
							&& deliveryDetailJSON.getDeliveryHourNoonTo() != null && !"".equals(deliveryDetailJSON.getDeliveryHourNoonTo())
							&& isValidTimeForOrder(deliveryDetailJSON.getDeliveryHourNoonTo(), deliveryDetailJSON.getDhPartialNoonOrderTime())) {
							RadioButton rdoBtnSlot = (RadioButton)inflater.inflate(R.layout.rdo_btn_unit, null);
							rdoBtnSlot.setText(deliveryDetailJSON.getDeliveryHourNoonFrom() + "  to  " + deliveryDetailJSON.getDeliveryHourNoonTo());
							rdoBtnSlot.setId(2);
							rdoGrpTimeSlots.addView(rdoBtnSlot);
						}

						if (deliveryDetailJSON.getDeliveryHourEveningFrom() != null && !"".equals(deliveryDetailJSON.getDeliveryHourEveningFrom())
							&& deliveryDetailJSON.getDeliveryHourEveningTo() != null && !"".equals(deliveryDetailJSON.getDeliveryHourEveningTo())
							&& isValidTimeForOrder(deliveryDetailJSON.getDeliveryHourEveningTo(), deliveryDetailJSON.getDhPartialEveningOrderTime())) {
							RadioButton rdoBtnSlot = (RadioButton)inflater.inflate(R.layout.rdo_btn_unit, null);
							rdoBtnSlot.setText(deliveryDetailJSON.getDeliveryHourEveningFrom() + "  to  " + deliveryDetailJSON.getDeliveryHourEveningTo());
							rdoBtnSlot.setId(3);
							rdoGrpTimeSlots.addView(rdoBtnSlot);
						}
					}					
					if (rdoGrpTimeSlots.getChildCount() > 0) {
						((RadioButton)rdoGrpTimeSlots.getChildAt(0)).setChecked(true);
					}
				} else {
					((TableRow) viewinflate.findViewById(R.id.tableRowTimeSlots)).setVisibility(View.GONE);
					((TableRow) viewinflate.findViewById(R.id.tableRowTime)).setVisibility(View.VISIBLE);
				}
			} else {
				((TableRow) viewinflate.findViewById(R.id.tableRowTimeSlots)).setVisibility(View.GONE);
				((TableRow) viewinflate.findViewById(R.id.tableRowTime)).setVisibility(View.VISIBLE);
			}
		} 
	}
	
	/**
	 * Accepts a slot only if its end, on the chosen date, is later than now plus the required
	 * hours. With a slot ending at 19:30, a requirement of "2" and a current time of 18:00, the
	 * deadline is 20:00 and the slot is rejected. A null requirement or an unparsable time also
	 * rejects it.
	 */
	private boolean isValidTimeForOrder(String selectedTime, String strOrderTime) {
		boolean isValidTime = false;
		String[] arrTemp = selectedTime.split(":");
		if (arrTemp.length > 2) {
			try {
				// "07:30:PM" becomes 19:30; a slot ending at 12 AM ends at midnight after the chosen day.
				int hr = Util.getSlotHourOfDay(arrTemp);
				int min = Integer.parseInt(arrTemp[1].trim());
				
				Calendar calendar = Calendar.getInstance();
				calendar.set(pYear, pMonth, pDay, hr, min, 0);
				
				if (strOrderTime != null) {
					int orderTime = Integer.parseInt(strOrderTime);
					Calendar currentInstance = Calendar.getInstance();
					currentInstance.add(Calendar.HOUR_OF_DAY, orderTime);
					isValidTime = calendar.getTimeInMillis() > currentInstance.getTimeInMillis() ? true : false;
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		return isValidTime;
	}
	
	/**
	 * Resets every date and time field to the current moment and refreshes the dialog text; it is
	 * used when the dialog opens and after a past time is picked.
	 */
	private void setCurrentTimeByDefault() {
		Calendar cal = Calendar.getInstance();
		pYear = cal.get(Calendar.YEAR);
		pMonth = cal.get(Calendar.MONTH);
		pDay = cal.get(Calendar.DAY_OF_MONTH);
		day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		pHour = cal.get(Calendar.HOUR_OF_DAY);
		pMinute = cal.get(Calendar.MINUTE);
		pAM = cal.get(Calendar.AM_PM);
		deliveryDate = cal.getTimeInMillis();
		deliveryTime = cal.getTimeInMillis();
		deliveryCalenderIns = cal;
		updateDisplay();
	}
	
	/**
	 * Formats the date as month/day/year with a one-based month, and the time in 12-hour form with
	 * two digits. For example, pHour 0 and pMinute 5 show "12:05 AM", and pHour 13 shows "01:..
	 * PM".
	 */
	private void updateDisplay() {
		if (dDisplayDate != null) {
			dDisplayDate.setText(new StringBuilder().append(pMonth + 1).append("/")
					.append(pDay).append("/").append(pYear).append(" "));
		}
		if (dDisplayTime != null) {
			int setHour = pHour;
			String AM_PM;
			if (setHour < 12) {
				AM_PM = "AM";
			} else {
				AM_PM = "PM";
				setHour -= 12;
			}
			if (setHour == 0) {
				setHour = 12;
			}
			dDisplayTime.setText(new StringBuilder()
					.append(("" + setHour).length() > 1 ? setHour : "0" + setHour)
					.append(":")
					.append(("" + pMinute).length() > 1 ? pMinute : "0" + pMinute)
					.append(" ").append(AM_PM));
		}
	}
	
	/**
	 * Checks the chosen delivery moment in a fixed order: no details (2), earlier than dialog
	 * opening (4), closed weekday (3), outside the picker range (6), then the hours mode. Full day
	 * and full time return the processing-time result. A full-time moment outside its window falls
	 * through to the partial check, which returns 1 if any slot button exists and 7 otherwise;
	 * anything left returns 2.
	 */
	private int getDeliveryTimeRestrictions(MerchantJSON merchantInfo) {
		if(merchantInfo == null || merchantInfo.getDeliveryDetailJSON() == null) {
			return 2;
		}
		if (deliveryTime < openTimeStamp) {
			return 4;
		}
		
		boolean isClosedDay = false;
		// Closed-day numbers are compared directly with Calendar's DAY_OF_WEEK value for the
		// chosen date; the local variable shadows the field of the same name.
		int day_of_week = deliveryCalenderIns.get(Calendar.DAY_OF_WEEK);
		if (merchantInfo.getDeliveryDetailJSON().getClosedDays() != null && !"".equals(merchantInfo.getDeliveryDetailJSON().getClosedDays())) {
		    String daysArray[] = merchantInfo.getDeliveryDetailJSON().getClosedDays().split(",");
		    int count = daysArray.length;
		    for (int i = 0; i < count; i++) {
		    	try {
			    	if (day_of_week == Integer.parseInt(daysArray[i])) {
			    		isClosedDay = true;
			    		break;
			    	}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    		break;
		    	}
		    }
		}
		if(isClosedDay){
			return 3;
		}
		
		if (calendarStart != null && calendarEnd != null && (deliveryTime < calendarStart.getTimeInMillis() || deliveryTime > calendarEnd.getTimeInMillis())) {
			return 6;
		}
		
		if(merchantInfo.getDeliveryDetailJSON().getDeliveryHourFullDay() != null && merchantInfo.getDeliveryDetailJSON().getDeliveryHourFullDay()){
			return checkOrderProcessTime(merchantInfo.getDeliveryDetailJSON().getDhFullDayOrderTime());
		} else if(merchantInfo.getDeliveryDetailJSON().getDeliveryHourFullTime() != null && merchantInfo.getDeliveryDetailJSON().getDeliveryHourFullTime()){
			if (merchantInfo.getDeliveryDetailJSON().getDeliveryHourOpeningFrom() != null
					&& merchantInfo.getDeliveryDetailJSON().getDeliveryHourOpeningTo() != null) {
				// The opening window is built on the chosen date from the colon-separated strings,
				// and both ends count as inside.
				Calendar calDeliveryOpeningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getDeliveryDetailJSON().getDeliveryHourOpeningFrom());
				Calendar calDeliveryOpeningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getDeliveryDetailJSON().getDeliveryHourOpeningTo());
				if (deliveryCalenderIns.getTimeInMillis() >= calDeliveryOpeningFrom.getTimeInMillis()
						&& deliveryCalenderIns.getTimeInMillis() <= calDeliveryOpeningTo.getTimeInMillis()) {
					return checkOrderProcessTime(merchantInfo.getDeliveryDetailJSON().getDhFullTimeOrderTime());
				}
			}
		}
		if(merchantInfo.getDeliveryDetailJSON().getDeliveryHourPartialTime() != null && merchantInfo.getDeliveryDetailJSON().getDeliveryHourPartialTime()){
            return rdoGrpTimeSlots.getChildCount() > 0 ? 1 : 7;
		} 
		return 2;
	}
	
	/**
	 * Returns 5 when the delivery moment is earlier than now plus the required hours, and 1
	 * otherwise. For example, delivery at 15:00 with "3" hours required at 13:00 gives a 16:00
	 * deadline, so the result is 5. A missing or unparsable value returns 2.
	 */
	private int checkOrderProcessTime(String strOrderTime) {
		if (strOrderTime != null) {
			try {
				int orderTime = Integer.parseInt(strOrderTime);
				Calendar currentInstance = Calendar.getInstance();
				currentInstance.add(Calendar.HOUR_OF_DAY, orderTime);
				return deliveryCalenderIns.getTimeInMillis() < currentInstance.getTimeInMillis() ? 5 : 1;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return 2;
	}

	@Override
	public void onAddressAdded(FsAddress fsAddress) {
		if (addressHlvAdapter != null) {
			addressHlvAdapter.onAddressAdded(fsAddress);			
		}		
	}

	@Override
	public void onAddressUpdated() {
		
	}

	@Override
	public void onAddressDeleted(FsAddress fsAddress) {
		
	}
}
