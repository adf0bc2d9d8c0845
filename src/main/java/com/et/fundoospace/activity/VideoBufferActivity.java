/*
 * Plays a promotion's video from a URL passed in the intent as JSON, with an optional list of
 * steps that jump to set times in it. onCreate parses the Adv, and only type 16 starts playback,
 * which also registers a call-state listener that pauses the video during calls and resumes it
 * when the line goes idle. isPrepare is set when the player is prepared and cleared on completion,
 * and it gates both seeking and the call handling. The activity finishes when the video ends, and
 * onDestroy unregisters the listener.
 */
package com.et.fundoospace.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.StepsLvAdapter;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.WidText;
import com.google.gson.Gson;

public class VideoBufferActivity extends BaseActivity implements MediaPlayer.OnCompletionListener{

	private VideoView mVideoView;

	private Adv adv;
	private boolean isPrepare=false;
	private TelephonyManager mgr;

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ignored before preparation, so a call-state change does not try to play a video that
			// has not loaded.
			if(isPrepare && mVideoView!=null){

				if(state==TelephonyManager.CALL_STATE_RINGING){
					if(mVideoView.isPlaying()){
						mVideoView.pause();
					}
				}
				else if(state==TelephonyManager.CALL_STATE_IDLE){
					mVideoView.start();
				}
				else if(state==TelephonyManager.CALL_STATE_OFFHOOK){
					if(mVideoView.isPlaying()){
						mVideoView.pause();
					}
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_buffer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// Must run before setVideoToPlay, which uses mVideoView.
		inItAllUiViews();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		String strNormalPromo = getIntent().getStringExtra("NORMAL_PROMO");
		if (strNormalPromo != null) {
			adv = new Gson().fromJson(strNormalPromo, Adv.class);
			if (adv != null) {
				setTitle(adv.getName());
				switch (adv.getType()) {
					case 16: // video url
						setVideoToPlay();
						break;
					default:
						break;

				}

				checkForStepsAvailability();
			}
		}

	}

	private void checkForStepsAvailability() {
		if (adv.getWidTxts() != null && adv.getWidTxts().size() > 0) {
			// show steps
			ListView listViewSteps = (ListView) findViewById(R.id.listViewSteps);
			listViewSteps.setAdapter(new StepsLvAdapter(this, adv.getWidTxts()));

			listViewSteps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 WidText step = (WidText) parent.getItemAtPosition(position);
					 // Step times are in seconds and VideoView positions are in milliseconds, so a
					 // step at 45 becomes 45000.
					 int goToTime = step.getStartTime() * 1000;
					 moveOnStep(goToTime);
				}
			});
		}

	}

	private void moveOnStep(int onTime) {
		if (isPrepare) {
			// A target past the duration is refused with a toast. If the video is not yet
			// prepared, or its type never started playback, the "Not Prepared yet" toast is shown.
			if (mVideoView.getDuration() < onTime) {
				Toast.makeText(getApplicationContext(), "Invalid time to move on", Toast.LENGTH_SHORT).show();
			} else {
				mVideoView.seekTo(onTime);
			}
		} else {
			Toast.makeText(getApplicationContext(), "Not Prepared yet", Toast.LENGTH_SHORT).show();

		}

	}


	private void inItAllUiViews() {
		mVideoView = (VideoView) findViewById(R.id.buffer);
	}

	private void setVideoToPlay() {
		// The listener is registered only here, so only type 16 videos react to calls.
		mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		MediaController vidControl = new MediaController(this);
		vidControl.setAnchorView(mVideoView);
		mVideoView.setMediaController(vidControl);
		// Spaces are encoded as %20 before parsing; all other characters are kept as they are.
		String fileUrl = adv.getFileURL().replace(" ", "%20");
		Uri vidUri = Uri.parse(fileUrl);
		mVideoView.setVideoURI(vidUri);
		mVideoView.requestFocus();
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				isPrepare=true;
			}
		});
		mVideoView.start();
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
	public void onDestroy(){
		if(mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Cleared before finishing, so that a later call-state change does not restart the
		// finished video.
		isPrepare=false;
		finish();
	}
}
