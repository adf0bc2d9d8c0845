/*
 * Checks audio, banner and text promotions, opened through PromoHandler. Before each test the
 * server is started, the database reset and a BaseActivity built to act as the caller. open hands
 * the promotion to PromoHandler, takes the intent it started and builds the screen from it through
 * the full lifecycle. waitForBanner advances the main looper clock in 100 ms steps until the
 * banner image has a drawable. The audio test registers the file's length with the shadow media
 * player before the screen is opened, so the player knows how long playback lasts.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.managers.NetworkManager;
import com.et.fundoospace.util.PromoHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Audio (type 2), banner (type 1) and text (type 12) promotions, opened as the callers open them:
 * PromoHandler.handleAdvClick(activity, adv, 0) starts AudioWidgetActivity with the Adv as JSON in
 * NORMAL_PROMO. The device's media player is Robolectric's, told the length of the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioWidgetActivityTest {

    /**
     * Promotion ids handed to TestHelper.promotion.
     */
    private static final long BANNER = 8001;
    private static final long AUDIO = 8002;
    private static final long TEXT = 8012;

    private BaseActivity caller;

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void audioIsDownloadedAndPlays() throws Exception {
        // Deleting the file forces a real download, so the byte comparison checks freshly written
        // data.
        File file = new File(NetworkManager.PROMO_DIRECTORY_PATH, "promo_audio.mp3");
        file.delete();
        // A duration of 3168 ms with no preparation delay. It is keyed by the path the download
        // writes to, so it must be registered before the screen plays that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3168, 0));

        AudioWidgetActivity screen = open(AUDIO);
        assertEquals("Spice Garden Jingle", screen.getTitle().toString());
        // An audio promotion hides the info text; only the text promotion shows it.
        assertEquals(View.GONE, screen.findViewById(R.id.linLayInfoText).getVisibility());
        // The download runs behind a progress dialog (it may be done already).
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The dialog's dismissal marks the end of the download.
        waitFor("the download", () -> !progress.isShowing());
        // The downloaded file must equal the server's source file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/promo_audio.mp3").toPath()),
                Files.readAllBytes(file.toPath()));
        // While the audio plays, the screen stays open.
        assertFalse(screen.isFinishing());
        waitForBanner(screen);

        // When the audio has played to its end the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        // 3200 ms passes the 3168 ms duration, so completion has fired and the screen is
        // finishing.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerAndTextPromotions() {
        AudioWidgetActivity banner = open(BANNER);
        assertEquals("Monsoon Sale Banner", banner.getTitle().toString());
        assertEquals(View.GONE, banner.findViewById(R.id.linLayInfoText).getVisibility());
        waitForBanner(banner);

        AudioWidgetActivity text = open(TEXT);
        assertEquals("Thali of the Week", text.getTitle().toString());
        assertTrue(text.findViewById(R.id.txtInfo).isShown());
        // The text promotion's info shows its heading, a line break and its body.
        assertEquals("Andhra thali\nRice, sambar, rasam, two curries and payasam for Rs 220.",
                ((TextView) text.findViewById(R.id.txtInfo)).getText().toString());
        waitForBanner(text);
    }

    private AudioWidgetActivity open(long promoId) {
        PromoHandler.handleAdvClick(caller, TestHelper.promotion(promoId), 0);
        // Only activities started for a result appear in this queue, which is how handleAdvClick
        // starts the screen.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(AudioWidgetActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the views and the download exist before the
        // checks.
        return Robolectric.buildActivity(AudioWidgetActivity.class, intent).setup().get();
    }

    private static void waitForBanner(AudioWidgetActivity screen) {
        ImageView banner = screen.findViewById(R.id.imageBanner);
        // Picasso hands its loads over in batches on delayed messages: let the clock run.
        waitFor("the banner from the server", () -> {
            // Each poll runs 100 ms of the paused main looper clock. Without it, the delayed batch
            // messages never run and the drawable never arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return banner.getDrawable() != null;
        });
    }
}
