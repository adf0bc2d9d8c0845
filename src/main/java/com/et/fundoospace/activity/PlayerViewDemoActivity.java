package com.et.fundoospace.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.et.fundoospace.R;

/**
 * Plays the video whose id comes in "youtubeVideoId": the video site's embed page for that id, in
 * a WebView.
 */
public class PlayerViewDemoActivity extends BaseActivity {

	public static final String EMBED_URL = "https://www.youtube.com/embed/";

	private WebView webViewPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_view_demo);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		String videoId = getIntent().getStringExtra("youtubeVideoId");
		if (videoId == null || videoId.trim().length() == 0) {
			showToastShort("Invalid video data");
			finish();
			return;
		}

		webViewPlayer = (WebView) findViewById(R.id.webViewPlayer);
		// The embed page runs its player in JavaScript and goes full screen through the chrome
		// client; links it opens stay in this view.
		webViewPlayer.getSettings().setJavaScriptEnabled(true);
		webViewPlayer.setWebChromeClient(new WebChromeClient());
		webViewPlayer.setWebViewClient(new WebViewClient());
		webViewPlayer.loadUrl(EMBED_URL + videoId.trim());
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webViewPlayer != null) {
			webViewPlayer.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webViewPlayer != null) {
			webViewPlayer.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (webViewPlayer != null) {
			webViewPlayer.destroy();
		}
		super.onDestroy();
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
