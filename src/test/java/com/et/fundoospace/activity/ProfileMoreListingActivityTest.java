/*
 * Exercises ProfileMoreListingActivity in its three modes (shopping history, recently viewed and
 * favourites). Each test first seeds the data that mode shows, through placeOrder, the
 * _RecentlyViewedDB table or WebServiceHandler like calls. It then opens the screen with open(key,
 * title) and waits until the ListView has an adapter. Rows are read by rendering each adapter view
 * through texts. Taps on rows are checked against the activity Robolectric records as started
 * next, or through assertOpensPromotion. The order mail is checked against the server's own
 * record, read with state.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.assertOpensPromotion;
import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.placeOrder;
import static com.et.fundoospace.TestHelper.signIn;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.databases._RecentlyViewedDB;
import com.et.fundoospace.entity.KeyValue;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "More" on the profile: ProfileMoreListingActivity opened as UserProfileFragment opens it, with
 * KeyValue(1 shopping history | 2 recently viewed | 3 favourites, title) in "KEY_VALUE". Each test is
 * a user of its own, so the stand-in server's orders and favourites of other tests do not show.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileMoreListingActivityTest {

    /**
     * The same promotion id is added to recently viewed and liked in favourites, and
     * assertOpensPromotion checks that tapping its row opens it.
     */
    private static final long BANNER = 8001;           // an audio promotion of Spice Garden

    private Application app;

    /**
     * Runs before every test, so each test starts with the server started and the database reset;
     * app is the Robolectric application used for intents, the database helper and string lookups.
     */
    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void shoppingHistoryListsEveryOrderAndMailsOne() {
        signIn("919811700001");
        // Places six orders with amounts 101 to 106; the list shows them newest first, so row 0
        // reads Rs 106.00 and row 1 reads Rs 105.00.
        for (int i = 1; i <= 6; i++) {
            placeOrder(100 + i);
        }
        ProfileMoreListingActivity screen = open(1, "SHOPPING HISTORY");
        ListView list = screen.findViewById(R.id.listViewBusinessChannels);
        // The test treats a non-null adapter as the sign that the orders have arrived, and only
        // then reads rows and the progress bar.
        waitFor("the orders", () -> list.getAdapter() != null);
        assertEquals("SHOPPING HISTORY", screen.getTitle().toString());
        assertEquals(Arrays.asList("Rs 106.00", "Rs 105.00", "Rs 104.00", "Rs 103.00", "Rs 102.00", "Rs 101.00"),
                texts(list, R.id.textViewProductPrice));
        assertEquals("Spice Garden Lunch Menu", texts(list, R.id.textViewProductName).get(0));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        // Row 1 is the Rs 105.00 order; its item id is kept so it can be matched against the
        // orderId of the mail the server records.
        long orderId = list.getItemIdAtPosition(1);
        // getView with a null convertView inflates a fresh row, and its mail icon is clicked;
        // idling the main looper lets the dialog show before it is fetched.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageViewProductEmail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog mail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Price: Rs 105.00", ((TextView) mail.findViewById(R.id.descriptionTextView)).getText().toString());
        EditText address = mail.findViewById(R.id.emailEt);
        // An address without '@' is refused with the toast_empty_email text, and the dialog stays
        // open so the user can correct it.
        address.setText("asha.example.com");
        mail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.toast_empty_email), ShadowToast.getTextOfLatestToast());
        assertTrue(mail.isShowing());

        address.setText("asha@example.com");
        mail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A valid address closes the dialog at once, but the confirmation toast only follows the
        // server's answer, so it is polled for.
        assertFalse(mail.isShowing());
        waitFor("the order mail", () -> "Email has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one mail for this user must exist, carrying row 1's order id and the corrected
        // address; the refused attempt must not have been sent.
        List<JsonObject> mails = mailsOf("919811700001");
        assertEquals(1, mails.size());
        assertEquals(orderId, mails.get(0).get("orderId").getAsLong());
        assertEquals("asha@example.com", mails.get(0).get("email").getAsString());
    }

    @Test
    public void recentlyViewedOpensTheMerchantOrThePromotion() throws InterruptedException {
        signIn("919811700002");
        _RecentlyViewedDB viewed = new _RecentlyViewedDB(app);
        String[] merchants = {"Dr. Rao's Dental Clinic", "Fresh Mart", "Lakeside Diagnostics", "City Physiotherapy Centre", "Spice Garden Restaurant"};
        // Parallel to merchants: ids[i] is the id of merchants[i], so Fresh Mart is 5004.
        long[] ids = {5001, 5004, 5011, 5012, 5002};
        for (int i = 0; i < ids.length; i++) {
            viewed.insertIntoRecentlyViewed(new TypeJSON(TypeJSON.TYPE_CHANNEL, ids[i], 0, merchants[i], "", "", ""));
            // Keeps the insert times apart, so the newest-first order asserted below does not rest
            // on ties.
            Thread.sleep(5);
        }
        // Inserted last, so the banner heads the list.
        viewed.insertIntoRecentlyViewed(new TypeJSON(TypeJSON.TYPE_PROMO, BANNER, 5002, "Monsoon Sale Banner", "", "", ""));

        ProfileMoreListingActivity screen = open(2, "RECENTLY VIEWED");
        ListView list = screen.findViewById(R.id.listViewBusinessChannels);
        waitFor("the recently viewed", () -> list.getAdapter() != null);
        assertEquals("the whole list, the last viewed first", Arrays.asList("Monsoon Sale Banner", "Spice Garden Restaurant",
                "City Physiotherapy Centre", "Lakeside Diagnostics", "Fresh Mart", "Dr. Rao's Dental Clinic"), texts(list, R.id.textName));

        // Position 4 in the newest-first list is Fresh Mart, the second one inserted; its row must
        // start MerchantsPageActivity with a TypeJSON of id 5004.
        list.performItemClick(null, 4, list.getItemIdAtPosition(4));
        Intent merchantPage = shadowOf(screen).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), merchantPage.getComponent().getClassName());
        assertEquals(5004, ((TypeJSON) merchantPage.getParcelableExtra("TYPE_JSON")).getId());

        // Row 0 is the banner, a promotion row, which must open the promotion rather than a
        // merchant page.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertOpensPromotion(screen, BANNER);
    }

    @Test
    public void favouritesListEveryMarkedMerchantAndLikedPromotion() {
        String me = "919811700003";
        signIn(me);
        long[] merchants = {5101, 5102, 5103, 5104, 5105, 5001};
        for (long id : merchants) {
            // Six merchants are marked through the same call the app uses, each waited on by call
            // before the next.
            call("marking " + id, l -> WebServiceHandler.likeChannel(app, ETPreferenceManager.getUserVO(app), id, l));
        }
        call("liking the banner", l -> WebServiceHandler.likePromo(app, ETPreferenceManager.getUserVO(app), BANNER, l));
        // Calling likeChannel again for 5102 toggles it off, leaving five merchants plus the liked
        // banner, which makes six rows.
        call("unmarking Urban Threads", l -> WebServiceHandler.likeChannel(app, ETPreferenceManager.getUserVO(app), 5102, l));

        ProfileMoreListingActivity screen = open(3, "MY FAVOURITES");
        ListView list = screen.findViewById(R.id.listViewBusinessChannels);
        waitFor("the favourites", () -> list.getAdapter() != null);
        // 5001 was marked last but heads the list, so the asserted order is the one the server
        // returns, not the order of marking.
        assertEquals(Arrays.asList("Dr. Rao's Dental Clinic", "Sparkle Home Services", "Circuit Hub Electronics", "Stride Footwear",
                "Brew & Bean Cafe", "Monsoon Sale Banner"), texts(list, R.id.textFavName));
        assertEquals("Coffee, sandwiches and cakes", texts(list, R.id.textFavDesc).get(4));

        // Row 1 must open the merchant page for id 5105.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent merchantPage = shadowOf(screen).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), merchantPage.getComponent().getClassName());
        assertEquals(5105, ((TypeJSON) merchantPage.getParcelableExtra("TYPE_JSON")).getId());

        list.performItemClick(null, 5, list.getItemIdAtPosition(5));
        assertOpensPromotion(screen, BANNER);
    }

    /**
     * setup() takes the activity through create, start and resume; key picks the mode and title
     * becomes the screen title, as the shopping history test checks.
     */
    private ProfileMoreListingActivity open(int key, String title) {
        Intent intent = new Intent(app, ProfileMoreListingActivity.class);
        intent.putExtra("KEY_VALUE", new KeyValue(key, title));
        return Robolectric.buildActivity(ProfileMoreListingActivity.class, intent).setup().get();
    }

    /**
     * Keeps only the recorded order mails whose phoneNo is this user's, so mails sent for other
     * numbers are not counted.
     */
    private static List<JsonObject> mailsOf(String phone) {
        List<JsonObject> mails = new ArrayList<>();
        for (JsonElement e : state("orderMails")) {
            if (phone.equals(e.getAsJsonObject().get("phoneNo").getAsString())) {
                mails.add(e.getAsJsonObject());
            }
        }
        return mails;
    }

    /** The text each row shows in the view with that id. */
    private static List<String> texts(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // Each row is inflated afresh, so rows that are not laid out on screen are read too; the
        // id must name a TextView in every row, or the cast fails.
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
