/*
 * Robolectric tests drive MainActivity's home page against the server that TestHelper starts, then
 * compare the screen with what that server serves. setUp clears both sides, signs in a fresh phone
 * number and stores the registration country and state, and resets app statics that would
 * otherwise carry over between tests in one process. Each test opens MainActivity and polls until
 * the LAST_LP_DATA_FETCHED_ON preference advances and the progress bar hides. It then checks the
 * category pins, the promotions pager and the landing rows, and the activities that taps and menu
 * items start. landingPage, section and profile read the server's own data, so pager and row sizes
 * are checked against what was actually served.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.activity.AudioWidgetActivity;
import com.et.fundoospace.activity.CategoryDetailsActivity;
import com.et.fundoospace.activity.FsHotListingActivity;
import com.et.fundoospace.activity.MailBoxActivity;
import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.activity.MerchantsPageActivity;
import com.et.fundoospace.components.HorizontalListView;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.entity.CategoryJSON;
import com.et.fundoospace.entity.KeyValue;
import com.et.fundoospace.entity.LandingDataJSON;
import com.et.fundoospace.entity.LandingPageTypes;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.fragment.HomeFragment;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The drawer's HOME page, the first page after registration: the city's category pins, the
 * promotions pager and the landing rows from the server; choosing the city when no location is
 * known; from it the category, "view all", the promotions and the mailbox.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Robolectric's application, used as the Context for preferences, the event database and
     * broadcasts.
     */
    private Application app;
    /**
     * A new number for each test, so profile() can find exactly this user's record among the
     * server's profiles.
     */
    private String phone;

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // statics of the app that outlive a test: the location prompt shown once per process, the
        // merchant a promotion's result reopens
        Constants.IS_LOCATION_ALERT_SHOWN = false;
        HomeFragment.merchantId = 0;
        // Gives "98" plus eight digits: the nanoTime remainder modulo 10^8 is made non-negative
        // and zero-padded by %08d, so a remainder of -4321 gives 9800004321; the result is always
        // ten characters.
        phone = String.format("98%08d", Math.abs(System.nanoTime() % 100000000L));
        TestHelper.signIn(phone, "imei-home", 0);
        ETPreferenceManager.setApplicationState(app, 1);
        // where the user registered: India, Karnataka
        Country india = new Country(1, "India", "+91");
        india.setCountryCode("IN");
        ETPreferenceManager.saveUserCountry(app, india);
        // Id 101 is the state id that landingPage() passes to getLandingPageData, so the directly
        // fetched data matches the one the home page asked for.
        State karnataka = new State();
        karnataka.setId(101);
        karnataka.setName("Karnataka");
        karnataka.setRegionCode("KA");
        karnataka.setCountryCode("IN");
        ETPreferenceManager.saveUserState(app, karnataka);
    }

    @Test
    public void homeShowsTheCitysCategoriesPromotionsAndRowsAndRefreshes() {
        // City 1001 is also the id passed to landingPage() below, so the screen and the comparison
        // data come from the same city.
        saveCity(1001, "Bengaluru");
        MainActivity main = openHome();
        assertEquals("Home", main.getTitle().toString());
        // Asks the server again, outside the app, so the pager and row assertions compare against
        // the served lists rather than fixed counts.
        LandingDataJSON served = landingPage(1001);

        HorizontalListView pins = main.findViewById(R.id.hlvCategoryPins);
        // The five pins and their first and last names are fixed expectations for city 1001,
        // unlike the rows, which are compared with the served data.
        assertEquals(5, pins.getAdapter().getCount());
        assertEquals("Health", ((CategoryJSON) pins.getAdapter().getItem(0)).getCategoryName());
        assertEquals("Home Services", ((CategoryJSON) pins.getAdapter().getItem(4)).getCategoryName());

        // the promotions pager, its header first in the page
        assertEquals(View.VISIBLE, main.findViewById(R.id.linLayLpPromos).getVisibility());
        assertEquals("Promotions", ((TextView) main.findViewById(R.id.textViewItemCategory)).getText().toString());
        ViewPager pager = main.findViewById(R.id.pager);
        // Section type 1 holds the promotions; the pager's adapter must have one page for each of
        // them.
        List<TypeJSON> promotions = section(served, 1).getTypeList();
        assertEquals(promotions.size(), pager.getAdapter().getCount());
        // HomeFragment keeps the pager's items in the static arrLpPromos, so the first promotion's
        // name is read from there rather than from a page view.
        assertEquals(promotions.get(0).getName(), HomeFragment.arrLpPromos.get(0).getName());
        assertTrue(main.findViewById(R.id.indicator) != null);

        // the other rows: new merchants, then the most viewed
        LinearLayout rows = main.findViewById(R.id.linLayCategoryItems);
        // Only the non-promotion sections become rows in this layout, so two children means types
        // 2 and 3 only, in served order.
        assertEquals(2, rows.getChildCount());
        assertEquals("New Merchants", rowTitle(rows, 0));
        assertEquals("FS Hot", rowTitle(rows, 1));
        ListAdapter newest = ((HorizontalListView) rows.getChildAt(0).findViewById(R.id.hlvShopItems)).getAdapter();
        assertEquals(section(served, 2).getTypeList().size(), newest.getCount());
        assertEquals(section(served, 2).getTypeList().get(0).getName(), ((TypeJSON) newest.getItem(0)).getName());

        // a pin opens the category; a row's "view all" its whole list
        pins.performItemClick(null, 0, 1);
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryDetailsActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Health", ((CategoryJSON) category.getParcelableExtra("CATEGORY")).getCategoryName());
        // The "view all" of the second row: the intent carries a KeyValue whose key is 3 and whose
        // value is the row's title.
        rows.getChildAt(1).findViewById(R.id.imgViewAll).performClick();
        Intent viewAll = shadowOf(main).getNextStartedActivity();
        assertEquals(FsHotListingActivity.class.getName(), viewAll.getComponent().getClassName());
        KeyValue kind = viewAll.getParcelableExtra("KEY_VALUE");
        assertEquals(3, kind.getKey());
        assertEquals("FS Hot", kind.getValue());

        // a merchant in a row opens its page
        HorizontalListView newestRow = rows.getChildAt(0).findViewById(R.id.hlvShopItems);
        // Passes the adapter's own item id so the item listener gets the same arguments a real tap
        // would give it.
        newestRow.performItemClick(null, 0, newest.getItemId(0));
        Intent merchant = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals(((TypeJSON) newest.getItem(0)).getId(), ((TypeJSON) merchant.getParcelableExtra("TYPE_JSON")).getId());

        // refresh asks the server again
        long fetched = ETPreferenceManager.readLong(app, "LAST_LP_DATA_FETCHED_ON");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // The progress bar is shown as soon as the menu item is handled, before any response
        // arrives.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        // Both conditions are needed: the timestamp proves a new fetch, and the hidden bar proves
        // the views were rebuilt from it.
        waitFor("the new landing page", () -> ETPreferenceManager.readLong(app, "LAST_LP_DATA_FETCHED_ON") > fetched
                && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The pins view is looked up again, and the row count staying at 2 shows the reload
        // replaced the rows instead of appending to them.
        assertEquals(5, ((HorizontalListView) main.findViewById(R.id.hlvCategoryPins)).getAdapter().getCount());
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void withoutALocationTheUserChoosesTheCityAndHomeReloadsForIt() {
        // the location prompt was shown earlier in this run; no city chosen yet
        Constants.IS_LOCATION_ALERT_SHOWN = true;
        // No current city was saved in this test, so the page opens without a location and offers
        // the city picker.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits only on the timestamp, since the city dialog is what the test drives next.
        waitFor("the first landing page", () -> ETPreferenceManager.readLong(app, "LAST_LP_DATA_FETCHED_ON") > 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linLayLpPromos).getVisibility());

        // The latest dialog is the city picker that the home page opens when no city is stored.
        Dialog cities = ShadowDialog.getLatestDialog();
        assertTrue(cities.isShowing());
        assertEquals("Select your city", ((TextView) cities.findViewById(R.id.displayText)).getText().toString());
        ListView list = cities.findViewById(R.id.dealslistView);
        // India's cities arrive asynchronously, so the test polls until the adapter exists and
        // holds all eight.
        waitFor("India's cities", () -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        ((EditText) cities.findViewById(R.id.cityET)).setText("mys");
        waitFor("the filtered cities", () -> list.getAdapter().getCount() == 1);
        assertEquals("Mysuru", list.getAdapter().getItem(0).toString());

        // Read before choosing, so the next wait sees the reload for the new city and not the
        // first page.
        long fetched = ETPreferenceManager.readLong(app, "LAST_LP_DATA_FETCHED_ON");
        // Choosing closes the dialog and stores the city with id 1002 as the current one.
        list.performItemClick(null, 0, 0);
        assertFalse(cities.isShowing());
        assertEquals(1002, ETPreferenceManager.getCity(app).getId());
        waitFor("Mysuru's landing page", () -> ETPreferenceManager.readLong(app, "LAST_LP_DATA_FETCHED_ON") > fetched
                && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        // Mysuru has no promotions: the previous pager goes; it has a dentist, a tiffin room and a grocer
        assertEquals(View.GONE, main.findViewById(R.id.linLayLpPromos).getVisibility());
        HorizontalListView pins = main.findViewById(R.id.hlvCategoryPins);
        // City 1002's data has two categories, so the pins shrink from the earlier page.
        assertEquals(2, pins.getAdapter().getCount());
        assertEquals("Health", ((CategoryJSON) pins.getAdapter().getItem(0)).getCategoryName());
        assertEquals("Food & Dining", ((CategoryJSON) pins.getAdapter().getItem(1)).getCategoryName());
        LinearLayout rows = main.findViewById(R.id.linLayCategoryItems);
        ListAdapter newest = ((HorizontalListView) rows.getChildAt(0).findViewById(R.id.hlvShopItems)).getAdapter();
        // Three merchants in the new-merchants row, with the tiffin room listed first.
        assertEquals(3, newest.getCount());
        assertEquals("Mylari Tiffin Room", ((TypeJSON) newest.getItem(0)).getName());
        // the server keeps the city as the user's current one
        assertEquals(1002, profile(phone).get("cityId").getAsLong());
    }

    @Test
    public void aPromotionInThePagerOpensAndThenItsMerchant() {
        saveCity(1001, "Bengaluru");
        MainActivity main = openHome();
        ViewPager pager = main.findViewById(R.id.pager);
        // Keeps the last index whose promotion name matches; it stays -1 if none matches.
        int thali = -1;
        for (int i = 0; i < HomeFragment.arrLpPromos.size(); i++) {
            if ("Thali of the Week".equals(HomeFragment.arrLpPromos.get(i).getName())) {
                thali = i;
            }
        }
        // Without smooth scrolling the pager switches at once, so the page is current before the
        // layout below runs.
        pager.setCurrentItem(thali, false);
        // promoPage forces a measure and layout so the pager's fragment for that position exists
        // and has a view.
        View page = promoPage(main, thali);
        assertEquals("Thali of the Week", ((TextView) page.findViewById(R.id.textViewItemName)).getText().toString());

        page.findViewById(R.id.imageViewItem).performClick();
        // The tap starts the promotion asynchronously, so the test polls for a start-for-result
        // instead of reading it at once.
        waitFor("the promotion", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult promotion = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AudioWidgetActivity.class.getName(), promotion.intent.getComponent().getClassName());
        assertEquals(0, promotion.requestCode);
        // Drains every plain start recorded so far, so after the result the only start left can be
        // the merchant page.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started so far
        }

        // back from the promotion, the drawer hands the result to the home page: the merchant opens, once
        shadowOf(main).receiveResult(promotion.intent, 0, null);
        // receiveResult delivers request code 0 with result code 0 and no data; the merchant shown
        // is 5002, the one the promotion belongs to.
        Intent merchant = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals(5002, ((TypeJSON) merchant.getParcelableExtra("TYPE_JSON")).getMerchantId());
        // Null here shows the result opened the merchant only once.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theMailboxItemShowsTheUnreadCountAndOpensTheMailbox() {
        saveCity(1001, "Bengaluru");
        MainActivity main = openHome();
        MenuItem mailbox = menuItem(main, R.id.menu_mailbox);
        // With no unread events yet, the icon is still the plain mailbox drawable.
        assertEquals(R.drawable.ic_action_mailbox, shadowOf(mailbox.getIcon()).getCreatedFromResId());

        // a message arrives: the receiver counts the unread ones again
        received(9201, "Lunch on Friday?");
        received(9202, "Your parcel");
        // The broadcast is delivered on the main looper, so idle() runs the receiver before the
        // count is read.
        app.sendBroadcast(new Intent("com.et.fundoospace.EVENT_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, FSApplication.getNewEventCount());
        // The menu item is looked up again after the receiver has redrawn the toolbar.
        mailbox = menuItem(main, R.id.menu_mailbox);
        assertTrue(mailbox.getIcon() instanceof BitmapDrawable);
        // Builds the expected badge with the same method and count, then compares pixels with
        // sameAs, since the two drawables are different objects.
        BitmapDrawable expected = (BitmapDrawable) Util.buildBadgeActionDrawable(app, 2, R.drawable.ic_action_mailbox);
        assertTrue(expected.getBitmap().sameAs(((BitmapDrawable) mailbox.getIcon()).getBitmap()));

        shadowOf(main).clickMenuItem(R.id.menu_mailbox);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The menu click may record other starts first, so they are skipped until the mailbox
        // intent turns up.
        while (opened != null && !MailBoxActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(MailBoxActivity.class.getName(), opened.getComponent().getClassName());
    }

    // ---- the home page as the app opens it

    private void saveCity(long id, String name) {
        // Stored as the current city, which the home page reads when it asks for the landing page.
        City city = new City();
        city.setId(id);
        city.setName(name);
        ETPreferenceManager.saveCurrentCity(app, city);
    }

    /** MainActivity for a registered user, on its first page, once the landing page has come. */
    private MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until a fetch has stored its time, the bar is hidden and the pins adapter is set,
        // so the tests start on a bound page.
        waitFor("the landing page", () -> ETPreferenceManager.readLong(app, "LAST_LP_DATA_FETCHED_ON") > 1
                && main.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ((HorizontalListView) main.findViewById(R.id.hlvCategoryPins)).getAdapter() != null);
        return main;
    }

    /** The view of the pager's page at position, laid out as the next frame would. */
    private static View promoPage(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.pager);
        // Gives the pager an exact 480 by 400 size and a layout, so it has room to create its
        // pages; idle() then runs the posted fragment work.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 400);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // FragmentPagerAdapter tags each page fragment as "android:switcher:" plus the pager id
        // and the item id, which is the position by default; the page is a child fragment of the
        // home fragment.
        Fragment promo = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return promo.getView();
    }

    private static MenuItem menuItem(MainActivity main, int id) {
        // The item is read from the toolbar's menu, where the activity placed its options.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(id);
    }

    private static String rowTitle(LinearLayout rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.textViewItemCategory)).getText().toString();
    }

    /** A message in the inbox, unread, as the fetch of new events stores it. */
    private void received(long id, String subject) {
        Event event = new Event();
        event.setEventId(id);
        event.setEventName(subject);
        event.setEventDesc("");
        event.setEventFrom("9845000005");
        // The recipient list is parsed from this test's phone, so the event belongs to the
        // signed-in user.
        event.setReceipientList(Util.parseRecipient(phone));
        event.setReceived(0);
        event.setStatus(1);
        // Valid from a minute ago until a day later (86,400,000 ms), so the event counts as
        // current.
        event.setStartDate(System.currentTimeMillis() - 60000);
        event.setEndDate(System.currentTimeMillis() + 86400000L);
        new _EventDB(app).insertEvent(event);
    }

    // ---- what the server has

    private LandingDataJSON landingPage(long cityId) {
        // The string that call() returns is parsed with Gson; country 1 and state 101 are the ones
        // stored in setUp.
        return new Gson().fromJson(call("the landing page", l -> WebServiceHandler.getLandingPageData(app,
                ETPreferenceManager.getUserVO(app), 1, 101, cityId, l)), LandingDataJSON.class);
    }

    private static LandingPageTypes section(LandingDataJSON landing, int type) {
        // Returns the first section of the given type; a missing type fails the test with an
        // AssertionError.
        for (LandingPageTypes section : landing.getLandingTypeList()) {
            if (section.getType() == type) {
                return section;
            }
        }
        throw new AssertionError("no section " + type);
    }

    private static JsonObject profile(String phoneNo) {
        // Scans the server's profiles; entries with no phoneNo are skipped rather than failing.
        for (JsonElement e : state("profiles")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("phoneNo") && phoneNo.equals(p.get("phoneNo").getAsString())) {
                return p;
            }
        }
        throw new AssertionError("no profile of " + phoneNo);
    }
}
