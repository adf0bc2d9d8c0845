package com.et.fundoospace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.http.vo.Adv;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;

/**
 * A video promotion (type 16) as PromoHandler opens it: VideoBufferActivity with the Adv as JSON in
 * NORMAL_PROMO. The device's player is Robolectric's VideoView stand-in; the stand-in server serves
 * the video file.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoBufferActivityTest {

    private static final long VIDEO = 8016;

    @Before
    public void setUp() {
        TestHelper.startServer();
    }

    @Test
    public void videoPlaysAndStepsSeek() throws Exception {
        Adv adv = TestHelper.promotion(VIDEO);
        VideoBufferActivity screen = open(adv);
        assertEquals("Making Masala Dosa", screen.getTitle().toString());

        // The promotion's file, served by the stand-in server, is what the player was given.
        VideoView video = screen.findViewById(R.id.buffer);
        ShadowVideoView player = shadowOf(video);
        assertEquals(adv.getFileURL(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        try (InputStream in = new URL(adv.getFileURL()).openStream()) {
            byte[] head = in.readNBytes(8);
            assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        }

        ListView steps = screen.findViewById(R.id.listViewSteps);
        assertEquals(3, steps.getAdapter().getCount());
        View last = steps.getAdapter().getView(2, null, steps);
        assertEquals("0:03", ((TextView) last.findViewById(R.id.textStepTime)).getText().toString());
        assertEquals("Fold and serve", ((TextView) last.findViewById(R.id.textStepName)).getText().toString());

        // Until the player is prepared a step cannot seek.
        tapStep(steps, 1);
        assertEquals("Not Prepared yet", ShadowToast.getTextOfLatestToast());

        MediaPlayer prepared = prepare(adv.getFileURL(), 4000);
        player.setDuration(prepared.getDuration());
        player.getOnPreparedListener().onPrepared(prepared);
        tapStep(steps, 2);
        assertEquals(3000, video.getCurrentPosition());

        // A call pauses the video; when it ends the video plays on.
        TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // At the end of the video the screen closes.
        player.getOnCompletionListener().onCompletion(prepared);
        assertTrue(screen.isFinishing());
    }

    private static VideoBufferActivity open(Adv adv) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBufferActivity.class);
        intent.putExtra("NORMAL_PROMO", new Gson().toJson(adv, Adv.class));
        return Robolectric.buildActivity(VideoBufferActivity.class, intent).setup().get();
    }

    private static void tapStep(ListView steps, int position) {
        steps.performItemClick(steps.getAdapter().getView(position, null, steps), position, position);
    }

    /** A player prepared on the URL, as the device's player is once the stream is ready. */
    private static MediaPlayer prepare(String url, int durationMs) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url));
        mediaPlayer.prepare();
        return mediaPlayer;
    }
}
