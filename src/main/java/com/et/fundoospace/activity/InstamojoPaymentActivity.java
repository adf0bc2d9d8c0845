/*
 * Runs an Instamojo checkout inside one screen. It first shows a local refund policy page and the
 * grand total. It fetches a transaction reference from the shop server, and on Pay Now it gets an
 * access token, creates a payment request and loads that request's long URL in the WebView. When
 * the WebView reaches the shop's return page, a delayed status check runs: it reads the payment,
 * then its transaction details, and posts the raw transaction JSON to the shop server, which
 * decides the success or failure panel. The callbacks share transactionIdJSON, paymentReqResponse,
 * paymentResponse and several flags, and much of the order data lives in static CardConsts fields.
 */
package com.et.fundoospace.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.InstaMojo;
import com.et.fundoospace.entity.TechProcessToken;
import com.et.fundoospace.entity.TransactionIdJSON;
import com.et.fundoospace.http.vo.DeliveryDetails;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.paymentgateway.instamojo.HttpResponseCallback;
import com.et.fundoospace.paymentgateway.instamojo.Instamojo;
import com.et.fundoospace.paymentgateway.instamojo.entity.GetTransactionResponse;
import com.et.fundoospace.paymentgateway.instamojo.entity.PaymentTransactionResponse;
import com.et.fundoospace.util.CardConsts;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.Utilities;
import com.et.fundoospace.util.WebServiceHandler;
import com.et.fundoospace.vo.AccessTokenResponse;
import com.et.fundoospace.vo.ErrorInstaResponse;
import com.et.fundoospace.vo.PaymentReqResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

