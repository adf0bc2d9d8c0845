/*
 * Starts FsHotListingActivity with a KeyValue holding a home row's type and name, as that row's
 * "view all" does, and checks the city's list from the test server, the toolbar search filter, and
 * the activities a tap starts. setUp signs a user in and selects Bengaluru (1001) as the city.
 * open waits for the adapter and checks the progress bar is hidden; item reads TypeJSON entries
 * straight from the adapter, so assertions do not depend on which rows are laid out.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.databases._RecentlyViewedDB;
import com.et.fundoospace.entity.KeyValue;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.Adv;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * "View all" of a home page row: the whole list of that kind for the city, its search, and a tap
 * that opens the merchant page or the promotion (and after it the promotion's merchant).
 */
@RunWith(RobolectricTestRunner.class)
public class FsHotListingActivityTest {

    /**
     * Used to build intents and to open the recently viewed database.
     */
    private Application app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        // Resetting the database keeps the recently viewed list empty, so the test's tap is its
        // first entry.
        app = RuntimeEnvironment.getApplication();
        TestHelper.signIn("9800012014", "imei-view-all", 0);
        TestHelper.city(1001, "Bengaluru");
    }

    @Test
    public void newMerchantsListFiltersAndOpensTheMerchant() {
        // Type 2 with the row's name "New Merchants".
        FsHotListingActivity all = open(2, "New Merchants");
        assertEquals("New Merchants", all.getTitle().toString());
        ListView list = all.findViewById(R.id.listViewBusinessChannels);
        // Every listed merchant of Bengaluru, newest first.
        int everyone = list.getAdapter().getCount();
        // At least ten merchants, so the later search has something to drop.
        assertTrue(everyone >= 10);
        // Adjacent pairs must have non-increasing timestamps, i.e. newest first.
        for (int i = 1; i < everyone; i++) {
            assertTrue(item(list, i - 1).getTimestamp() >= item(list, i).getTimestamp());
        }
        // getView with a null convertView builds a fresh row for position 0, so the check works
        // without layout.
        assertEquals(item(list, 0).getName(), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textFsHotName)).getText().toString());

        search(all, "green");
        // The filter applies after the query changes, so the test waits for the count to fall.
        waitFor("the filter", () -> list.getAdapter().getCount() < everyone);
        int bakery = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each remaining name must contain the query, compared in lower case; the bakery's
            // position is noted for the tap.
            assertTrue(item(list, i).getName().toLowerCase().contains("green"));
            if ("Green Leaf Bakery".equals(item(list, i).getName())) {
                bakery = i;
            }
        }

        list.performItemClick(null, bakery, item(list, bakery).getId());
        Intent page = shadowOf(all).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), page.getComponent().getClassName());
        // The tap passes the merchant as a TypeJSON with id 5154 and records it as the most
        // recently viewed.
        assertEquals(5154, ((TypeJSON) page.getParcelableExtra("TYPE_JSON")).getId());
        assertEquals("Green Leaf Bakery", new _RecentlyViewedDB(app).getAllRecentlyViewed(10).get(0).getName());
    }

    @Test
    public void aPromotionOpensAndThenItsMerchant() {
        // Type 1 with the row's name "Promotions".
        FsHotListingActivity all = open(1, "Promotions");
        ListView list = all.findViewById(R.id.listViewBusinessChannels);
        // The merchant's unpublished promotion is not listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every listed entry has item type 2, and the named unpublished promotion is never
            // among them.
            assertTrue(item(list, i).getType() == 2 && !"Airport Run Offer".equals(item(list, i).getName()));
        }
        search(all, "monsoon");
        waitFor("the filter", () -> list.getAdapter().getCount() == 1);
        TypeJSON banner = item(list, 0);
        assertEquals(8001, banner.getId());

        list.performItemClick(null, 0, banner.getId());
        // The promotion starts for a result asynchronously, so the test waits for it.
        waitFor("the promotion", () -> shadowOf(all).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult promotion = shadowOf(all).getNextStartedActivityForResult();
        assertEquals(AudioWidgetActivity.class.getName(), promotion.intent.getComponent().getClassName());
        // The promotion travels as a JSON string in "NORMAL_PROMO".
        assertEquals("Monsoon Sale Banner", new Gson().fromJson(promotion.intent.getStringExtra("NORMAL_PROMO"), Adv.class).getName());
        // Drains plain started activities so the later null check only sees what the result
        // triggers.
        while (shadowOf(all).getNextStartedActivity() != null) {
            // the promotion, started above
        }

        // Back from the promotion: the merchant's page opens, once.
        shadowOf(all).receiveResult(promotion.intent, 0, null);
        // Receiving the promotion's result opens the merchant page with merchant id 5002; the null
        // check after it shows it opens exactly once.
        Intent page = shadowOf(all).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(5002, ((TypeJSON) page.getParcelableExtra("TYPE_JSON")).getMerchantId());
        assertNull(shadowOf(all).getNextStartedActivity());
    }

    /** As a row's "view all" starts it: the row's type and name. */
    private FsHotListingActivity open(int type, String name) {
        // The KeyValue extra is all the activity needs to know which row's list to show.
        Intent intent = new Intent(app, FsHotListingActivity.class).putExtra("KEY_VALUE", new KeyValue(type, name));
        FsHotListingActivity all = Robolectric.buildActivity(FsHotListingActivity.class, intent).setup().get();
        // Waits for the adapter, then the progress bar must already be GONE.
        waitFor("the list", () -> ((ListView) all.findViewById(R.id.listViewBusinessChannels)).getAdapter() != null);
        assertEquals(View.GONE, all.findViewById(R.id.progressBar).getVisibility());
        return all;
    }

    private static void search(FsHotListingActivity all, String words) {
        Toolbar toolbar = all.findViewById(R.id.toolbar);
        // The SearchView is the toolbar menu item's action view; setQuery with submit false
        // filters on the text change alone.
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        searchView.setQuery(words, false);
    }

    private static TypeJSON item(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return (TypeJSON) adapter.getItem(position);
    }
}
