package com.et.fundoospace.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.util.Util;

/**
 * Shows the Deal passed in "DEAL_TO_DISPLAY" (DealsFragment, MailBoxActivity): its image, name,
 * description and expiry. The menu shares it.
 */
public class DealsDetailsActivity extends BaseActivity {

	private Deal deal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deals_details);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		deal = getIntent().getParcelableExtra("DEAL_TO_DISPLAY");
		if (deal == null) {
			showToastShort("This deal is not available.");
			finish();
			return;
		}
		setTitle(deal.getName());

		ImageView imgDeal = (ImageView) findViewById(R.id.imgDeal);
		TextView textDealName = (TextView) findViewById(R.id.textDealName);
		TextView textDealDesc = (TextView) findViewById(R.id.textDealDesc);
		TextView textDealExpiry = (TextView) findViewById(R.id.textDealExpiry);

		Util.loadWithPicassoForDeals(mContext, deal.getFilePath(), imgDeal);
		textDealName.setText(deal.getName());
		textDealDesc.setText(deal.getDescription());
		textDealExpiry.setText(getString(R.string.deal_expires_on_, Util.getDateString(deal.getExpiryDate()),
				Util.getDealExpiryTime(deal.getExpiryDate())));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_deals_details, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.menu_share_this_deal:
				displayShareItemDialog(deal);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
