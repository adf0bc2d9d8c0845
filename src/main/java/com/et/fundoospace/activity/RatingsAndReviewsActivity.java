/*
 * Lists a merchant's reviews in an expandable list and lets the user write a new one through a
 * dialog. The merchant id comes from the MERCHANT_ID extra, defaulting to 0, and feeds both the
 * fetch and the dialog. onCreate binds the views with an empty adapter first. The web callback
 * then parses the response with Gson, puts the review list into that adapter and expands every
 * group.
 */
package com.et.fundoospace.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.ReviewsExpLvAdapter;
import com.et.fundoospace.dialog.RatingsReviewDialog;
import com.et.fundoospace.entity.FinalReviewJSON;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

import java.util.ArrayList;

public class RatingsAndReviewsActivity extends BaseActivity {

	private UserVO userVo;
	private ProgressBar progressBar;
	private ExpandableListView expLvReviews;
	private ReviewsExpLvAdapter reviewsExpLvAdapter;
	private long merchantId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ratings_and_reviews);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		userVo = ETPreferenceManager.getUserVO(mContext);
		merchantId = getIntent().getLongExtra("MERCHANT_ID", 0L);
		inItAllUiViews();
		fetchAllReviewsForThisMerchant();
	}

	private void inItAllUiViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		expLvReviews = (ExpandableListView) findViewById(R.id.expLvReviews);
		Button buttonWriteReview = (Button) findViewById(R.id.buttonWriteReview);
		buttonWriteReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRatingsReviewDialog();
			}
		});

		// An empty adapter is attached up front so the list has one before the response arrives;
		// the callback later updates this same adapter instead of creating a new one.
		reviewsExpLvAdapter = new ReviewsExpLvAdapter(mContext, new ArrayList<>());
		expLvReviews.setAdapter(reviewsExpLvAdapter);
	}

	private void showRatingsReviewDialog() {
		// The title feature has to be requested before show(), and the transparent window
		// background leaves only the dialog's own layout visible.
		RatingsReviewDialog ers = new RatingsReviewDialog(this, merchantId);

		ers.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ers.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ers.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home returns true without calling super; every other item's result comes from the
		// superclass.
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private void fetchAllReviewsForThisMerchant() {
		progressBar.setVisibility(View.VISIBLE);
		// Passes the fixed 50 along with merchantId, and the callbacks run against the views bound
		// in inItAllUiViews.
		WebServiceHandler.getReviews(mContext, userVo, merchantId, 50, new WebServiceListener() {
			@Override
			public void onResult(String response) {
				FinalReviewJSON finalReview = new Gson().fromJson(response, FinalReviewJSON.class);
				if (finalReview != null) {
					reviewsExpLvAdapter.setReviewsList(finalReview.getReviewList());
					reviewsExpLvAdapter.notifyDataSetChanged();

					// Expands group indexes 0 to size minus 1, for example groups 0, 1 and 2 for
					// three reviews, so the list opens fully without taps.
					for (int i = 0; i < finalReview.getReviewList().size(); i++) {
						expLvReviews.expandGroup(i);
					}
				}
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(int responseCode, String errorMessage) {
				// Every error, whatever its code, is reported to the user as no reviews found.
				showToastShort("No Reviews found.");
				progressBar.setVisibility(View.GONE);
			}
		});
	}

}
