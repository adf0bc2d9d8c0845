/*
 * Exercises the profile page under Robolectric. Each test signs in a user with its own phone
 * number and opens the page through openProfile. It then drives the page's labels, list dialogs
 * and menu, and checks two records: what the test server kept (read back through TestHelper.state
 * by profileOf and newestOrderOf) and what ETPreferenceManager stored. setUp stores a home
 * country, state and city in the prefs before any page opens, so the page starts with those picks.
 * Loads and saves are asynchronous, so each assertion that follows a round trip waits behind a
 * waitFor first.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.assertOpensPromotion;
import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.placeOrder;
import static com.et.fundoospace.TestHelper.signIn;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.activity.MerchantsPageActivity;
import com.et.fundoospace.activity.ProfileMoreListingActivity;
import com.et.fundoospace.databases._LandingPageTypeDB;
import com.et.fundoospace.databases._RecentlyViewedDB;
import com.et.fundoospace.entity.KeyValue;
import com.et.fundoospace.entity.LandingPageTypes;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The drawer's PROFILE page (UserProfileFragment in MainActivity): the user's details, saved to the stand-in server's
 * ProfileUpdate and to the prefs, and the user's history. Each test is a user of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest {

    /**
     * Liked through WebServiceHandler.likePromo before the page opens, so it is among the
     * favourites when the page loads them.
     */
    private static final long BANNER = 8001;           // an audio promotion of Spice Garden

    /**
     * Set in setUp and passed to every ETPreferenceManager and database call in the tests.
     */
    private Application app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // These saved picks are what a freshly opened page shows, which is why the first test
        // reads this state and city back from the labels.
        livesIn(new Country(1, "India", "+91"), state(101, "Karnataka", "KA", "IN"), city(1001, "Bengaluru"));
    }

    @Test
    public void editTheProfileAndSave() {
        // The returned phone number is the key profileOf and newestOrderOf use to find this user's
        // records in the server's state.
        String me = signIn("919811800001").getPhoneNo();
        // A landing-page row and a fresh fetch time are seeded only so the end of the test can see
        // both cleared once the city changes.
        new _LandingPageTypeDB(app).insertAllLpTypes(new ArrayList<LandingPageTypes>(Arrays.asList(
                new LandingPageTypes(1, "Hot in Bengaluru", new ArrayList<TypeJSON>()))));
        ETPreferenceManager.writeLong(app, "LAST_LP_DATA_FETCHED_ON", System.currentTimeMillis());
        MainActivity page = openProfile();
        assertEquals("FS User", text(page, R.id.textViewUserName));
        // The placeholder text shows that a new user has no birth date stored yet.
        assertEquals("DOB", text(page, R.id.textViewBirthDate));
        assertEquals("Karnataka", text(page, R.id.textViewState));
        assertEquals("Bengaluru", text(page, R.id.textViewCity));

        // Tapping the name label swaps in the editable field; after the save that field must be
        // hidden again.
        page.findViewById(R.id.textViewUserName).performClick();
        EditText name = page.findViewById(R.id.editTextUserName);
        assertEquals(View.VISIBLE, name.getVisibility());
        name.setText("Asha Rao");
        ((EditText) page.findViewById(R.id.editTextEmail)).setText("asha.rao@example.com");
        page.findViewById(R.id.textViewGender).performClick();
        // Gender is a plain AlertDialog list rather than the page's own picker dialog, so
        // chooseFromList is used instead of pick.
        chooseFromList((AlertDialog) ShadowDialog.getLatestDialog(), "Female");
        assertEquals("Female", text(page, R.id.textViewGender));
        page.findViewById(R.id.textViewBirthDate).performClick();
        TestHelper.pickDate(page, "DatePickerDialog", day(1990, Calendar.MAY, 14));
        // The label shows the picked day in dd-MMM-yyyy form, the same pattern later used to turn
        // the server's millisecond value back into text.
        assertEquals("14-May-1990", text(page, R.id.textViewBirthDate));
        pick(page, R.id.textViewState, "Maharashtra");
        // Choosing a state reloads the city list, and the progress bar hides once it has arrived;
        // only then does the city picker hold that state's cities.
        waitFor("Maharashtra's cities", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        pick(page, R.id.textViewCity, "Mumbai");
        assertEquals("Mumbai", text(page, R.id.textViewCity));

        shadowOf(page).clickMenuItem(R.id.menu_save_profile);
        // The save is asynchronous; its success toast marks the point at which both the server and
        // the prefs have been written.
        waitFor("the save", () -> "Your profile has been updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha Rao", text(page, R.id.textViewUserName));
        assertEquals(View.GONE, name.getVisibility());

        JsonObject stored = profileOf(me);
        assertEquals("Asha Rao", stored.get("name").getAsString());
        assertEquals("asha.rao@example.com", stored.get("email").getAsString());
        assertEquals("Female", stored.get("gender").getAsString());
        // The server keeps dob as epoch milliseconds. Formatting it compares only the day, so the
        // time of day that day() leaves in the Calendar makes no difference.
        assertEquals("14-May-1990", new SimpleDateFormat("dd-MMM-yyyy").format(stored.get("dob").getAsLong()));
        // Places are stored by id, not by name: the country stays as set up, while state and city
        // carry the ids of the newly picked entries.
        assertEquals(1, stored.get("countryId").getAsLong());
        assertEquals(102, stored.get("stateId").getAsLong());
        assertEquals(1011, stored.get("cityId").getAsLong());

        // The prefs copy must agree with the server, including the exact dob milliseconds.
        ProfileVO kept = ETPreferenceManager.getProfileVO(app);
        assertEquals("Asha Rao", kept.getName());
        assertEquals(stored.get("dob").getAsLong(), kept.getDob());
        assertEquals(1011, kept.getCityId());
        assertEquals("Mumbai", ETPreferenceManager.getCity(app).getName());
        assertEquals("Maharashtra", ETPreferenceManager.getState(app).getName());

        // Home's data is of the old city: its landing page cache goes, and the host hears of the change.
        assertEquals(0, ETPreferenceManager.readLong(app, "LAST_LP_DATA_FETCHED_ON"));
        assertTrue(new _LandingPageTypeDB(app).getAllLandingPageTypes().isEmpty());
        // A name change also reaches the drawer header, outside the profile fragment.
        assertEquals("the drawer's header", "Asha Rao", text(page, R.id.navigationUserName));
    }

    @Test
    public void anInvalidEmailIsTheFieldsErrorAndNothingIsSent() {
        String me = signIn("919811800002").getPhoneNo();
        MainActivity page = openProfile();
        EditText email = page.findViewById(R.id.editTextEmail);
        email.setText("asha.rao.example.com");
        shadowOf(page).clickMenuItem(R.id.menu_save_profile);
        // Validation fails synchronously: the field error and the toast are both set before any
        // request could be made.
        assertEquals("Please enter valid Email.", email.getError().toString());
        assertEquals("Please enter valid profile data", ShadowToast.getTextOfLatestToast());
        // Running the posted main-looper work first means that a request queued by the save, had
        // there been one, would have finished before the check that nothing was stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(profileOf(me));
        // The prefs copy keeps the new user's empty email, so the invalid text was not kept
        // locally either.
        assertEquals("", ETPreferenceManager.getProfileVO(app).getEmail());
    }

    @Test
    public void backAsksToSaveOnlyAfterAChange() {
        signIn("919811800003");
        MainActivity page = openProfile();
        page.onBackPressed();
        // With nothing changed, back leaves at once, and no save question is shown.
        assertNull("no birth date stored, nothing changed: no question", ShadowDialog.getLatestDialog());
        assertLeftForHome(page);

        MainActivity again = openProfile();
        again.findViewById(R.id.textViewBirthDate).performClick();
        Calendar today = Calendar.getInstance();
        // Picking today counts as a change because no birth date was stored before.
        TestHelper.pickDate(again, "DatePickerDialog", today);
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(today.getTime()), text(again, R.id.textViewBirthDate));
        again.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Are you sure to save changes ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Declining the save still leaves the page for home.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertLeftForHome(again);
    }

    @Test
    public void aNewCountryStartsWithoutStateAndCity() {
        String me = signIn("919811800004").getPhoneNo();
        // Liking the banner before the page opens gives the favourites exactly one row, which the
        // waitFor below counts.
        call("liking the banner", l -> WebServiceHandler.likePromo(app, ETPreferenceManager.getUserVO(app), BANNER, l));
        MainActivity page = openProfile();
        waitFor("the favourites", () -> ((LinearLayout) page.findViewById(R.id.linLayMyFavourites)).getChildCount() == 1);

        // Changing the country resets the state and city labels to their prompts, since both
        // belong to the old country.
        pick(page, R.id.textViewCountry, "United States");
        waitFor("the states", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Running the posted work after the bar hides lets the label reset run before the labels
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select State", text(page, R.id.textViewState));
        assertEquals("Select City", text(page, R.id.textViewCity));
        ((LinearLayout) page.findViewById(R.id.linLayMyFavourites)).getChildAt(0).performClick();
        assertOpensPromotion(page, BANNER);

        pick(page, R.id.textViewState, "California");
        waitFor("California's cities", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Select City", text(page, R.id.textViewCity));
        // The save is refused while the city is still unset: a toast asks for a city, and no
        // profile reaches the server.
        shadowOf(page).clickMenuItem(R.id.menu_save_profile);
        assertTrue(ShadowToast.showedToast("Please Select Your City"));
        assertNull(profileOf(me));

        pick(page, R.id.textViewCity, "Los Angeles");
        shadowOf(page).clickMenuItem(R.id.menu_save_profile);
        waitFor("the save", () -> "Your profile has been updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = profileOf(me);
        // The ids recorded on the server are those of the newly picked country, state and city.
        assertEquals(2, stored.get("countryId").getAsLong());
        assertEquals(201, stored.get("stateId").getAsLong());
        assertEquals(2001, stored.get("cityId").getAsLong());
        assertEquals("United States", ETPreferenceManager.getCountry(app).getName());
    }

    @Test
    public void aCountryWithoutStatesIsSavedWithItsCity() {
        String me = signIn("919811800007").getPhoneNo();
        MainActivity page = openProfile();
        pick(page, R.id.textViewCountry, "Singapore");
        waitFor("Singapore's cities", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        pick(page, R.id.textViewCity, "Singapore");
        shadowOf(page).clickMenuItem(R.id.menu_save_profile);
        // For a country whose city list loads without a state, the state check is skipped rather
        // than raised.
        assertFalse("refused for a state", ShadowToast.showedToast("Please Select Your State"));
        waitFor("the save", () -> "Your profile has been updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = profileOf(me);
        assertEquals(3, stored.get("countryId").getAsLong());
        // With no state picked, the saved stateId is -1.
        assertEquals(-1, stored.get("stateId").getAsLong());
        assertEquals(3001, stored.get("cityId").getAsLong());
    }

    @Test
    public void historyOnTheProfile() throws InterruptedException {
        String me = signIn("919811800005").getPhoneNo();
        _RecentlyViewedDB viewed = new _RecentlyViewedDB(app);
        String[] merchants = {"Dr. Rao's Dental Clinic", "Fresh Mart", "Lakeside Diagnostics", "City Physiotherapy Centre", "Spice Garden Restaurant", "Harbour Grill"};
        long[] ids = {5001, 5004, 5011, 5012, 5002, 5021};
        // Six merchants are viewed, and each row's display name is the one its adjacent id is
        // paired with.
        for (int i = 0; i < ids.length; i++) {
            viewed.insertIntoRecentlyViewed(new TypeJSON(TypeJSON.TYPE_CHANNEL, ids[i], 0, merchants[i], "", "", ""));
            // The sleep keeps the rows' insertion times apart. The page lists them newest first,
            // as the expected order below shows.
            Thread.sleep(5);
        }
        // Six orders with amounts 201 to 206; the page shows only the five newest.
        for (int i = 1; i <= 6; i++) {
            placeOrder(200 + i);
        }
        // Five channels are liked, and together with the banner they give the favourites to check.
        for (long id : new long[] {5101, 5102, 5103, 5104, 5105}) {
            call("marking " + id, l -> WebServiceHandler.likeChannel(app, ETPreferenceManager.getUserVO(app), id, l));
        }
        call("liking the banner", l -> WebServiceHandler.likePromo(app, ETPreferenceManager.getUserVO(app), BANNER, l));

        MainActivity page = openProfile();
        LinearLayout recent = page.findViewById(R.id.linLayRecentlyViewed);
        LinearLayout orders = page.findViewById(R.id.linLayShoppingHistory);
        LinearLayout favourites = page.findViewById(R.id.linLayMyFavourites);
        waitFor("the history", () -> orders.getChildCount() > 0 && favourites.getChildCount() > 0);
        // Newest first and capped at five: the first merchant viewed drops off the list.
        assertEquals(Arrays.asList("Harbour Grill", "Spice Garden Restaurant", "City Physiotherapy Centre", "Lakeside Diagnostics", "Fresh Mart"),
                texts(recent, R.id.textName));
        assertEquals(Arrays.asList("Rs 206.00", "Rs 205.00", "Rs 204.00", "Rs 203.00", "Rs 202.00"), texts(orders, R.id.textViewProductPrice));
        assertEquals(Arrays.asList("Sparkle Home Services", "Circuit Hub Electronics", "Stride Footwear", "Urban Threads", "Brew & Bean Cafe"),
                texts(favourites, R.id.textFavName));

        // Each "more" button opens the same listing activity, and the KeyValue key selects the
        // list: 1, 2 and 3 in this array's order.
        int[] more = {R.id.imgMoreShoppingHistory, R.id.imgMoreRecentlyViewed, R.id.imgMoreMyFavourites};
        for (int i = 0; i < more.length; i++) {
            page.findViewById(more[i]).performClick();
            Intent listing = shadowOf(page).getNextStartedActivity();
            assertEquals(ProfileMoreListingActivity.class.getName(), listing.getComponent().getClassName());
            assertEquals(i + 1, ((KeyValue) listing.getParcelableExtra("KEY_VALUE")).getKey());
        }

        // Row 1 is the second-newest view, whose id is 5002 in the arrays above.
        recent.getChildAt(1).performClick();
        Intent merchantPage = shadowOf(page).getNextStartedActivity();
        assertEquals(MerchantsPageActivity.class.getName(), merchantPage.getComponent().getClassName());
        assertEquals(5002, ((TypeJSON) merchantPage.getParcelableExtra("TYPE_JSON")).getId());

        // The mail icon sits on the newest order's row, so the dialog shows that order's price.
        orders.getChildAt(0).findViewById(R.id.imageViewProductEmail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog mail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Price: Rs 206.00", ((TextView) mail.findViewById(R.id.descriptionTextView)).getText().toString());
        ((EditText) mail.findViewById(R.id.emailEt)).setText("asha@example.com");
        mail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(mail.isShowing());
        waitFor("the order mail", () -> "Email has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = null;
        // If this user has several mails, the last one recorded wins.
        for (JsonElement e : TestHelper.state("orderMails")) {
            if (me.equals(e.getAsJsonObject().get("phoneNo").getAsString())) {
                sent = e.getAsJsonObject();
            }
        }
        assertNotNull(sent);
        assertEquals("asha@example.com", sent.get("email").getAsString());
        // The mail must name this user's newest order, which newestOrderOf finds as the largest
        // id.
        assertEquals(newestOrderOf(me), sent.get("orderId").getAsLong());
    }

    @Test
    public void aPickedPhotoCroppedSquareIsTheProfilesPhoto() throws Exception {
        signIn("919811800006");
        MainActivity page = openProfile();
        RoundedImageView photo = page.findViewById(R.id.userPhoto);

        photo.performClick();
        // Tapping the photo starts an image pick for a result; the picked file is then fed back as
        // that result.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File picture = new File(app.getCacheDir(), "holiday.png");
        // The picture is 300x200 on purpose: a square bitmap at the end can only come from the
        // crop step.
        Bitmap holiday = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        holiday.eraseColor(Color.rgb(255, 140, 0));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            holiday.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Accepting the picked file makes the page start CropImageActivity next.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper is built from the page's own intent so that it crops the picked file.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Dialog preparing = ShadowDialog.getLatestDialog();
        // Done is only tapped once the cropper's preparing dialog has closed and the crop frame is
        // ready.
        waitFor("the crop frame", () -> !preparing.isShowing());
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        waitFor("the crop", cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Handing the cropper's result back to the page is what makes the page save and show the
        // photo.
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        String saved = ETPreferenceManager.readString(app, ETPreferenceManager.USER_PHOTO_URI);
        assertTrue(saved.endsWith("/FundooSpace/profile_photo.jpg"));
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals("square", shown.getWidth(), shown.getHeight());
        // The drawable shown was decoded from the saved file's path.
        assertEquals("the saved photo", saved, shadowOf(shown).getCreatedFromPath());
    }

    // ---- the page

    /** The profile page, once its country, state and city lists have loaded. */
    private static MainActivity openProfile() {
        // Opens the page through TestHelper and returns it only after its location lists have
        // finished loading.
        MainActivity page = TestHelper.openPage(Page.PROFILE);
        // The city label becoming enabled, with the progress bar hidden, is taken as the sign that
        // the country, state and city lists have loaded.
        waitFor("the profile", () -> page.findViewById(R.id.textViewCity).isEnabled()
                && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return page;
    }

    /** The profile is left for the home page; without a home page in the build the drawer opens instead. */
    private static void assertLeftForHome(MainActivity page) {
        // Posted work runs first, so the navigation away from the profile has happened before
        // either outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isDrawerOpen() || page.getSupportFragmentManager().findFragmentByTag("HOME") != null);
    }

    // ---- helpers

    /** Taps the picker label and the named entry of its list dialog. */
    private static void pick(Activity page, int label, String entry) {
        page.findViewById(label).performClick();
        // The picker dialog shown by the label tap is the newest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dealslistView);
        // The list is filled asynchronously, so the entry is awaited before its position is taken.
        waitFor("the entry " + entry, () -> position(list, entry) >= 0);
        int at = position(list, entry);
        list.performItemClick(null, at, list.getItemIdAtPosition(at));
        // Choosing an entry must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the index of the first item whose String.valueOf text equals the entry, or -1 when
     * the list has none.
     */
    private static int position(ListView list, String entry) {
        // A list whose adapter is still null counts as empty, so a waitFor on it keeps polling
        // instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static void chooseFromList(AlertDialog dialog, String entry) {
        ListView list = dialog.getListView();
        int at = position(list, entry);
        // Unlike pick, this passes a real row view taken from the adapter along with the click.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
    }

    private void livesIn(Country country, State state, City city) {
        // The country is saved first, then the state, then the city.
        ETPreferenceManager.saveUserCountry(app, country);
        ETPreferenceManager.saveUserState(app, state);
        ETPreferenceManager.saveCurrentCity(app, city);
    }

    private static State state(long id, String name, String regionCode, String countryCode) {
        State state = new State();
        state.setId(id);
        state.setName(name);
        state.setRegionCode(regionCode);
        state.setCountryCode(countryCode);
        return state;
    }

    private static City city(long id, String name) {
        City city = new City();
        city.setId(id);
        city.setName(name);
        return city;
    }

    /**
     * Only the date fields are set; the time of day stays as now, which the day-level checks
     * ignore.
     */
    private static Calendar day(int year, int month, int date) {
        Calendar day = Calendar.getInstance();
        day.set(year, month, date);
        return day;
    }

    /** The user's profile as the server stores it after a ProfileUpdate, or null. */
    private static JsonObject profileOf(String phone) {
        // Returns the first stored profile for this phone number that has been through
        // ProfileUpdate, or null if there is none.
        for (JsonElement e : TestHelper.state("profiles")) {
            JsonObject profile = e.getAsJsonObject();
            // Only records with updatedOn count, so a signed-in user who has never saved gives
            // null; the tests rely on this to assert that nothing was sent.
            if (phone.equals(profile.get("phoneNo").getAsString()) && profile.has("updatedOn")) {
                return profile;
            }
        }
        return null;
    }

    private static long newestOrderOf(String phone) {
        // Stays -1 if the user has no orders; otherwise holds the largest order id.
        long newest = -1;
        for (JsonElement e : TestHelper.state("orders")) {
            JsonObject order = e.getAsJsonObject();
            // Orders without a userPhone are skipped rather than failing.
            if (order.has("userPhone") && phone.equals(order.get("userPhone").getAsString())) {
                newest = Math.max(newest, order.get("id").getAsLong());
            }
        }
        return newest;
    }

    /**
     * Collects, in row order, the text of the view with the given id in each row; every row must
     * contain that view.
     */
    private static List<String> texts(LinearLayout rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
