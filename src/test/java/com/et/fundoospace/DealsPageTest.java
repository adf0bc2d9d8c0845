/*
 * Robolectric tests of the drawer's DEALS page: loading the deals for the city saved in
 * preferences, searching them, opening one, serving them from the cache and refreshing. setUp
 * starts the server, clears the database and signs in. Each test then writes a country, state and
 * city with livesIn before opening or refreshing the page. names() builds every row from the
 * adapter, so the checks do not depend on how the list is laid out.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.activity.DealsDetailsActivity;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.managers.ETPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The drawer's DEALS page (MainActivity): the live deals of the user's city from the stand-in server (deals.json:
 * Bengaluru has three live deals and an expired one, Mysuru one, and every Indian city the global
 * welcome offer; the United States have none), cached in the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class DealsPageTest {

    /**
     * Deal names as the rows show them, used to compare lists in order.
     */
    private static final String DENTAL = "Free dental check-up";
    private static final String COFFEE = "Buy one coffee, get one free";
    private static final String MEALS = "20% off South Indian meals";
    private static final String WELCOME = "Welcome offer: 10% off your first order";
    private static final String MYLARI = "Breakfast combo at Mylari";

    private Application app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        // Clears the cached deals, so each test's first open has to ask the server.
        TestHelper.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        TestHelper.signIn("919811600001");
    }

    @Test
    public void theCitysLiveDealsSearchOpenAndRefresh() {
        livesIn(1, "India", 101, "Karnataka", 1001, "Bengaluru");
        Activity page = TestHelper.openPage(Page.DEALS);
        ListView list = page.findViewById(R.id.listViewDeals);
        waitFor("the deals", () -> list.getAdapter() != null && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Compared in order: the newest deal comes first and the expired one is absent.
        assertEquals("newest first, the expired sale left out", Arrays.asList(DENTAL, COFFEE, MEALS, WELCOME), names(list));
        assertEquals(View.GONE, page.findViewById(R.id.imgNoDataFound).getVisibility());

        EditText query = searchField(page);
        shadowOf(page).clickMenuItem(R.id.menu_search);
        // The lower-case deal name is searched in upper case, so the search ignores case.
        query.setText("COFFEE");
        waitFor("the search", () -> names(list).size() == 1);
        assertEquals(Arrays.asList(COFFEE), names(list));
        // The row view is null. The page must open the deal at the clicked position without using
        // the view.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(DealsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        Deal deal = opened.getParcelableExtra("DEAL_TO_DISPLAY");
        assertEquals(6002, deal.getId());
        assertEquals(COFFEE, deal.getName());

        // The cache serves the page for three hours; a refresh asks the server again.
        livesIn(1, "India", 101, "Karnataka", 1002, "Mysuru");
        // The city is now Mysuru, but reopening still shows Bengaluru's deals from the cache and
        // shows no progress bar.
        Activity again = TestHelper.openPage(Page.DEALS);
        ListView cached = again.findViewById(R.id.listViewDeals);
        waitFor("the cached deals", () -> cached.getAdapter() != null);
        // Both sides are sorted, because only the contents of the cached list are checked, not its
        // order.
        assertEquals(sorted(DENTAL, COFFEE, MEALS, WELCOME), sorted(names(cached).toArray(new String[0])));
        assertEquals(View.GONE, again.findViewById(R.id.progressBar).getVisibility());
        // A refresh skips the cache and asks the server for the city now saved.
        shadowOf(again).clickMenuItem(R.id.menu_refresh);
        waitFor("Mysuru's deals", () -> names(cached).contains(MYLARI));
        assertEquals(Arrays.asList(MYLARI, WELCOME), names(cached));
        assertEquals(View.GONE, again.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aReplyWithoutDealsShowsNothingFound() {
        livesIn(1, "India", 101, "Karnataka", 1001, "Bengaluru");
        Activity page = TestHelper.openPage(Page.DEALS);
        ListView list = page.findViewById(R.id.listViewDeals);
        waitFor("the deals", () -> list.getAdapter() != null && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        // The new city has no deals, so the refresh's reply is empty and the page shows the
        // no-data image.
        livesIn(2, "United States", 201, "California", 2001, "Los Angeles");
        shadowOf(page).clickMenuItem(R.id.menu_refresh);
        waitFor("the reply", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgNoDataFound).getVisibility());

        // The empty reply also cleared the cache, so the reopened page gets no adapter at all.
        Activity again = TestHelper.openPage(Page.DEALS);
        waitFor("the reply", () -> again.findViewById(R.id.imgNoDataFound).getVisibility() == View.VISIBLE
                && again.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull("Bengaluru's deals are gone from the cache", ((ListView) again.findViewById(R.id.listViewDeals)).getAdapter());
    }

    /**
     * Writes the three preference entries the page reads to build its request.
     */
    private void livesIn(long countryId, String country, long stateId, String state, long cityId, String city) {
        ETPreferenceManager.saveUserCountry(app, new Country(countryId, country, ""));
        State s = new State();
        s.setId(stateId);
        s.setName(state);
        ETPreferenceManager.saveUserState(app, s);
        City c = new City();
        c.setId(cityId);
        c.setName(city);
        ETPreferenceManager.saveCurrentCity(app, c);
    }

    /** The names the rows show. */
    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // A null adapter gives an empty list instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // With no convertView a new row is inflated for each position, independent of what the
            // list currently shows.
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.textDealsName)).getText().toString());
        }
        return names;
    }

    private static List<String> sorted(String... names) {
        // Copied, so sorting does not rearrange the caller's varargs array.
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    /** The search field of the page's menu in the drawer's toolbar. */
    private static EditText searchField(Activity page) {
        // Runs pending main-looper work, so the toolbar menu exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // search_src_text is the text field inside the support SearchView. Setting its text runs
        // the page's query listener.
        return search.findViewById(R.id.search_src_text);
    }
}
