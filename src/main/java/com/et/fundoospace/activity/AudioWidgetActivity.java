/*
 * Shows a promotion passed as JSON in the launching intent: type 1 shows a banner image, type 2
 * shows the banner and plays an audio file, and type 12 shows the banner with HTML text. Audio is
 * cached under the promo directory, named by the URL's last path segment, and is downloaded first
 * when absent. While audio plays, a call-state listener pauses it for ringing or active calls and
 * resumes it when the phone goes idle. The activity finishes when playback completes, and
 * onDestroy unregisters the listener and releases the player.
 */
package com.et.fundoospace.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.components.TouchImageView;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.managers.NetworkManager;
import com.et.fundoospace.util.PromoHandler;
import com.et.fundoospace.util.Util;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

public class AudioWidgetActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

	private LinearLayout linLayInfoText;
	private MediaPlayer mp;
	private Adv adv;
	/**
	 * Set only after start succeeds; it gates the call-state listener so that listener never
	 * resumes a player that never played.
	 */
	private boolean isMusicPlaying = false;
	/**
	 * Read by the download callback so no player is created after onDestroy has run.
	 */
	private boolean activityDestroyed = false;

	/**
	 * Phone state listener to stop and start the music accordingly
	 */
	private TelephonyManager mgr;
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (isMusicPlaying && mp != null) {
				/*
				 * PHONE_STATE_IDLE - State object representing that there is no calls on the device and additionally there are no calls on hold.
				 * PHONE_STATE_OFFHOOK - State object representing a state where at least one call is dialing/active/holding and no ringing calls exist.
				 * PHONE_STATE_RINGING - State object representing a state where there is no active calls, but at least one ringing call exists.
				 */
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					if (mp.isPlaying()) {
						mp.pause();
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// Idle follows a call that paused playback, so start resumes from the paused
					// position.
					mp.start();
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					if (mp.isPlaying()) {
						mp.pause();
					}
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_widget);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		final ActionBar actionBar = getSupportActionBar();
		// Must run before the switch, since types 1 and 2 hide linLayInfoText.
		inItAllUiViews();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		final String strNormalPromo = getIntent().getStringExtra("NORMAL_PROMO");
		if (strNormalPromo != null) {
			adv = new Gson().fromJson(strNormalPromo, Adv.class);
			if (adv != null) {
				setTitle(adv.getName());
				// Any other type leaves only the title set.
				switch (adv.getType()) {
				case 1:
					linLayInfoText.setVisibility(View.GONE);
					setBannerImage();
					break;
				case 2:
					linLayInfoText.setVisibility(View.GONE);
					setBannerImage();
					downloadAudioFileAndPlay();
					break;
				case 12:
					setBannerImage();
					setInformationText();
					break;
				}
			}
		}
	}

	private void inItAllUiViews() {
		linLayInfoText = (LinearLayout) findViewById(R.id.linLayInfoText);
	}

	private void setBannerImage() {
		final ImageView imageBanner = (TouchImageView) findViewById(R.id.imageBanner);
		Util.loadWithPicassoWithOriginal(AudioWidgetActivity.this, adv.getThumbnailURL(), imageBanner);
	}

	private void downloadAudioFileAndPlay() {
		final String audFileUrl = adv.getFileURL();
		if (audFileUrl != null) {
			// The last path segment names the cached file: "a/b/clip.mp3" gives clip.mp3, and
			// "a/b/" gives b because split drops trailing empty strings.
			final String[] arrTemp = audFileUrl.split("/");
			final String filePath = NetworkManager.PROMO_DIRECTORY_PATH + "/" + arrTemp[arrTemp.length - 1];
			File file = new File(filePath);
			// A cached copy is played directly, so only the first visit downloads.
			if (file.exists()) {
				handleAudioPlay(filePath);
			} else {
				new PromoHandler.DownloadFileFromURL(this) {
					@Override
					protected void onPostExecute(String result) {
						dismissDialog();
						// The download may finish after the user has left; playing then would
						// create a player that onDestroy never releases.
						if (!activityDestroyed) {
							handleAudioPlay(result);
						}
					}

				}.execute(audFileUrl, filePath);
			}
		} else {
			Toast.makeText(mContext, "Invalid file data", Toast.LENGTH_SHORT).show();
		}
	}

	private void setInformationText() {
		final TextView txtInfo = (TextView) findViewById(R.id.txtInfo);
		txtInfo.setText(Html.fromHtml(adv.getText()));
	}

	private void handleAudioPlay(final String audioFilePath) {

		// A new player is made on each call, with this activity as its completion listener.
		createRequiredObjectsToPlayMusic();
		mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			// Listening starts only when audio is about to play, so banner-only and text
			// promotions never register.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		try {
			// reset returns the player to its idle state, the only state in which setDataSource is
			// accepted; prepare is synchronous and blocks until the file is ready.
			mp.reset();
			mp.setDataSource(audioFilePath);
			mp.prepare();
			mp.start();
			isMusicPlaying = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void createRequiredObjectsToPlayMusic() {
		mp = new MediaPlayer();
		mp.setOnCompletionListener(AudioWidgetActivity.this);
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

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Cleared first so a later call-state change cannot restart the finished clip.
		isMusicPlaying = false;
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop call-state callbacks so they never touch the released player
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// Flags are set before release so the download callback and the call-state listener stop
		// using mp.
		activityDestroyed = true;
		isMusicPlaying = false;
		if (mp != null) {
			mp.release();
		}
	}
}
