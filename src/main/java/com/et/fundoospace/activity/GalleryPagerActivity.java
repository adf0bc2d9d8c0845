package com.et.fundoospace.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.GalleryPagerAdapter;
import com.et.fundoospace.http.vo.Adv;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Pages through the images of a gallery promo, one GalleryImageFragment per widget item. The promo
 * is handed over in the static adv (PromoHandler sets it before starting this screen).
 */
public class GalleryPagerActivity extends BaseActivity {

	public static Adv adv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_pager);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// Without a promo or its images (e.g. after the process was restarted) there is nothing
		// to page through.
		if (adv == null || adv.getWidItems() == null || adv.getWidItems().isEmpty()) {
			showToastShort("No images found");
			finish();
			return;
		}
		setTitle(adv.getName());

		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));
		mIndicator.setViewPager(mPager);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