public class InstamojoPaymentActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView instaWebview;
	private LinearLayout linLayPaymentResultButtons,
			linLayCardPaymentResult, linLayCardPaymentDetails,
			linLayPaymentDetailsButtons;
	private Button buttonDone, buttonBack, buttonPayNow;
	private TableLayout tableRestroDetails;
	private TextView textViewPaymentResult, textViewGrandTotal,
			cardPaymentDetailsTv;
	private ImageView imageViewStamp;
	/**
	 * Raw body of the transaction-details reply, posted unchanged by submitShopCartDetails. It
	 * stays empty until that reply arrives.
	 */
	private String paymentResponse = "";
	/**
	 * Counts page starts for the MyBrowser client. Only the first start and finish show and
	 * dismiss the progress dialog, so later redirects inside the gateway run without one.
	 */
	private int counter = 0;
	/**
	 * Main-looper handler, so the delayed status check runs on the UI thread and can touch views
	 * and dialogs.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set in onDestroy so callbacks arriving after the screen closes skip showProgress.
	 */
	private boolean isScreenDestroyed = false;
	private DeliveryDetails details;
	private ArrayList<WidShopCartItem> items;
	private TechProcessToken TPSL_TOKEN;
	Instamojo instamojo;
	private Gson gson;
	private long channelId;
	private PaymentReqResponse paymentReqResponse;
	private String clientId, clientSecret, userName, password, name,
			mobile_number, email_id;
	private InstaMojo instaMojoEntity;

	public static double PAYMENT_AMOUNT = 15.0;

	/**
	 * Starts as an empty object so onClick can test getTransactionId() before any server reply; 0
	 * is treated as no reference yet.
	 */
	private TransactionIdJSON transactionIdJSON = new TransactionIdJSON();

	/**
	 * isPayNowClicked lets a late transaction-id reply continue straight into payment.
	 * isAlreadyPosted limits each visit to the return page to one scheduled status check.
	 * isPaymentSuccess picks the result text and is cleared after each display.
	 */
	private boolean isPayNowClicked = false, isAlreadyPosted = false,
			isPaymentSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instamojopayment);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true); // show back button
			actionBar.setHomeButtonEnabled(true);
		}

		// Must run before the total is displayed below, because it fills CardConsts.grandTotal
		// from the intent.
		initializeVariable();
		initializeUI();
		textViewGrandTotal.setText(getString(R.string.Rs) + " "
				+ CardConsts.grandTotal + "/-");
		instaWebview.setInitialScale(170);
		instaWebview.getSettings().setBuiltInZoomControls(true);
		instaWebview.getSettings().setDisplayZoomControls(false);
		// Placeholder content until setPaymentUrlToWebView replaces it. No MyBrowser client is
		// attached yet, so this load does not touch counter.
		instaWebview.loadUrl("file:///android_asset/refund_cancellation_policy.html");

		// Fetched early so Pay Now can go directly to the token step. If this fails, the id stays
		// 0 and Pay Now requests it again.
		getPaymentTransactionId();
	}

	/**
	 * Copies the launch extras into fields and into static CardConsts values that other screens
	 * share, so each launch overwrites them. Missing ids and total default to 0 and type defaults
	 * to 2.
	 */
	public void initializeVariable() {
		instamojo = new Instamojo(this);
		gson = new Gson();
		Intent data = getIntent();
		channelId = data.getLongExtra("adv_channel_id", 0);
		clientId = data.getStringExtra("clientId");
		clientSecret = data.getStringExtra("clientSecret");
		userName = data.getStringExtra("userName");
		password = data.getStringExtra("password");
		name = data.getStringExtra("name");
		mobile_number = data.getStringExtra("mobile_number");
		email_id = data.getStringExtra("email_id");
		CardConsts.advId = data.getLongExtra("adv_id", 0);
		CardConsts.promoId = data.getLongExtra("promo_id", 0);
		CardConsts.type = data.getIntExtra("type", 2);
		CardConsts.grandTotal = data.getFloatExtra("grandTotal", 0.0f);
		CardConsts.finalOrder = data.getStringExtra("finalOrder");
		CardConsts.delivery = data.getStringExtra("delivery");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.buttonBack:
			finish();
			break;

		// The flag is set before any request, so that if the id is still missing, the reply in
		// getPaymentTransactionId continues into the token call.
		case R.id.buttonPayNow:
			isPayNowClicked = true;
			if (transactionIdJSON.getTransactionId() != 0) {
				callGetUserAccessToken();
			} else {
				getPaymentTransactionId();
			}

			break;

		// After a successful post the button closes the screen; before that it retries the post,
		// which is the path offered by the failure panel.
		case R.id.buttonDone:

			if (CardConsts.isPayementStatusPosted) {
				finishWithPostedSuccess();
			} else if (Util.isNetworkAvailable(this)) {
				submitShopCartDetails();
			} else {
				showToastShort("Please check your internet connection, try again later.");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Asks the shop server for the order's transaction and order ids. It sends the user, channel,
	 * total, the constant 3 (also sent when the status is posted), the cart response held by
	 * OrderDetailsActivity, and the type. Both outcomes dismiss the progress dialog.
	 */
	private void getPaymentTransactionId() {
		showProgress("Loading...", false);
		WebServiceHandler.getPaymentTransactionId(
				mContext,
				ETPreferenceManager.getUserVO(getApplicationContext()),
				channelId,
				CardConsts.grandTotal,
				3,
				OrderDetailsActivity.widShopCartResponse,
				CardConsts.type,
				new WebServiceListener() {

					@Override
					public void onResult(String response) {
						dismissProgress();
						if (response != null) {
							Gson gson = new Gson();
							// Replaces the placeholder, so later calls read the real transaction
							// and order ids. During onCreate isPayNowClicked is false, so the
							// reply is only stored.
							transactionIdJSON = gson.fromJson(response,
									TransactionIdJSON.class);

							if (isPayNowClicked) {
								hideUIOnPayNowClick();
								callGetUserAccessToken();
							}
						} else {
							showToastShort("Error occured while fetching Reference Number.");
						}
					}

					@Override
					public void onError(int responseCode, String errorMessage) {
						dismissProgress();
						showToastShort("Error occured while fetching Reference Number.");
					}
				});

	}

	/**
	 * Shared by every status post. On success it sets the static posted flag so the next Done
	 * closes the screen. On failure it shows the failure panel and leaves the flag clear, so Done
	 * posts again.
	 */
	WebServiceListener shopResponseListener = new WebServiceListener() {

		@Override
		public void onResult(String response) {
			dismissProgress();
			Toast.makeText(InstamojoPaymentActivity.this,
					R.string.your_booking_request_is_registered_,
					Toast.LENGTH_LONG).show();
			CardConsts.isPayementStatusPosted = true;
			isPaymentSuccess = true;
			setPaymentResult();
		}

		@Override
		public void onError(int responseCode, String errorMessage) {
			dismissProgress();
			isPaymentSuccess = false;
			setPaymentResult();
			Toast.makeText(InstamojoPaymentActivity.this,
					R.string.press_ok_to_post_status,
					Toast.LENGTH_LONG).show();
		}
	};

	private void submitShopCartDetails() {

		// The delayed status check can complete after onDestroy, so no dialog is shown on a
		// destroyed screen, while the post itself still goes out.
		if (!isScreenDestroyed)
			showProgress(getString(R.string.submitting_booking_request_), false);

		UserVO user = ETPreferenceManager.getUserVO(this);
		WebServiceHandler.postPaymentResponseInstaMojo(
				getApplicationContext(),
				user,
				3,
				transactionIdJSON.getOrderId(),
				OrderDetailsActivity.widShopCartResponse,
				paymentResponse,
				CardConsts.type,
				transactionIdJSON.getTransactionId(), shopResponseListener);
	}

	/**
	 * Clears the static flag so the next checkout starts unposted. It returns result code 3 with a
	 * close extra to the caller.
	 */
	private void finishWithPostedSuccess() {
		CardConsts.isPayementStatusPosted = false;
		isAlreadyPosted = false;
		Intent data = new Intent();
		data.putExtra("close", true);
		setResult(3, data);
		finish();
	}

	/**
	 * First step of the payment chain. The progress dialog shows only for a user-driven call. A
	 * token is saved through Utilities, and the later Instamojo calls read it back from there. A
	 * reply whose token is null ends the chain at this point.
	 */
	private void callGetUserAccessToken() {

		if (isPayNowClicked)
			showProgress("Loading...", false);

		instamojo.postUserAccessToken(clientId, clientSecret, userName,
				password, new HttpResponseCallback() {

					@Override
					public void onHttpResponse(String response) {
						AccessTokenResponse res = gson.fromJson(response,
								AccessTokenResponse.class);
						if (res.getAccess_token() != null) {
							Utilities.saveUserAccessToken(mContext,
									res.getAccess_token());
							hideUIOnPayNowClick();
							callCreatePaymentRequest();
						}
					}

					// A non-null body is parsed as the gateway's error JSON to show its message; a
					// null body is reported as a connectivity problem. The other three Instamojo
					// callbacks handle errors the same way.
					@Override
					public void onHttpError(String response) {
						dismissProgress();
						if (response != null) {
							ErrorInstaResponse res = gson.fromJson(response,
									ErrorInstaResponse.class);
							Toast.makeText(mContext, res.getMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									"Please check your internet connection.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Sends the customer fields and the total as text; for example, a grandTotal of 150.0f becomes
	 * "150.0". The whole reply is kept because callGetCurrentPaymentInfo later needs its id. The
	 * long URL is saved and read back by setPaymentUrlToWebView.
	 */
	private void callCreatePaymentRequest() {
		instamojo.postPaymentRequest(mobile_number, name, email_id,
				String.valueOf(CardConsts.grandTotal),
				Utilities.getUserAccessToken(this), new HttpResponseCallback() {

					@Override
					public void onHttpResponse(String response) {
						dismissProgress();
						paymentReqResponse = gson.fromJson(response,
								PaymentReqResponse.class);
						if (paymentReqResponse.getLongurl() != null) {
							Utilities.saveLongURL(mContext,
									paymentReqResponse.getLongurl());
							setPaymentUrlToWebView();
						}
					}

					@Override
					public void onHttpError(String response) {
						dismissProgress();
						if (response != null) {
							ErrorInstaResponse res = gson.fromJson(response,
									ErrorInstaResponse.class);
							Toast.makeText(mContext, res.getMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									"Please check your internet connection.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Depends on paymentReqResponse from a successful callCreatePaymentRequest, since it queries
	 * by that request's id. On a "Completed" status, compared ignoring case, the progress dialog
	 * stays open for callGetCurrentTransactionInfoFromURL, which dismisses it. Any other status
	 * shows a failure toast instead.
	 */
	private void callGetCurrentPaymentInfo() {
		if (!isScreenDestroyed)
			showProgress("Loading... ", false);
		instamojo.getCurrentPaymentInfoFromId(paymentReqResponse.getId(),
				Utilities.getUserAccessToken(this), new HttpResponseCallback() {
					@Override
					public void onHttpResponse(String response) {
						PaymentTransactionResponse paymentTransactionResponse = new Gson()
								.fromJson(response,
										PaymentTransactionResponse.class);
						if (paymentTransactionResponse.getStatus()
								.equalsIgnoreCase("Completed")) {
							String[] url = paymentTransactionResponse
									.getPayments();
							// Only a non-empty payments array whose first entry is not blank moves
							// on to the next step. Otherwise nothing further happens.
							if (url.length != 0
									&& !url[0].equalsIgnoreCase("")) {
								callGetCurrentTransactionInfoFromURL(url[0]);
							}
						} else {
							dismissProgress();
							Toast.makeText(
									mContext,
									"Payment Transaction has been failed, please try again later.",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onHttpError(String response) {
						dismissProgress();
						if (response != null) {
							ErrorInstaResponse res = gson.fromJson(response,
									ErrorInstaResponse.class);
							Toast.makeText(mContext, res.getMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									mContext,
									"Something went wrong! Please check your internet connection.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Last gateway step. The raw body is stored before parsing, so the shop server receives the
	 * gateway's exact JSON. A true status triggers the post; a false status only shows a toast and
	 * shows no result panel.
	 */
	private void callGetCurrentTransactionInfoFromURL(String url) {
		instamojo.getCurrentTransactiontInfoFromURL(url,
				Utilities.getUserAccessToken(this), new HttpResponseCallback() {
					@Override
					public void onHttpResponse(String response) {
						dismissProgress();
						paymentResponse = response;
						GetTransactionResponse getTransactionResponse = new Gson()
								.fromJson(response,
										GetTransactionResponse.class);
						if (getTransactionResponse.getStatus()) {
							submitShopCartDetails();
						} else {
							Toast.makeText(
									mContext,
									"Payment Transaction has been failed, please try again later.",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onHttpError(String response) {
						dismissProgress();
						if (response != null) {
							ErrorInstaResponse res = gson.fromJson(response,
									ErrorInstaResponse.class);
							Toast.makeText(mContext, res.getMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									"Please check your internet connection.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Finds the views and attaches this activity as click listener for Done, Back and Pay Now.
	 * Visibility changes elsewhere rely on these references being set here during onCreate.
	 */
	private void initializeUI() {
		linLayPaymentResultButtons = (LinearLayout) findViewById(R.id.linLayPaymentResultButtons);
		linLayCardPaymentResult = (LinearLayout) findViewById(R.id.linLayCardPaymentResult);
		linLayCardPaymentDetails = (LinearLayout) findViewById(R.id.linLayCardPaymentDetails);
		linLayPaymentDetailsButtons = (LinearLayout) findViewById(R.id.linLayPaymentDetailsButtons);
		tableRestroDetails = (TableLayout) findViewById(R.id.tableRestroDetails);
		textViewPaymentResult = (TextView) findViewById(R.id.textViewPaymentResult);
		imageViewStamp = (ImageView) findViewById(R.id.imageViewStamp);
		textViewGrandTotal = (TextView) findViewById(R.id.textViewGrandTotal);
		cardPaymentDetailsTv = (TextView) findViewById(R.id.cardPaymentDetailsTv);
		linLayPaymentResultButtons = (LinearLayout) findViewById(R.id.linLayPaymentResultButtons);
		buttonDone = (Button) findViewById(R.id.buttonDone);
		buttonDone.setOnClickListener(this);

		instaWebview = (WebView) findViewById(R.id.instaWebView);
		buttonDone = (Button) findViewById(R.id.buttonDone);
		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonPayNow = (Button) findViewById(R.id.buttonPayNow);

		buttonDone.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
		buttonPayNow.setOnClickListener(this);
	}

	/**
	 * Keeps every navigation inside this WebView by loading the URL itself and returning true, so
	 * the return page also loads here and onPageFinished can detect it.
	 */
	private class MyBrowser extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Example: the gateway's first page start makes counter 1 and shows the dialog, and
			// its finish with counter 1 dismisses it. Later pages push counter to 2 or more and
			// show no dialog.
			counter++;

			if (counter == 1)
				showProgress(false);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Once the gateway redirects back, check the payment status after a short delay
			if (!isAlreadyPosted
					&& url.contains("http://app.shop.example/Adserver/InstaMojoPayment")) {
				// The flag is set before scheduling, so repeated finish callbacks for the return
				// page schedule only one check, 5000 ms later. The wait gives the gateway time to
				// record the payment before its status is read.
				isAlreadyPosted = true;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						callGetCurrentPaymentInfo();
					}
				}, 5000);
			}

			if (counter == 1)
				dismissProgress();
			else if (counter == 2) {
			}

		}
	}

	/**
	 * Clearing the history drops the policy page from the back list. MyBrowser must be attached
	 * before the load so the first gateway page is counted. JavaScript is enabled for the
	 * gateway's page.
	 */
	private void setPaymentUrlToWebView() {
		instaWebview.clearHistory();
		instaWebview.setWebViewClient(new MyBrowser());
		instaWebview.getSettings().setLoadsImagesAutomatically(true);
		instaWebview.getSettings().setJavaScriptEnabled(true);
		instaWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		instaWebview.loadUrl(Utilities.getLongUrl(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// The pending status check still runs so that a completed payment is posted; it shows no dialog.
		isScreenDestroyed = true;
		super.onDestroy();
	}

	/**
	 * Swaps the details view, the WebView and the pay buttons for the result panel and its
	 * buttons.
	 */
	private void showLinLayPaymentResult() {
		cardPaymentDetailsTv.setVisibility(View.GONE);
		tableRestroDetails.setVisibility(View.GONE);
		instaWebview.setVisibility(View.GONE);
		linLayPaymentDetailsButtons.setVisibility(View.GONE);
		linLayCardPaymentResult.setVisibility(View.VISIBLE);
		linLayPaymentResultButtons.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads isPaymentSuccess and then clears it, so every later display needs the listener to set
	 * it again. Example: a grandTotal of 150.0 shows "Rs 150.0/-" in either message.
	 */
	private void setPaymentResult() {
		showLinLayPaymentResult();

		if (isPaymentSuccess) {
			textViewPaymentResult.setText("Thank You, \n\t\tYour payment of Rs "
					+ CardConsts.grandTotal
					+ "/- has been done successfully.\n\t\tYour order will be ready soon.");
			imageViewStamp.setImageDrawable(getResources().getDrawable(
					R.drawable.success_stamp));
		} else {
			textViewPaymentResult
					.setText("Oops, \n\t\tError occurred while making a paymet of Rs "
							+ CardConsts.grandTotal + "/-.\n\t\tPlease try again.");
			imageViewStamp.setImageDrawable(getResources().getDrawable(
					R.drawable.failed_stamp));
		}
		isPaymentSuccess = false;

	}

	/**
	 * Hides the details, the result panel and both button rows, leaving only the WebView to host
	 * the gateway page. It is called from both the transaction-id reply and a successful token
	 * reply.
	 */
	private void hideUIOnPayNowClick() {
		cardPaymentDetailsTv.setVisibility(View.GONE);
		tableRestroDetails.setVisibility(View.GONE);
		linLayCardPaymentResult.setVisibility(View.GONE);
		linLayPaymentDetailsButtons.setVisibility(View.GONE);
		linLayPaymentResultButtons.setVisibility(View.GONE);
	}
}
