/*
 * Follows a category from its home-page pin to a merchant page and an appointment or table
 * booking. setUp signs in, picks city 1001 and fills the local category cache exactly as the home
 * page does; openCategory reads it back. Each screen is built from the intent its predecessor
 * started, and each helper waits until the screen's data has loaded. A finished screen's result is
 * handed to its starter with passResultUp, and each screen is expected to finish in turn.
 * Expandable lists are read by building rows straight from their adapters, and tapped by
 * converting a group or child to its flat list position.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.chooseDay;
import static com.et.fundoospace.TestHelper.fillAppointmentForm;
import static com.et.fundoospace.TestHelper.tapRow;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.databases._CategoryJsonDB;
import com.et.fundoospace.entity.CategoryJSON;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.SubSubCategoryJSON;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A category pin of the home page -> CategoryDetailsActivity (its sub-categories from the home
 * page's cache) -> MerchantsListActivity (the sub-category's merchants by zone) -> the merchant
 * page (with the list's record) -> booking an appointment there, which closes the chain back to the
 * home page.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailsActivityTest {

    /**
     * Category ids as stored in the cache.
     */
    private static final long HEALTH = 1;
    private static final long FOOD = 2;

    private Application app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // The signed-in user is sent with the category request and with the screens' calls.
        TestHelper.signIn("9800012012", "imei-categories", 0);
        TestHelper.city(1001, "Bengaluru");
        // openCategory reads only this cache, so the cache must be filled before any test opens a
        // category.
        cacheCategoriesAsTheHomePageDoes();
    }

    @Test
    public void categoryToMerchantsToMerchantPageAndABookingClosesTheChain() {
        CategoryDetailsActivity details = openCategory(HEALTH);
        assertEquals("Health", details.getTitle().toString());
        assertEquals("Health", ((TextView) details.findViewById(R.id.txtCategoryName)).getText().toString());
        ExpandableListView subCats = details.findViewById(R.id.expLvSubCat);
        ExpandableListAdapter adapter = subCats.getExpandableListAdapter();
        // Doctors has a third level; Diagnostics and Fitness are leaves. Counts are Bengaluru's
        // listed merchants (the yoga studio waits for approval).
        assertEquals(3, adapter.getGroupCount());
        // Groups are read in the adapter's order: Doctors, then Diagnostics, then Fitness.
        assertEquals("Doctors", groupText(subCats, 0, R.id.txtSubCatName));
        assertEquals("(3)", groupText(subCats, 0, R.id.txtSubCatCount));
        assertEquals("(1)", groupText(subCats, 1, R.id.txtSubCatCount));
        assertEquals("(0)", groupText(subCats, 2, R.id.txtSubCatCount));
        // The group with a third level starts expanded, showing its three children.
        assertTrue(subCats.isGroupExpanded(0));
        assertEquals(3, adapter.getChildrenCount(0));
        // A leaf group has no child rows; tapping it starts the merchant list directly.
        assertEquals(0, adapter.getChildrenCount(1));
        assertEquals("Dentists", childText(subCats, 0, 0, R.id.txtSubSubCatName));
        assertEquals("(1)", childText(subCats, 0, 0, R.id.txtSubSubCatCount));

        // A leaf opens its merchants at once, under its single entry's id.
        clickGroup(subCats, 1);
        ShadowActivity.IntentForResult leaf = shadowOf(details).getNextStartedActivityForResult();
        // The leaf's single entry (id 121) goes out as SUB_SUB_CAT_OBJ, started with request code
        // 5.
        assertEquals(121L, (long) ((SubSubCategoryJSON) leaf.intent.getParcelableExtra("SUB_SUB_CAT_OBJ")).getId());
        assertEquals(5, leaf.requestCode);

        // clickChild expands the group first, so the child has a flat position.
        clickChild(subCats, 0, 0);
        ShadowActivity.IntentForResult toList = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(MerchantsListActivity.class.getName(), toList.intent.getComponent().getClassName());
        MerchantsListActivity list = openList(toList.intent);
        assertEquals("Dentists", list.getTitle().toString());
        ExpandableListView zones = list.findViewById(R.id.expLvSearchResult);
        assertEquals(1, zones.getExpandableListAdapter().getGroupCount());
        // Zone rows show the zone name with its merchant count in brackets.
        assertEquals("MG Road (1)", groupText(zones, 0, R.id.txtZoneName));
        assertEquals("Dr. Rao's Dental Clinic", childText(zones, 0, 0, R.id.txtMerchantName));
        assertEquals(View.GONE, list.findViewById(R.id.imgNoDataFound).getVisibility());

        // Empties the queue of plain starts, so the next checks see only what the merchant tap
        // starts. The loop body is empty on purpose.
        while (shadowOf(list).getNextStartedActivity() != null) {
            // the screens started so far
        }
        clickChild(zones, 0, 0);
        ShadowActivity.IntentForResult toPage = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MerchantsPageActivity.class.getName(), toPage.intent.getComponent().getClassName());
        assertEquals(5001, ((MerchantJSON) toPage.intent.getParcelableExtra("MERCHANT_INFO")).getId());
        // One tap, one merchant page.
        assertEquals(toPage.intent, shadowOf(list).getNextStartedActivity());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        // The merchant page, opened with the list's record, books an appointment; its result goes up the chain.
        MerchantsPageActivity page = openPage(toPage.intent);
        // On this merchant's page, this button opens appointment booking.
        page.findViewById(R.id.btnDeliveryAvailability).performClick();
        ShadowActivity.IntentForResult toBooking = shadowOf(page).getNextStartedActivityForResult();
        AppointmentBookingActivity booking = Robolectric.buildActivity(AppointmentBookingActivity.class, toBooking.intent).setup().get();
        Calendar day = TestHelper.openDay(9);
        chooseDay(booking, day);
        // Row index 3 is the 10:30 AM slot, the one that is booked and later checked again.
        assertEquals("10:30 AM", text(tapRow(booking.findViewById(R.id.appointmentSlotsList), 3), R.id.titleSlot));
        Dialog form = fillAppointmentForm(booking);
        form.findViewById(R.id.btnSubmitRequest).performClick();
        waitFor("the booking", booking::isFinishing);
        // Each screen that receives the booking result must finish, so the result climbs back to
        // the category screen.
        passResultUp(booking, page, toBooking);
        passResultUp(page, list, toPage);
        assertTrue(list.isFinishing());
        passResultUp(list, details, toList);
        assertTrue(details.isFinishing());

        // Along the same route again, the slot shows taken.
        MerchantsListActivity again = openList(toList.intent);
        clickChild(again.findViewById(R.id.expLvSearchResult), 0, 0);
        MerchantsPageActivity pageAgain = openPage(shadowOf(again).getNextStartedActivityForResult().intent);
        pageAgain.findViewById(R.id.btnDeliveryAvailability).performClick();
        Activity bookingAgain = Robolectric.buildActivity(AppointmentBookingActivity.class,
                shadowOf(pageAgain).getNextStartedActivityForResult().intent).setup().get();
        chooseDay(bookingAgain, day);
        View taken = tapRow(bookingAgain.findViewById(R.id.appointmentSlotsList), 3).findViewById(R.id.titleSlot);
        // The booked slot's row is painted red, and tapping it raises the unavailable toast.
        assertEquals(Color.RED, ((ColorDrawable) taken.getBackground()).getColor());
        assertEquals("Selected Slot is not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTableBookingClosesTheChainToo() {
        CategoryDetailsActivity details = openCategory(FOOD);
        ExpandableListView subCats = details.findViewById(R.id.expLvSubCat);
        // Restaurants -> Seafood: the grill, which takes table bookings.
        assertEquals("Seafood", childText(subCats, 0, 1, R.id.txtSubSubCatName));
        clickChild(subCats, 0, 1);
        ShadowActivity.IntentForResult toList = shadowOf(details).getNextStartedActivityForResult();
        MerchantsListActivity list = openList(toList.intent);
        assertEquals("Richmond Town (1)", groupText(list.findViewById(R.id.expLvSearchResult), 0, R.id.txtZoneName));
        clickChild(list.findViewById(R.id.expLvSearchResult), 0, 0);
        ShadowActivity.IntentForResult toPage = shadowOf(list).getNextStartedActivityForResult();
        MerchantsPageActivity page = openPage(toPage.intent);
        assertEquals("Harbour Grill", page.getTitle().toString());

        page.findViewById(R.id.btnBookTable).performClick();
        ShadowActivity.IntentForResult booking = shadowOf(page).getNextStartedActivityForResult();
        // The table-booking screen is not built here; its result (code 6 with tablebooked set) is
        // delivered to the page directly.
        shadowOf(page).receiveResult(booking.intent, 6, new Intent().putExtra("tablebooked", true));
        passResultUp(page, list, toPage);
        // The table result makes the list finish as well, just as the appointment result does.
        assertTrue(list.isFinishing());
        passResultUp(list, details, toList);
        assertTrue(details.isFinishing());
    }

    @Test
    public void aSubCategoryWithoutMerchantsHereShowsTheEmptyState() {
        CategoryDetailsActivity details = openCategory(HEALTH);
        ExpandableListView subCats = details.findViewById(R.id.expLvSubCat);
        // Fitness: its only studio is not approved yet.
        clickGroup(subCats, 2);
        MerchantsListActivity list = openList(shadowOf(details).getNextStartedActivityForResult().intent);
        // With no listed merchants, the list shows the empty image and sets no adapter.
        assertEquals(View.VISIBLE, list.findViewById(R.id.imgNoDataFound).getVisibility());
        assertEquals(null, ((ExpandableListView) list.findViewById(R.id.expLvSearchResult)).getExpandableListAdapter());
        // The empty list stays open instead of closing itself.
        assertFalse(list.isFinishing());
    }

    // ---- the screens as their callers start them

    /** What the home page stores when it loads: the city's categories with their levels (GetCategories). */
    private void cacheCategoriesAsTheHomePageDoes() {
        // call hands a listener to getCategories and returns its answer, for city 1001.
        String answer = call("the categories", l -> WebServiceHandler.getCategories(app, ETPreferenceManager.getUserVO(app),
                -1, -1, 1001, l));
        // The TypeToken keeps the ArrayList's element type, so Gson builds CategoryJSON objects.
        ArrayList<CategoryJSON> categories = new Gson().fromJson(answer, new TypeToken<ArrayList<CategoryJSON>>() {
        }.getType());
        _CategoryJsonDB db = new _CategoryJsonDB(app);
        // Clearing first means repeated setups don't leave duplicate categories in the cache.
        db.deleteAllCategories();
        db.insertAllCategories(categories);
    }

    /** As a pin tap starts it: the category as the home page reads it back from its cache. */
    private CategoryDetailsActivity openCategory(long id) {
        CategoryJSON category = null;
        // The last category with a matching id wins; when none match, the extra is null.
        for (CategoryJSON c : new _CategoryJsonDB(app).getAllCategories()) {
            if (c.getId() == id) {
                category = c;
            }
        }
        Intent intent = new Intent(app, CategoryDetailsActivity.class).putExtra("CATEGORY", category);
        CategoryDetailsActivity details = Robolectric.buildActivity(CategoryDetailsActivity.class, intent).setup().get();
        // The screen is ready once its sub-category adapter has been set.
        waitFor("the sub-categories", () -> ((ExpandableListView) details.findViewById(R.id.expLvSubCat)).getExpandableListAdapter() != null);
        return details;
    }

    private static MerchantsListActivity openList(Intent intent) {
        MerchantsListActivity list = Robolectric.buildActivity(MerchantsListActivity.class, intent).setup().get();
        // Loaded means the progress bar is gone and either an adapter is set or the empty image is
        // showing, which covers the empty-state test.
        waitFor("the merchants", () -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && (((ExpandableListView) list.findViewById(R.id.expLvSearchResult)).getExpandableListAdapter() != null
                || list.findViewById(R.id.imgNoDataFound).getVisibility() == View.VISIBLE));
        return list;
    }

    private static MerchantsPageActivity openPage(Intent intent) {
        MerchantsPageActivity page = Robolectric.buildActivity(MerchantsPageActivity.class, intent).setup().get();
        // The page has loaded once the merchant name is filled and the progress bar is hidden.
        waitFor("the merchant page", () -> !"".equals(((TextView) page.findViewById(R.id.textFavName)).getText().toString())
                && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return page;
    }

    /** The finished screen's result, delivered to the screen that started it. */
    private static void passResultUp(Activity finished, Activity caller, ShadowActivity.IntentForResult started) {
        assertTrue(finished.isFinishing());
        // The result code and intent come from the finished screen's shadow and are matched to the
        // caller by the intent it started.
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    // ---- the expandable lists

    private static String groupText(ExpandableListView list, int group, int id) {
        // Builds a fresh row from the adapter, using the group's real expanded state, so the text
        // can be read whether or not the row is laid out.
        View row = list.getExpandableListAdapter().getGroupView(group, list.isGroupExpanded(group), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String childText(ExpandableListView list, int group, int child, int id) {
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickGroup(ExpandableListView list, int group) {
        // Group index to packed position to flat index. performItemClick then runs the list's own
        // group-click handling, with the group index as the id.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, flat, group);
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // A collapsed group's children have no flat position, so the group is expanded before
        // converting.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, child);
    }
}
