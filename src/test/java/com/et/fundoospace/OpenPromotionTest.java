/*
 * Drives PromoHandler.handleAdvClick from a BaseActivity built under Robolectric, once for each
 * kind of promotion, and checks what the click leaves behind: the Intent it starts, the static
 * fields it sets on target screens, the shared Util and preference state it resets, and the
 * dialogs and toasts it shows. Each test reads its Adv through TestHelper.promotion after setUp
 * has started the server and reset the database. Several tests then build the started screen from
 * the captured Intent and check what it displays. The helper open fires a click and takes the
 * started intent, while shows, page and caption look inside built screens.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.byId;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.activity.BaseActivity;
import com.et.fundoospace.activity.GalleryPagerActivity;
import com.et.fundoospace.activity.ItemsCatalogueActivity;
import com.et.fundoospace.activity.MenuCardActivity;
import com.et.fundoospace.activity.PlayerViewDemoActivity;
import com.et.fundoospace.activity.SlidingCatalogueActivity;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.managers.NetworkManager;
import com.et.fundoospace.util.PromoHandler;
import com.et.fundoospace.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Opening a promotion as its callers (home, merchant page, mailbox, profile) do:
 * PromoHandler.handleAdvClick(activity, adv, position) with the Adv read from the server. Gallery
 * (type 9), video id (8), file (6), web page (14), video URL (3) and the shop promotions (10, 11, 19).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPromotionTest {

    /**
     * Promotion ids passed to TestHelper.promotion and byId; each test opens the one whose name
     * matches it.
     */
    private static final long VIDEO_URL = 8003;
    private static final long FILE = 8006;
    private static final long VIDEO_ID = 8008;
    private static final long GALLERY = 8009;
    private static final long WEB_PAGE = 8014;
    /** A file promotion whose file the server does not have. */
    private static final long LOST_FILE = 8017;
    /**
     * Shop promotion ids; shopPromotionsOpenTheirCatalogues pairs each one with the catalogue
     * screen it must start.
     */
    private static final long MENU_CARD = 7001;
    private static final long WEEKLY_CATALOGUE = 7003;
    private static final long HOME_ESSENTIALS = 7004;

    /**
     * Every click is made from this activity, and its shadow records the intents PromoHandler
     * starts, so each test reads them back from it in order.
     */
    private BaseActivity caller;

    @Before
    public void setUp() {
        // The server and database are prepared before the activity is built, so each test starts
        // from the same data, such as the viewCount the gallery test reads.
        TestHelper.startServer();
        TestHelper.resetDatabase();
        caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void galleryPagesThroughThePromotionsImages() {
        Adv adv = TestHelper.promotion(GALLERY);
        // Read before the click so that the wait below can compare the count against views + 1.
        int views = byId("promotions", GALLERY).get("viewCount").getAsInt();
        Intent intent = open(adv).intent;
        assertEquals(GalleryPagerActivity.class.getName(), intent.getComponent().getClassName());
        // The gallery receives the Adv through a static field rather than the intent, so
        // assertSame checks that it is the very same object.
        assertSame(adv, GalleryPagerActivity.adv);
        // Opening a promotion counts a view on the server.
        waitFor("the view counted", () -> byId("promotions", GALLERY).get("viewCount").getAsInt() == views + 1);

        // Built from the captured intent, the way the system would start it.
        GalleryPagerActivity screen = Robolectric.buildActivity(GalleryPagerActivity.class, intent).setup().get();
        assertEquals("Dining Hall Gallery", screen.getTitle().toString());
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Main hall", caption(screen, pager, 0));

        // Setting the page only queues the fragment work; idling the main looper runs it, so page
        // 2's fragment exists before caption looks it up.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Private room", caption(screen, pager, 2));
        ImageView image = page(screen, pager, 2).getView().findViewById(R.id.imgGallery);
        // Picasso hands its loads over in batches on delayed messages: let the clock run.
        waitFor("the image from the server", () -> {
            // Each poll moves the main looper's clock 100 ms forward, which runs the delayed
            // messages that are due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
    }

    @Test
    public void videoIdPlaysItsEmbedPage() {
        Intent intent = open(TestHelper.promotion(VIDEO_ID)).intent;
        assertEquals(PlayerViewDemoActivity.class.getName(), intent.getComponent().getClassName());
        PlayerViewDemoActivity screen = Robolectric.buildActivity(PlayerViewDemoActivity.class, intent).setup().get();

        WebView player = screen.findViewById(R.id.webViewPlayer);
        // The last loaded URL is the embed prefix followed by the video id the promotion holds.
        assertEquals(PlayerViewDemoActivity.EMBED_URL + "Xq3fD0sa8Lk", shadowOf(player).getLastLoadedUrl());
        assertTrue(player.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void fileIsDownloadedAndHandedToAViewer() throws Exception {
        // The device knows PDF files.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // Deleted first so that the first click has to download the file instead of reusing one
        // left by an earlier run.
        File file = new File(NetworkManager.PROMO_DIRECTORY_PATH, "offer_leaflet.pdf");
        file.delete();
        Adv adv = TestHelper.promotion(FILE);

        PromoHandler.handleAdvClick(caller, adv, 0);
        // Read right after the click, while the download is still running.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The viewer is started only once the download ends, so this wait also waits for the file.
        waitFor("the file", () -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        assertFalse(progress.isShowing());
        Intent viewer = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(file), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
        // The downloaded bytes must match the server's copy under stubs/server/data/media byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/offer_leaflet.pdf").toPath()),
                Files.readAllBytes(file.toPath()));

        // Opened again, the downloaded file is shown at once.
        PromoHandler.handleAdvClick(caller, adv, 0);
        // The latest dialog is still the first one, which shows that the second click started no
        // new download.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertEquals(Uri.fromFile(file), shadowOf(caller).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void fileTheServerDoesNotHaveIsNotOpenedNorKept() {
        // This path must never be created, neither by the first attempt nor by the second.
        File file = new File(NetworkManager.PROMO_DIRECTORY_PATH, "old_offer_leaflet.pdf");
        Adv adv = TestHelper.promotion(LOST_FILE);

        // Two attempts, so that the second one would notice a file wrongly kept by the first.
        for (int attempt = 0; attempt < 2; attempt++) {
            // Cleared so that the toast text checked below comes from this attempt only.
            ShadowToast.reset();
            PromoHandler.handleAdvClick(caller, adv, 0);
            // Each time it is fetched anew: a failed download is not taken for a file on the device.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            waitFor("the download to end", () -> !progress.isShowing());
            assertEquals("File not available on downloaded location.", ShadowToast.getTextOfLatestToast());
            // Null means no viewer was started for the failed download.
            assertNull(shadowOf(caller).getNextStartedActivityForResult());
            assertFalse(file.exists());
        }
    }

    @Test
    public void webPageAndVideoUrlGoToTheirViewers() {
        // The web page's address has no scheme: http is put in front.
        Intent page = open(TestHelper.promotion(WEB_PAGE)).intent;
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The host comes from the fs.host system property, the same one the test server's address
        // uses.
        assertEquals("http://" + System.getProperty("fs.host") + "/media/offers.html", page.getDataString());

        Adv video = TestHelper.promotion(VIDEO_URL);
        Intent player = open(video).intent;
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // The video URL is passed on unchanged, with the video/mp4 type set alongside it.
        assertEquals(video.getFileURL(), player.getDataString());
        assertEquals("video/mp4", player.getType());

        // Without a network the video is not opened.
        ConnectivityManager network = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline, so the click only shows a toast.
        shadowOf(network).setActiveNetworkInfo(null);
        PromoHandler.handleAdvClick(caller, video, 0);
        assertEquals("Please enable your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
    }

    @Test
    public void shopPromotionsOpenTheirCatalogues() {
        // Each row holds a shop promotion id and the screen class its click must start.
        Object[][] shops = {
                {MENU_CARD, MenuCardActivity.class},
                {HOME_ESSENTIALS, ItemsCatalogueActivity.class},
                {WEEKLY_CATALOGUE, SlidingCatalogueActivity.class}};
        for (Object[] shop : shops) {
            Adv adv = TestHelper.promotion((Long) shop[0]);
            // What an earlier order left behind.
            Util.tempOrderId = 42;
            ETPreferenceManager.writeLong(caller, "TEMP_VOUCHER_ID", 7);
            Util.isStockMgmt = !adv.isStockMgmt();

            Intent intent = open(adv).intent;
            assertEquals(((Class<?>) shop[1]).getName(), intent.getComponent().getClassName());
            assertEquals(0, intent.getIntExtra("PROMO_POSITION", -1));
            // Each catalogue screen receives the Adv through its public static businessPromo
            // field.
            assertSame(adv, businessPromo((Class<?>) shop[1]));
            assertEquals(-1, Util.tempOrderId);
            assertEquals(-1, ETPreferenceManager.readLong(caller, "TEMP_VOUCHER_ID"));
            assertEquals(adv.isStockMgmt(), Util.isStockMgmt);
            // The screen opens on the promotion's first category.
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) shop[1], intent).setup().get();
            assertFalse(screen.isFinishing());
            assertTrue(shows(screen.getWindow().getDecorView(), adv.getWidItems().get(0).getName()));
        }
    }

    /**
     * Each call takes one started intent off the shadow's queue, so a test that opens twice gets
     * the two intents in order; the request code must be 0.
     */
    private ShadowActivity.IntentForResult open(Adv adv) {
        PromoHandler.handleAdvClick(caller, adv, 0);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        return started;
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     * A match counts only if isShown is true, meaning it and all its ancestors are visible. A
     * hidden match gives false for that branch, and the loop goes on to the siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the public static businessPromo field by reflection, because the loop holds the
     * screens only as Class objects; a missing field becomes an AssertionError, so the test fails
     * with that cause.
     */
    private static Adv businessPromo(Class<?> screen) {
        try {
            return (Adv) screen.getField("businessPromo").get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Fragment page(GalleryPagerActivity screen, ViewPager pager, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; a page
        // that has not been created yet has no fragment under its tag.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        if (page == null || page.getView() == null) {
            throw new AssertionError("page " + position + " not shown");
        }
        return page;
    }

    private static String caption(GalleryPagerActivity screen, ViewPager pager, int position) {
        // The caption is the text of the textImageName view on that page.
        return ((TextView) page(screen, pager, position).getView().findViewById(R.id.textImageName)).getText().toString();
    }
}
