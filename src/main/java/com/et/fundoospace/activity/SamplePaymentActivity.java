/*
 * Runs a card payment screen in one of two modes, chosen by whether the launching intent carries a
 * "payment_id" extra. Without it, the activity copies order data into static CardConsts fields,
 * shows the grand total and a bundled refund policy page, and fetches a transaction reference from
 * the server. Pay Now then hands the amount and reference to the EBS SDK. With the extra, it
 * parses the gateway result, shows success or failure, and posts it to the server. Static fields
 * carry the amount, reference and order id between instances, and finishing goes through a
 * broadcast this activity listens for.
 */
package com.et.fundoospace.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ebs.android.sdk.Config;
import com.ebs.android.sdk.EBSPayment;
import com.ebs.android.sdk.PaymentRequest;
import com.et.fundoospace.R;
import com.et.fundoospace.entity.TransactionIdJSON;
import com.et.fundoospace.http.vo.DeliveryDetails;
import com.et.fundoospace.http.vo.EbsResponse;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.CardConsts;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

public class SamplePaymentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Action used both to send and to receive the finish broadcast, so every registered instance
	 * of this activity finishes when it is sent.
	 */
	private static final String FINISH_ALL_RECEIVED = "com.et.fundoospace.finishall";
	public static final String HOST_NAME = "com.et.fundoospace.activity.SamplePaymentActivity";
	public static final String SECRET_KEY = "YOUR_EBS_SECRET_KEY";
	public static final int ACC_ID = 18123;
	public static final int PAYMENT_SUCCESS = 0;
	/**
	 * Static, so it keeps the last computed total for any later instance in the same process; it
	 * starts at 1 until a total is read.
	 */
	public static double PAYMENT_AMOUNT = 1;
	/**
	 * Stays null until the transaction id request succeeds, and Pay Now uses that null to decide
	 * whether it must fetch first.
	 */
	public static String REFERENCE_NO = null;
	private LinearLayout linLayCardPaymentDetails, linLayPaymentDetailsButtons, linLayCardPaymentResult, linLayPaymentResultButtons;
	private WebView webViewRefundCancellationPolicy;
	private Button buttonBack, buttonPayNow, buttonDone;
	private TextView textViewGrandTotal, textViewPaymentResult;
	/**
	 * Static so that an instance in result mode can still read the order id fetched by an instance
	 * in details mode, as long as both run in the same process.
	 */
	private static TransactionIdJSON transactionIdJSON = new TransactionIdJSON();
	private ImageView imageViewStamp;
	private long channelId;
	
	private DeliveryDetails details;
	private ArrayList<WidShopCartItem> items;
	/**
	 * Any FINISH_ALL_RECEIVED broadcast closes this screen with the posted-success result.
	 */
	private BroadcastReceiver mFinishAllReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	finishWithPostedSuccess();
        }
    };
    private String payment_id = "";
    /**
     * isPayNowClicked lets a late reference reply still start the gateway; isDoneClicked lets a
     * late post reply still close the screen.
     */
    private boolean isDoneClicked = false, isPayNowClicked = false;
    	
	/**
	 * Handles the reply to posting the payment response, whether the post came from onCreate or
	 * from Done.
	 */
	WebServiceListener shopResponseListener = new WebServiceListener(){

		@Override
		public void onResult(String response) {
			dismissProgress();
			Toast.makeText(SamplePaymentActivity.this, R.string.your_booking_request_is_registered_, Toast.LENGTH_LONG).show();
			
			// Marks the post as done so that a later Done press broadcasts at once instead of
			// posting again.
			CardConsts.isPayementStatusPosted = true;
			
			// Done was pressed while the post was still running, so closing waits until now.
			if(isDoneClicked)
			{
				Intent i = new Intent(FINISH_ALL_RECEIVED);
				mContext.sendBroadcast(i);
			}
		}

		@Override
		public void onError(int responseCode, String errorMessage) {
			dismissProgress();
			// The posted flag stays false here, so pressing Done again retries the post.
			Toast.makeText(SamplePaymentActivity.this, R.string.press_ok_to_post_status, Toast.LENGTH_LONG).show();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sample_payment);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		// Enable the Up button
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// Registered here and unregistered in onDestroy, so the receiver is live for the whole
		// life of the activity.
		registerReceiver(mFinishAllReceiver, new IntentFilter(FINISH_ALL_RECEIVED));
		
		inItUIViews();
		Intent data=getIntent();
		
		// set advt channel id
		channelId = data.getLongExtra("adv_channel_id", 0);

		// A payment response means the gateway has returned; show the result
		payment_id = data.getStringExtra("payment_id");
		// The existing comment covers this branch; the post that follows needs transactionIdJSON
		// to already hold an order id from an earlier fetch.
		if (payment_id != null) {
			showLinLayPaymentResult();
			setPaymentResult();
			
			// Below KitKat nothing is posted here, and the post happens only when Done is pressed.
			if (Util.isKitkatAndAbove()) {				
				submitShopCartDetails();
			}
		} else {
			showLinLayPaymentDetails();

			CardConsts.advId = data.getLongExtra("adv_id", 0);
			CardConsts.promoId = data.getLongExtra("promo_id", 0);
			// A missing "type" extra defaults to 2.
			CardConsts.type = data.getIntExtra("type", 2);;
			
			CardConsts.grandTotal = data.getFloatExtra("grandTotal", 0);
			CardConsts.finalOrder = data.getStringExtra("finalOrder");
			CardConsts.delivery = data.getStringExtra("delivery");
			
			// Locale.US forces a dot as the decimal separator so parseDouble can read the result;
			// for example 149.999f formats as "150.00", which gives 150.0.
			String strGrandTotal = String.format(Locale.US, "%.2f", CardConsts.grandTotal);
			PAYMENT_AMOUNT = Double.parseDouble(strGrandTotal);
			textViewGrandTotal.setText("Rs " + strGrandTotal + "/-");
			webViewRefundCancellationPolicy.setInitialScale(170);
			webViewRefundCancellationPolicy.getSettings().setBuiltInZoomControls(true);
			webViewRefundCancellationPolicy.getSettings().setDisplayZoomControls(false);
			webViewRefundCancellationPolicy.loadUrl("file:///android_asset/refund_cancellation_policy.html");
			// Fetched early so the reference is usually ready before Pay Now is pressed.
			getPaymentTransactionId();
		}
	}

	private void setPaymentResult() {
		Gson gson = new Gson();
		// payment_id holds the gateway's JSON response rather than a plain id; a response code of
		// 0 (PAYMENT_SUCCESS) counts as success.
		EbsResponse ebsResp = gson.fromJson(payment_id, EbsResponse.class);
		if (ebsResp.getResponseCode() == PAYMENT_SUCCESS) {
			textViewPaymentResult.setText("Thank You, " + ebsResp.getBillingName() + "\n\t\tYour payment of Rs " + ebsResp.getAmount() + "/- has been done successfully.\n\t\tYour order will be ready soon.");
			imageViewStamp.setImageDrawable(getResources().getDrawable(R.drawable.success_stamp));
		} else {
			textViewPaymentResult.setText("Oops, " + ebsResp.getBillingName() + "\n\t\tError occurred while making a paymet of Rs " + ebsResp.getAmount() + "/-.\n\t\tPlease try again.");
			imageViewStamp.setImageDrawable(getResources().getDrawable(R.drawable.failed_stamp));
		}
	}
	
	private void showLinLayPaymentDetails() {
		linLayCardPaymentDetails.setVisibility(View.VISIBLE);
		linLayPaymentDetailsButtons.setVisibility(View.VISIBLE);
		linLayCardPaymentResult.setVisibility(View.GONE);
		linLayPaymentResultButtons.setVisibility(View.GONE);
	}

	private void showLinLayPaymentResult() {
		linLayCardPaymentDetails.setVisibility(View.GONE);
		linLayPaymentDetailsButtons.setVisibility(View.GONE);
		linLayCardPaymentResult.setVisibility(View.VISIBLE);
		linLayPaymentResultButtons.setVisibility(View.VISIBLE);
	}

	private void inItUIViews() {
		linLayCardPaymentDetails = (LinearLayout) findViewById(R.id.linLayCardPaymentDetails);
		webViewRefundCancellationPolicy = (WebView) findViewById(R.id.webViewRefundCancellationPolicy);
		linLayPaymentDetailsButtons = (LinearLayout) findViewById(R.id.linLayPaymentDetailsButtons);
		textViewGrandTotal = (TextView) findViewById(R.id.textViewGrandTotal);
		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(this);
		buttonPayNow = (Button) findViewById(R.id.buttonPayNow);
		buttonPayNow.setOnClickListener(this);
		linLayCardPaymentResult = (LinearLayout) findViewById(R.id.linLayCardPaymentResult);
		linLayPaymentResultButtons = (LinearLayout) findViewById(R.id.linLayPaymentResultButtons);
		textViewPaymentResult = (TextView) findViewById(R.id.textViewPaymentResult);
		buttonDone = (Button) findViewById(R.id.buttonDone);
		buttonDone.setOnClickListener(this);
		imageViewStamp = (ImageView) findViewById(R.id.imageViewStamp);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean status;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			status = true;
			break;

		default:
			status = super.onOptionsItemSelected(item);
		}
		return status;
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		case R.id.buttonPayNow:
			isPayNowClicked = true;
			// isPayNowClicked is set first so that the fetch callback starts the gateway once the
			// reference arrives.
			if(REFERENCE_NO == null)
				getPaymentTransactionId();
			else
				inItEbsGateway();		
			break;
		case R.id.buttonDone:
			isDoneClicked = true;
			// If the post already finished, the screen closes right away; otherwise it posts now
			// and shopResponseListener broadcasts the close on success.
			if(CardConsts.isPayementStatusPosted)
			{				
				Intent i = new Intent(FINISH_ALL_RECEIVED);
				mContext.sendBroadcast(i);
			}
			else submitShopCartDetails();
			break;
		default:
			break;
		}

	}

	private void getPaymentTransactionId() {
		
		showProgress("Loading...", false);
		// Sends the user, channel id, amount, cart and type to get a transaction id, which becomes
		// the reference number.
		WebServiceHandler.getPaymentTransactionId(mContext, ETPreferenceManager.getUserVO(getApplicationContext()), channelId, PAYMENT_AMOUNT, 1, OrderDetailsActivity.widShopCartResponse, CardConsts.type, new WebServiceListener() {
			@Override
			public void onResult(String response) {
				dismissProgress();
				if (response != null) {
					transactionIdJSON = new Gson().fromJson(response, TransactionIdJSON.class);
					// The numeric transaction id is turned into a string because the payment
					// request takes its reference as text.
					REFERENCE_NO = "" + transactionIdJSON.getTransactionId();
					if(isPayNowClicked)
						inItEbsGateway();
				} else
					showToastShort("Error occurred while fetching Reference Number.");
			}

			@Override
			public void onError(int responseCode, String errorMessage) {
				dismissProgress();
				showToastShort("Error occured while fetching Reference Number.");
			}
		});
	}
	
	private void inItEbsGateway() {
		// The PaymentRequest singleton must hold the amount and reference before init, since init
		// is the last step that uses them.
		PaymentRequest.getInstance().setTransactionAmount(PAYMENT_AMOUNT);
		PaymentRequest.getInstance().setReferenceNo(REFERENCE_NO);
		// Starts the SDK in live mode with MD5 signing, using the account id, key and host name
		// defined above.
		EBSPayment.getInstance().init(SamplePaymentActivity.this, ACC_ID, SECRET_KEY, Config.Mode.ENV_LIVE, Config.Encryption.ALGORITHM_MD5, HOST_NAME);
	}

	private void submitShopCartDetails() {
		showProgress(getString(R.string.submitting_booking_request_),false);
		UserVO user = ETPreferenceManager.getUserVO(this);
		// Sends the order id from the fetched transaction, the cart, and the raw gateway response
		// JSON.
		WebServiceHandler.postPaymentResponse(getApplicationContext(), user, 1, transactionIdJSON.getOrderId(), OrderDetailsActivity.widShopCartResponse, payment_id, CardConsts.type, shopResponseListener);
	}
	
	@Override
	public void onBackPressed() {
		//do nothing to stop back press
	}

	private void finishWithPostedSuccess() {
		// Resets the shared flag so that the next payment flow starts out as not posted.
		CardConsts.isPayementStatusPosted = false;
		Intent intent = new Intent();
		intent.putExtra("close", true);
		// Result code 3 with "close" set to true tells the caller that payment handling is
		// finished.
		setResult(3, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		if (mFinishAllReceiver != null) {
			unregisterReceiver(mFinishAllReceiver);
		}
	}
	
}
