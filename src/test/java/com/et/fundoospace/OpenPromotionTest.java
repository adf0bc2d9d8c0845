package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.activity.GalleryPagerActivity;
import com.et.fundoospace.activity.PlayerViewDemoActivity;
import com.et.fundoospace.http.vo.Adv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The screens PromoHandler opens for a gallery (type 9: GalleryPagerActivity with the promotion in
 * its static adv) and a video id (type 8: PlayerViewDemoActivity with "youtubeVideoId").
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPromotionTest {

    private static final long GALLERY = 8009;
    private static final long VIDEO_ID = 8008;

    @Before
    public void setUp() {
        TestHelper.startServer();
    }

    @Test
    public void galleryPagesThroughThePromotionsImages() {
        GalleryPagerActivity.adv = TestHelper.promotion(GALLERY);
        GalleryPagerActivity screen = Robolectric.buildActivity(GalleryPagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryPagerActivity.class)).setup().get();
        assertEquals("Dining Hall Gallery", screen.getTitle().toString());
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Main hall", caption(screen, pager, 0));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Private room", caption(screen, pager, 2));
        ImageView image = page(screen, pager, 2).getView().findViewById(R.id.imgGallery);
        // Picasso hands its loads over in batches on delayed messages: let the clock run.
        waitFor("the image from the server", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
    }

    @Test
    public void videoIdPlaysItsEmbedPage() {
        Adv adv = TestHelper.promotion(VIDEO_ID);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerViewDemoActivity.class);
        intent.putExtra("youtubeVideoId", adv.getVideoId());
        PlayerViewDemoActivity screen = Robolectric.buildActivity(PlayerViewDemoActivity.class, intent).setup().get();

        WebView player = screen.findViewById(R.id.webViewPlayer);
        assertEquals(PlayerViewDemoActivity.EMBED_URL + "Xq3fD0sa8Lk", shadowOf(player).getLastLoadedUrl());
        assertTrue(player.getSettings().getJavaScriptEnabled());
    }

    private static Fragment page(GalleryPagerActivity screen, ViewPager pager, int position) {
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        if (page == null || page.getView() == null) {
            throw new AssertionError("page " + position + " not shown");
        }
        return page;
    }

    private static String caption(GalleryPagerActivity screen, ViewPager pager, int position) {
        return ((TextView) page(screen, pager, position).getView().findViewById(R.id.textImageName)).getText().toString();
    }
}
