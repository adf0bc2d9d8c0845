/*
 * Tests MainActivity for a signed-in user under Robolectric. setUp starts the server, resets the
 * database and messaging, gives the phone no contacts and a phone id, then saves a UserVO and sets
 * the application state, so MainActivity starts for that user. Tests move between pages through
 * the drawer list, the toolbar's home item and back. The Feedback page hands over to the composer,
 * and the sent feedback is read back from the server's "feedback" state.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.databases.DatabaseOpenHelper;
import com.et.fundoospace.fragment.BookCabFragment;
import com.et.fundoospace.fragment.HomeFragment;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer of a registered user: its pages, moving between them, and feedback (the composer in
 * feedback mode).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        TestHelper.resetMessaging();
        TestHelper.storage();
        TestHelper.contacts();
        // The phone id given here equals the IMEI saved in the user below.
        TestHelper.phone("356938035643812");
        // The saved user has a phone number, an IMEI and a core id but no name; the drawer header
        // assert depends on that.
        UserVO user = new UserVO();
        user.setPhoneNo("919845000004");
        user.setImei("356938035643812");
        user.setCoreId(4);
        ETPreferenceManager.saveUserVO(RuntimeEnvironment.getApplication(), user);
        ETPreferenceManager.setApplicationState(RuntimeEnvironment.getApplication(), 1);
    }

    @Test
    public void theDrawerOffersThePagesInTheBuild() {
        // setup() creates, starts and resumes the activity, so the first page is already in place
        // when the asserts run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the app opens on the home page
        assertFalse(main.isDrawerOpen());
        assertEquals("Home", main.getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        ListView pages = (ListView) main.findViewById(R.id.navigationList);
        // The positions matter beyond this test: aPickedPageIsShownAndHomeGoesBackHome expects
        // position 3 checked for Book a Cab and 1 for Home.
        assertEquals(14, pages.getCount());
        assertEquals("Profile", pages.getItemAtPosition(0));
        assertEquals("Home", pages.getItemAtPosition(1));
        assertEquals("Categories", pages.getItemAtPosition(2));
        assertEquals("Book a Cab", pages.getItemAtPosition(3));
        assertEquals("Check Appointments", pages.getItemAtPosition(4));
        assertEquals("Deals", pages.getItemAtPosition(5));
        assertEquals("My Businesses", pages.getItemAtPosition(6));
        assertEquals("Corporate Business", pages.getItemAtPosition(7));
        assertEquals("Suggest Merchant", pages.getItemAtPosition(8));
        assertEquals("Reward Points", pages.getItemAtPosition(9));
        assertEquals("QR/Barcode Scanner", pages.getItemAtPosition(10));
        assertEquals("About Us", pages.getItemAtPosition(11));
        assertEquals("Feedback", pages.getItemAtPosition(12));
        assertEquals("Share App", pages.getItemAtPosition(13));
        // With no name in the saved user, the header shows "FS User", and the detail line shows
        // the saved phone number.
        assertEquals("FS User", ((TextView) main.findViewById(R.id.navigationUserName)).getText().toString());
        assertEquals("919845000004", ((TextView) main.findViewById(R.id.navigationUserDetail)).getText().toString());
    }

    @Test
    public void anInstallUpgradedFromVersionSixOpensOnTheHomePage() {
        // the phone keeps the app's database of version 6, before the category and address tables
        DatabaseOpenHelper helper = new DatabaseOpenHelper(RuntimeEnvironment.getApplication());
        // getWritableDatabase first creates the current schema, so all the tables exist to be
        // dropped.
        SQLiteDatabase old = helper.getWritableDatabase();
        for (String table : new String[] {"CategoryJson", "SubCategoryJson", "SubSubCategoryJson",
                "LandingPageType", "TypeJson", "RecentlyViewed", "Address"}) {
            old.execSQL("DROP TABLE " + table);
        }
        // After the version is set to 6 and the helper is closed, the next helper that opens the
        // database finds version 6 instead of the current one.
        old.setVersion(6);
        helper.close();

        // The asserts show that the app still reaches the home page from that older database.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Home", main.getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void aPickedPageIsShownAndHomeGoesBackHome() {
        MainActivity main = TestHelper.openPage(Page.BOOK_A_CAB);

        assertFalse(main.isDrawerOpen());
        assertEquals("Book a Cab", main.getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BookCabFragment);
        // 3 is Book a Cab's position in the drawer list checked in the drawer test.
        assertEquals(3, ((ListView) main.findViewById(R.id.navigationList)).getCheckedItemPosition());

        // the page's home button asks for the home page
        shadowOf(main).clickMenuItem(R.id.menu_home);
        // The idle runs the page change posted by the menu click before the title and fragment are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", main.getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(1, ((ListView) main.findViewById(R.id.navigationList)).getCheckedItemPosition());
        main.onBackPressed();
        // Back from the home page finishes the activity instead of returning to Book a Cab.
        assertTrue(main.isFinishing());
    }

    private static JsonObject feedback(String subject) {
        // Scans every feedback entry the server holds and returns the first whose subject matches.
        for (JsonElement e : state("feedback")) {
            if (subject.equals(e.getAsJsonObject().get("subject").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // null when nothing matches, which the caller's assertNotNull then reports.
        return null;
    }

    @Test
    public void feedbackFromTheDrawerIsStoredOnTheServer() {
        MainActivity main = TestHelper.openPage(Page.FEEDBACK);
        // Picking Feedback starts the composer as a new activity instead of showing a fragment.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageComposerActivity.class.getName(), intent.getComponent().getClassName());
        MessageComposerActivity composer = Robolectric.buildActivity(MessageComposerActivity.class, intent).setup().get();
        // The same wait as in the mailbox tests, for the composer's contact loading.
        waitFor("the contacts", () -> composer.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        assertEquals("Feedback", composer.getTitle().toString());
        TextView to = (TextView) composer.findViewById(R.id.recipientEt);
        // In feedback mode the recipient is fixed to "FSFeedback" and cannot be edited, and the
        // message actions are hidden.
        assertEquals("FSFeedback", to.getText().toString());
        assertFalse(to.isEnabled());
        assertEquals(View.GONE, composer.findViewById(R.id.messageActionContainer).getVisibility());

        ((EditText) composer.findViewById(R.id.subjectEt)).setText("Cab page");
        ((EditText) composer.findViewById(R.id.messageEt)).setText("Too short");
        shadowOf(composer).clickMenuItem(R.id.menu_send_message);
        // "Too short" has 9 characters, one fewer than the toast asks for, so nothing is sent and
        // the composer stays open.
        assertEquals(composer.getString(R.string.please_enter_atleast_10_characters_), ShadowToast.getTextOfLatestToast());

        ((EditText) composer.findViewById(R.id.messageEt)).setText("Please show the fare before booking.");
        shadowOf(composer).clickMenuItem(R.id.menu_send_message);
        // The composer finishes only after the send completes, so the test polls instead of
        // checking at once.
        waitFor("the thanks", () -> composer.isFinishing());
        assertEquals(composer.getString(R.string.feedback_sent_successfully_), ShadowToast.getTextOfLatestToast());
        JsonObject stored = feedback("Cab page");
        assertNotNull(stored);
        // The server stores the saved user's phone number as the sender.
        assertEquals("919845000004", stored.get("mobileNumber").getAsString());
        assertEquals("Please show the fare before booking.", stored.get("comment").getAsString());
    }
}
