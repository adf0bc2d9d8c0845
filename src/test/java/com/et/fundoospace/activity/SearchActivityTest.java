/*
 * Exercises SearchActivity: the place pickers, keyword search, results grouped by zone and opening
 * a result. setUp saves India, Karnataka and Bengaluru as the user's place, so the screen starts
 * on them. open waits for the initial lists, and searchFor types words into the toolbar's
 * SearchView and presses the search key, then waits for the progress bar to hide. Results are read
 * from the ExpandableListView adapter, and group labels through groupText. Country and state
 * changes are made through the same list dialogs a user taps.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.managers.ETPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Search from the home page's menu: the place (country, state, city; the saved one at first), the
 * keywords, the results grouped by zone, a result opens the merchant page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // Signs in this test's own user before the place is saved.
        TestHelper.signIn("9800012013", "imei-search", 0);
        // Where the user registered: India, Karnataka, Bengaluru.
        Country india = new Country(1, "India", "+91");
        india.setCountryCode("IN");
        ETPreferenceManager.saveUserCountry(app, india);
        State karnataka = new State();
        karnataka.setId(101);
        karnataka.setName("Karnataka");
        karnataka.setRegionCode("KA");
        karnataka.setCountryCode("IN");
        ETPreferenceManager.saveUserState(app, karnataka);
        // The saved country, state and city become the screen's first selection, as the first test
        // checks.
        TestHelper.city(1001, "Bengaluru");
    }

    @Test
    public void searchAnotherCityAndOpenAResult() {
        SearchActivity search = open();
        assertEquals("India", text(search, R.id.textViewCountry));
        assertEquals("Karnataka", text(search, R.id.textViewState));
        assertEquals("Bengaluru", text(search, R.id.textViewCity));

        // The city dialog asks the server as the user types.
        search.findViewById(R.id.textViewCity).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        assertEquals("Select your city", ((TextView) cities.findViewById(R.id.displayText)).getText().toString());
        ListView list = cities.findViewById(R.id.dealslistView);
        // Three cities are listed before anything is typed.
        assertEquals(3, list.getAdapter().getCount());
        ((EditText) cities.findViewById(R.id.cityET)).setText("mys");
        // The filtered list comes from the server as the user types, so it is polled until one
        // city is left.
        waitFor("the filtered cities", () -> list.getAdapter().getCount() == 1);
        assertEquals("Mysuru", list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        assertEquals("Mysuru", text(search, R.id.textViewCity));

        ExpandableListView results = searchFor(search, "dosa");
        assertEquals(View.GONE, search.findViewById(R.id.imgNoDataFound).getVisibility());
        assertEquals(1, results.getExpandableListAdapter().getGroupCount());
        // The group label is the zone name with its number of results, here one.
        assertEquals("Palace Area (1)", groupText(results, 0));
        MerchantJSON tiffinRoom = (MerchantJSON) results.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Mylari Tiffin Room", tiffinRoom.getName());

        // Turns the packed (group 0, child 0) position into the flat list position that
        // performItemClick expects.
        int flat = results.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        results.performItemClick(null, flat, 0);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), page.getComponent().getClassName());
        // The result is passed on as a MerchantJSON under "MERCHANT_INFO", unlike the TypeJSON
        // used elsewhere.
        assertEquals(5112, ((MerchantJSON) page.getParcelableExtra("MERCHANT_INFO")).getId());
    }

    @Test
    public void aWordThatMatchesNothingShowsTheEmptyState() {
        SearchActivity search = open();
        ExpandableListView results = searchFor(search, "dental");
        assertEquals(View.GONE, search.findViewById(R.id.imgNoDataFound).getVisibility());
        assertEquals(1, results.getExpandableListAdapter().getGroupCount());

        // A second search on the same screen checks that the empty-state image comes back and the
        // groups clear.
        results = searchFor(search, "zeppelin");
        assertEquals(View.VISIBLE, search.findViewById(R.id.imgNoDataFound).getVisibility());
        assertEquals(0, results.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void theCountryAndStateTheUserPicksAreSearched() {
        SearchActivity search = open();
        search.findViewById(R.id.textViewCountry).performClick();
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.dealslistView);
        assertEquals("United States", countries.getAdapter().getItem(1).toString());
        // United States is row 1 of the country list.
        countries.performItemClick(null, 1, 1);
        // Choosing a country loads its states; state and city go back to their prompts until the
        // user picks them again.
        waitFor("the states", () -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("United States", text(search, R.id.textViewCountry));
        assertEquals("Select State", text(search, R.id.textViewState));
        assertEquals("Select City", text(search, R.id.textViewCity));

        search.findViewById(R.id.textViewState).performClick();
        ListView states = ShadowDialog.getLatestDialog().findViewById(R.id.dealslistView);
        assertEquals("New York", states.getAdapter().getItem(1).toString());
        // New York is row 1 of the state list, and choosing it loads its cities.
        states.performItemClick(null, 1, 1);
        waitFor("the cities", () -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("New York", text(search, R.id.textViewState));
        assertEquals("Select City", text(search, R.id.textViewCity));

        // No city picked: the whole state is searched.
        ExpandableListView results = searchFor(search, "deli");
        // With no city picked, this toast is shown and the whole state is searched, which finds
        // Hudson Deli in Manhattan.
        assertEquals("You can select your city in profile for more appropriate data.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.imgNoDataFound).getVisibility());
        assertEquals("Manhattan (1)", groupText(results, 0));
        assertEquals("Hudson Deli", ((MerchantJSON) results.getExpandableListAdapter().getChild(0, 0)).getName());
    }

    @Test
    public void aCountryWithoutStatesIsSearchedWithoutStateOrCity() {
        SearchActivity search = open();
        search.findViewById(R.id.textViewCountry).performClick();
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.dealslistView);
        assertEquals("Singapore", countries.getAdapter().getItem(2).toString());
        // Singapore, row 2, is a country without states; only cities are loaded.
        countries.performItemClick(null, 2, 2);
        waitFor("the cities", () -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Singapore", text(search, R.id.textViewCountry));

        ExpandableListView results = searchFor(search, "dosa");
        assertEquals("You can select your city in profile for more appropriate data.", ShadowToast.getTextOfLatestToast());
        // The search uses the country alone and finds nothing for "dosa".
        assertEquals(View.VISIBLE, search.findViewById(R.id.imgNoDataFound).getVisibility());
        assertEquals(0, results.getExpandableListAdapter().getGroupCount());
    }

    /** As the home page's search item starts it: no extras; then the saved place's lists load. */
    private SearchActivity open() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        // The wait also needs the state label to read Karnataka, so it ends only once the saved
        // place is on screen, not merely when the bar is hidden.
        waitFor("the countries, states and cities", () -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && "Karnataka".equals(text(search, R.id.textViewState)));
        return search;
    }

    /** Types the words in the search field and presses the keyboard's search key; returns the result list. */
    private static ExpandableListView searchFor(SearchActivity search, String words) {
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // The inner text field of the appcompat SearchView, found by the library's own id.
        EditText field = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        field.setText(words);
        // Acts like pressing the keyboard's search key, which submits the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Asserting the bar is visible first means the later wait for GONE cannot pass on the
        // state left by an earlier search.
        assertEquals(View.VISIBLE, search.findViewById(R.id.progressBar).getVisibility());
        waitFor("the results", () -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return search.findViewById(R.id.expLvSearchResult);
    }

    private static String groupText(ExpandableListView list, int group) {
        // Inflates a new group row, marked as expanded, to read its zone label.
        View row = list.getExpandableListAdapter().getGroupView(group, true, null, list);
        return ((TextView) row.findViewById(R.id.txtZoneName)).getText().toString();
    }
}
