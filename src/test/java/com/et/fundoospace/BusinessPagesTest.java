/*
 * Robolectric tests of two drawer pages in MainActivity: MY_BUSINESSES, where an access code opens
 * previews of merchants that can be opened and approved, and CORPORATE_BUSINESS, which lists the
 * business channels of the user's city with a search filter. setUp starts the server and signs in
 * a new phone number for each test. The tests then check views, toasts, started intents and the
 * server's own records, read back through TestHelper.byId. The row() helper lays out the ListView
 * so that its children exist before they are read.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.byId;
import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.activity.MerchantsPageActivity;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * The drawer's business pages: MY_BUSINESSES (an owner opens the preview of the merchants an access
 * code names, previews and approves them) and CORPORATE_BUSINESS (the business channels of the
 * user's city). Seed: GREEN-2468 opens 5151 and 5152 (not approved) and 5154 (approved); channels
 * 5141 and 5142 are in Bengaluru (1001), 5143 in Mysuru.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessPagesTest {

    /**
     * The merchant of the first preview row, which the test opens and approves.
     */
    private static final long ORGANICS = 5151;

    private Application app;
    private UserVO me;

    @Before
    public void setUp() {
        TestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
        // The number is "96" followed by eight digits, zero-padded, taken from nanoTime mod 10^8.
        // For example, a remainder of 23456789 gives 9623456789. abs is needed because a negative
        // nanoTime gives a negative remainder, and Locale.US keeps the digits ASCII.
        me = TestHelper.signIn(String.format(Locale.US, "96%08d", Math.abs(System.nanoTime() % 100000000L)), "imei-business", 0);
    }

    @Test
    public void accessCodeOpensThePreviewsToOpenAndApprove() {
        // Preset to a nonzero value, so the reset to 0 that approval causes (checked at 340) can
        // be seen.
        ETPreferenceManager.writeLong(app, "LAST_LP_DATA_FETCHED_ON", 1234L);
        MainActivity page = TestHelper.openPage(Page.MY_BUSINESSES);
        ListView list = (ListView) page.findViewById(R.id.mybusinesses_list);
        assertEquals(View.GONE, list.getVisibility());

        ((EditText) page.findViewById(R.id.password_edt)).setText(" GREEN-2468 ");
        // The code was entered with spaces around it and still has to open the previews, so the
        // page trims it before sending.
        page.findViewById(R.id.btnOk).performClick();
        // Waits for both the adapter and the hidden progress bar, because the rows are read right
        // after.
        waitFor("the previews", () -> list.getAdapter() != null && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, page.findViewById(R.id.passcodecheckll).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Three previews. The button text shows each merchant's state: "Approve" while pending,
        // "Approved" once done.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Green Leaf Organics", text(row(list, 0), R.id.text));
        assertEquals("Organic vegetables and fruit", text(row(list, 0), R.id.textDesc));
        assertEquals("Approve", text(row(list, 0), R.id.btnApprove));
        assertEquals("Green Leaf Bakery", text(row(list, 2), R.id.text));
        assertEquals("Approved", text(row(list, 2), R.id.btnApprove));

        // Preview must start MerchantsPageActivity in merchant view, carrying the merchant as
        // TYPE_JSON.
        row(list, 0).findViewById(R.id.btnPreview).performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("isMerchantView", false));
        assertEquals(ORGANICS, ((TypeJSON) preview.getParcelableExtra("TYPE_JSON")).getId());
        // Built from the captured intent, to show that it carries enough for the merchant page to
        // load that merchant's name.
        Activity merchantPage = Robolectric.buildActivity(MerchantsPageActivity.class, preview).setup().get();
        waitFor("the merchant page", () -> "Green Leaf Organics".equals(text(merchantPage, R.id.textFavName)));

        // The server's record before the tap, so the change at 338 can only come from this
        // approval.
        assertFalse(byId("merchants", ORGANICS).get("approved").getAsBoolean());
        row(list, 0).findViewById(R.id.btnApprove).performClick();
        waitFor("the approval", () -> "Merchant has been approved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Approved", text(row(list, 0), R.id.btnApprove));
        JsonObject approved = byId("merchants", ORGANICS);
        assertTrue(approved.get("approved").getAsBoolean());
        assertEquals(me.getPhoneNo(), approved.get("approvedBy").getAsString());
        assertEquals("the home data is fetched again", 0L, ETPreferenceManager.readLong(app, "LAST_LP_DATA_FETCHED_ON"));
        // Approving one row must leave the other pending row unchanged.
        assertEquals("Approve", text(row(list, 1), R.id.btnApprove));

        row(list, 0).findViewById(R.id.btnApprove).performClick();
        // Read at once with no wait, because a second tap on an approved row only shows a toast
        // and sends no request.
        assertEquals("Merchant has already been approved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrWrongAccessCodeKeepsThePanel() {
        MainActivity page = TestHelper.openPage(Page.MY_BUSINESSES);
        EditText code = (EditText) page.findViewById(R.id.password_edt);
        // With an empty code the field gets an error, and the progress bar stays hidden because
        // nothing is sent.
        page.findViewById(R.id.btnOk).performClick();
        assertEquals("Enter Password", code.getError().toString());
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());

        code.setText("LOTUS-0000");
        page.findViewById(R.id.btnOk).performClick();
        // A non-empty code clears the earlier error before the request goes out.
        assertNull(code.getError());
        waitFor("the answer", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Please enter valid access code.", ShadowToast.getTextOfLatestToast());
        // An unknown code keeps the code panel visible and the list hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.passcodecheckll).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mybusinesses_list).getVisibility());
    }

    @Test
    public void businessChannelsOfTheCitySearchedAndOpened() {
        // Saves city 1001 in the profile, and the channel list is expected to show two channels.
        livesIn(1001);
        MainActivity page = TestHelper.openPage(Page.CORPORATE_BUSINESS);
        ListView list = (ListView) page.findViewById(R.id.listViewBusinessChannels);
        // The adapter exists before the reply arrives, so the wait is for a nonzero count as well
        // as a hidden progress bar.
        waitFor("the channels", () -> list.getAdapter().getCount() > 0 && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Metro Office Supplies", text(row(list, 0), R.id.textChannelName));
        assertEquals("Stationery and printing for offices", text(row(list, 0), R.id.textChannelDesc));
        assertEquals("TechPark Facilities Desk", text(row(list, 1), R.id.textChannelName));
        assertEquals(View.GONE, page.findViewById(R.id.imgNoDataFound).getVisibility());

        // The toolbar menu is read only after the main looper has run, so that it has been
        // inflated.
        Menu menu = optionsMenu(page);
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        assertEquals("Search for Corporate Business", search.getQueryHint().toString());
        shadowOf(page).clickMenuItem(R.id.menu_search);
        // An upper-case query still matches "TechPark", so the filter ignores case.
        search.setQuery("PARK", false);
        waitFor("the filter", () -> list.getAdapter().getCount() == 1);
        assertEquals("TechPark Facilities Desk", text(row(list, 0), R.id.textChannelName));

        // The item click opens MerchantsPageActivity with the filtered row's channel as
        // MERCHANT_INFO.
        list.performItemClick(row(list, 0), 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), open.getComponent().getClassName());
        MerchantJSON channel = open.getParcelableExtra("MERCHANT_INFO");
        assertEquals(5141, channel.getId());
        assertEquals("9845066661", channel.getMobileNumber());

        // Clearing the query must bring back the whole list.
        search.setQuery("", false);
        waitFor("the whole list", () -> list.getAdapter().getCount() == 2);
    }

    // ---- helpers

    /** The user's profile names the city, as the profile page saves it. */
    private void livesIn(long cityId) {
        // Only cityId matters to these tests; the other profile fields are fixed.
        call("the profile", l -> WebServiceHandler.updateUserProfile(app, me,
                new ProfileVO("Asha Rao", "", me.getPhoneNo(), "", 0, 0, "F", 1, 101, cityId), l));
    }

    /** The page's menu in the drawer's toolbar. */
    private static Menu optionsMenu(MainActivity page) {
        // Runs pending main-looper work, which includes building the toolbar menu.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
    }

    /** The row at position as the list lays it out. */
    private static View row(ListView list, int position) {
        // An exact 720x1280 measure and layout makes the ListView create its child views, which it
        // does not do before layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // getChildAt indexes visible children only, so the first visible position is subtracted. A
        // row outside the laid-out area gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

}
