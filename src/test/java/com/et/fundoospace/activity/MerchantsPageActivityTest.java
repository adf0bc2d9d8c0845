/*
 * Robolectric tests that open MerchantsPageActivity against the test server that TestHelper starts
 * and resets, with a fresh signed-in user for each test. Each test builds the intent the way a
 * real caller would, waits until the merchant has loaded, then checks the screen, the dialogs, the
 * intents the page starts and the server state read back through TestHelper.byId and state. The
 * private helpers at the end work out expected values from that same server state: the mean
 * rating, the promotion order and this user's view record. setUp must run its steps before any
 * page opens, because every page request depends on the running server, the signed-in user and the
 * chosen city.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.byId;
import static com.et.fundoospace.TestHelper.merchant;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.components.HorizontalListView;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.managers.ETPreferenceManager;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The merchant page, started as its callers start it: with "TYPE_JSON" (home, profile, lists; then
 * it fetches the merchant) or "MERCHANT_INFO" (search, merchants list), "isMerchantView" from the
 * mailbox and the business pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantsPageActivityTest {

    /**
     * Ids of records in the test server's data; the trailing comments name the properties the
     * tests rely on.
     */
    private static final long CLINIC = 5001;       // type 2, appointment hours
    private static final long RESTAURANT = 5002;   // type 1, full-day delivery 1 hour ahead, range 10 km, two phone numbers
    private static final long CITY_CABS = 5003;    // type 6, one promotion not published yet
    private static final long GRILL = 5021;        // type 1, table booking, open hours without the partial-time flag
    private static final long VIDEO = 8016;        // the restaurant's video with steps (type 16)
    private static final long LUNCH_MENU = 7002;   // the restaurant's newest menu card

    /**
     * Robolectric's application, used as the context for intents and for ETPreferenceManager.
     */
    private Application app;
    /** This test's own user, so favourites of other tests and runs do not meet it. */
    private String phone;

    @Before
    public void setUp() {
        // The server must be up before anything below, because signing in and every page request
        // go to it.
        TestHelper.startServer();
        // Even after the reset, tests read counts before they act and compare against those,
        // rather than assuming fixed starting numbers.
        TestHelper.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // "97" followed by eight digits taken from nanoTime. Math.abs is needed because nanoTime
        // can be negative and % keeps the sign. %08d pads the digits, so 42 becomes "9700000042",
        // always ten digits.
        phone = String.format(Locale.US, "97%08d", Math.abs(System.nanoTime() % 100000000L));
        TestHelper.signIn(phone, "imei-merchant-page", 0);
        // City 1001 is what the first test expects as the cityId of the recorded view.
        TestHelper.city(1001, "Bengaluru");
    }

    @Test
    public void openByTypeJsonShowsTheMerchantAndCountsTheView() {
        // Read before the page opens, because opening reports a view and raises this count.
        long viewsBefore = byId("merchants", RESTAURANT).get("viewCount").getAsLong();
        // The home page saves where the user is; the page then asks with that location.
        ETPreferenceManager.saveLocationLocally(app, new FsLocation(12.9716, 77.5946));
        MerchantsPageActivity page = open(byTypeJson(RESTAURANT));

        assertEquals("Spice Garden Restaurant", page.getTitle().toString());
        assertEquals("Spice Garden Restaurant", text(page, R.id.textFavName));
        assertEquals("South Indian meals", text(page, R.id.textFavDesc));
        page.findViewById(R.id.relLayAddressHeader).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.linLayAddress).getVisibility());
        assertEquals("44 Brigade Road, Bengaluru", text(page, R.id.textAddress));
        // Working hours, then the delivery line; "Full Day" comes from the restaurant's full-day
        // delivery.
        assertEquals("Working Hours : \n11:00:AM to 11:00:PM\nDelivery Hours : Full Day", text(page, R.id.textOpenHrs));
        assertEquals("Meals", text(page, R.id.textChefSpecial));
        // The expected text is recomputed from the reviews held by the server, formatted to one
        // decimal place in the default locale.
        assertEquals(String.format("%.1f", meanRating(RESTAURANT)), text(page, R.id.textRatings));
        assertTrue(shownTexts((LinearLayout) page.findViewById(R.id.linLayExpertReviews)).contains("Best meals on Brigade Road."));
        // Promotions, newest first: the first plain one is the banner, the rest the strip;
        // the newest shop promotion is today's special.
        List<String> promotions = plainPromotions(RESTAURANT);
        // The strip holds every promotion except the banner, so strip index i is promotions i+1.
        // That gives size-1 items, and item 1 is promotions.get(2).
        assertEquals(promotions.get(0), text(page, R.id.textPromos));
        HorizontalListView strip = page.findViewById(R.id.hlvPromos);
        assertEquals(promotions.size() - 1, strip.getAdapter().getCount());
        assertEquals(promotions.get(2), ((Adv) strip.getAdapter().getItem(1)).getName());
        // This comes from a shop promotion, which plainPromotions leaves out.
        assertEquals("North Indian lunch, delivered", text(page, R.id.textTodaysSpecial));
        assertTrue(page.findViewById(R.id.btnDeliveryAvailability).isEnabled());
        // a new user holds no points with the restaurant: no reward points item
        assertFalse(shadowOf(page).getOptionsMenu().findItem(R.id.menu_reward_points).isVisible());

        // The view is reported beside the details request, so the count shown may be from before it.
        waitFor("the view to be recorded", () -> myView(RESTAURANT) != null);
        assertEquals(1001, myView(RESTAURANT).get("cityId").getAsLong());
        // At least one more, because only this page's view is known to have been added.
        assertTrue(byId("merchants", RESTAURANT).get("viewCount").getAsLong() >= viewsBefore + 1);
        long shown = Long.parseLong(text(page, R.id.textViewedCount));
        // Only a lower bound can be checked, because the page may show the count from before its
        // own view was recorded.
        assertTrue("shown " + shown, shown >= viewsBefore);
    }

    @Test
    public void markFavouriteTogglesTheHeartAndCountsOnce() {
        long favsBefore = byId("merchants", CLINIC).get("favCount").getAsLong();
        MerchantsPageActivity page = open(byTypeJson(CLINIC));
        ImageView heart = page.findViewById(R.id.imgFav);
        // getCreatedFromResId tells which drawable resource the heart was given.
        assertEquals(R.drawable.icon_unfav, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(favsBefore, Long.parseLong(text(page, R.id.textFavCount)));

        heart.performClick();
        // The toast marks the end of the server round trip; the checks below depend on it.
        waitFor("the favourite", () -> "This is now your favourite merchant".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon_fav, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(favsBefore + 1, Long.parseLong(text(page, R.id.textFavCount)));
        // The page and the server must both show exactly one more favourite.
        assertEquals(favsBefore + 1, byId("merchants", CLINIC).get("favCount").getAsLong());

        // A marked merchant is not sent again.
        heart.performClick();
        // No request is expected, so idling the main looper is enough to show the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You already liked this merchant.", ShadowToast.getTextOfLatestToast());
        assertEquals(favsBefore + 1, byId("merchants", CLINIC).get("favCount").getAsLong());

        // The server keeps the mark: the page opens with the heart full.
        MerchantsPageActivity again = open(byTypeJson(CLINIC));
        // A new page instance reads the mark from the server, not from the first page.
        assertEquals(R.drawable.icon_fav, shadowOf(((ImageView) again.findViewById(R.id.imgFav)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouriteRefusedByTheServerKeepsTheHeart() {
        // No number and no core id: the server knows no such user.
        ETPreferenceManager.saveUserVO(app, new UserVO());
        long favsBefore = byId("merchants", CLINIC).get("favCount").getAsLong();
        MerchantsPageActivity page = open(byTypeJson(CLINIC));
        ImageView heart = page.findViewById(R.id.imgFav);

        heart.performClick();
        waitFor("the refusal", () -> "Error occurred while making this operation".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the heart keeps the empty drawable and neither count moves.
        assertEquals(R.drawable.icon_unfav, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(favsBefore, Long.parseLong(text(page, R.id.textFavCount)));
        assertEquals(favsBefore, byId("merchants", CLINIC).get("favCount").getAsLong());
    }

    @Test
    public void callListsTheNumbersAndDialsThePickedOne() {
        // Opened with the MerchantJSON itself, so the page skips the details fetch.
        MerchantsPageActivity page = open(byMerchantInfo(RESTAURANT));

        page.findViewById(R.id.imgCall).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ListView numbers = popup.findViewById(R.id.listViewPhoneNumbers);
        // The restaurant's two numbers appear in the order the merchant holds them.
        assertEquals(2, numbers.getAdapter().getCount());
        assertEquals("9845054321", numbers.getAdapter().getItem(0));
        assertEquals("8045678901", numbers.getAdapter().getItem(1));

        // Position 1 with id 1 picks the second number; no row view is needed.
        numbers.performItemClick(null, 1, 1);
        Intent dial = shadowOf(page).getNextStartedActivity();
        // ACTION_DIAL opens the dialler with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:8045678901", dial.getData().toString());
    }

    @Test
    public void checkDeliveryInRangeAndOutOfRange() {
        MerchantsPageActivity page = open(byTypeJson(RESTAURANT));
        // The order matters: open the dialog, add an address, select it, then pick a date a full
        // day ahead, which is beyond the one-hour preparation time.
        Dialog delivery = openDeliveryCheck(page);
        addAddress(page, delivery, "44 Residency Road", "Bengaluru");
        selectAddress(delivery, 0);
        pickTomorrow(page, delivery);

        // The Bengaluru address lies within the restaurant's 10 km range.
        assertEquals("Delivery is available on selected date & time at your location.", check(delivery));
        // The saved VO is turned into a JSON tree so its city can be read by field name.
        JsonObject saved = new Gson().toJsonTree(ETPreferenceManager.getDeliveryAddressVO(app)).getAsJsonObject();
        assertEquals("Bengaluru", saved.get("city").getAsString());

        addAddress(page, delivery, "2 Sayyaji Rao Road", "Mysuru");
        // Index 1 is the second address added in this test, the Mysuru one.
        selectAddress(delivery, 1);
        assertEquals("Sorry! Delivery is not available on selected date & time at your location.", check(delivery));
        // An out-of-range answer leaves the delivery dialog open, so the user can choose another
        // address.
        assertTrue(delivery.isShowing());
    }

    @Test
    public void checkDeliveryTooSoonOrWithoutAddressAsksNothing() {
        MerchantsPageActivity page = open(byTypeJson(RESTAURANT));
        Dialog delivery = openDeliveryCheck(page);

        // Now is less than the merchant's hour of preparation away.
        assertEquals("Sorry! It's insufficient time to process your order.", check(delivery));

        pickTomorrow(page, delivery);
        Dialog before = ShadowDialog.getLatestDialog();
        delivery.findViewById(R.id.btnCheck).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select Delivery Address.", ShadowToast.getTextOfLatestToast());
        // No new dialog opened, because the missing address stops the check before any request.
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Nothing is saved when there is no address.
        assertNull(ETPreferenceManager.getDeliveryAddressVO(app));
    }

    @Test
    public void bookAppointmentAndItsResultClosesThePage() {
        MerchantsPageActivity page = open(byMerchantInfo(CLINIC));
        Button book = page.findViewById(R.id.btnDeliveryAvailability);
        // A type 2 merchant shows its hours section and turns the main button into appointment
        // booking.
        assertEquals(View.VISIBLE, page.findViewById(R.id.linLayOpenHrs).getVisibility());
        assertEquals("Book Your Appointment", book.getText().toString());
        assertTrue(text(page, R.id.textOpenHrs).contains("OFF Days: Sunday"));

        book.performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AppointmentBookingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 5 is the code onActivityResult matches for appointments.
        assertEquals(5, started.requestCode);
        assertEquals(CLINIC, ((MerchantJSON) started.intent.getParcelableExtra("MERCHANT_INFO")).getId());

        // Back from the booking screen without booking: the page stays.
        shadowOf(page).receiveResult(started.intent, 0, null);
        assertFalse(page.isFinishing());
        shadowOf(page).receiveResult(started.intent, 5, new Intent().putExtra("booked", true));
        assertTrue(page.isFinishing());
        // A result with code 5 makes the page finish and pass on both the same code and the booked
        // extra.
        assertEquals(5, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("booked", false));
    }

    @Test
    public void bookTableAndItsResultClosesThePage() {
        // The grill's hours come without the partial-time flag.
        MerchantsPageActivity page = open(byTypeJson(GRILL));
        page.findViewById(R.id.relLayOpenHrsHeader).performClick();
        // There is no "Delivery Hours" line here, unlike the restaurant's text.
        assertEquals("OFF Days: Sunday\nWorking Hours : \n10:00:AM to 10:00:PM", text(page, R.id.textOpenHrs));
        Button bookTable = page.findViewById(R.id.btnBookTable);
        assertEquals(View.VISIBLE, bookTable.getVisibility());

        bookTable.performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TableBookingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6, started.requestCode);
        MerchantJSON sent = started.intent.getParcelableExtra("MERCHANT_INFO");
        assertEquals(GRILL, sent.getId());
        // The table-booking details travel inside the MerchantJSON; the grill has two tables.
        assertEquals(2, sent.getTableBookingJSON().getNumberOfTables());

        shadowOf(page).receiveResult(started.intent, 6, new Intent().putExtra("tablebooked", true));
        assertTrue(page.isFinishing());
        // Code 6 is handled like the appointment result: the page finishes with the same code and
        // extra.
        assertEquals(6, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("tablebooked", false));
    }

    @Test
    public void bookCabAndReadReviewsOpenWithTheMerchant() {
        MerchantsPageActivity page = open(byTypeJson(CITY_CABS));
        Button cab = page.findViewById(R.id.btnDeliveryAvailability);
        assertEquals(View.VISIBLE, page.findViewById(R.id.linLayOpenHrs).getVisibility());
        assertEquals(View.VISIBLE, cab.getVisibility());
        assertEquals("Click here to Book Cab", cab.getText().toString());
        // For this merchant the hours text is simply "24 hours".
        assertEquals("24 hours", text(page, R.id.textOpenHrs));

        cab.performClick();
        Intent bookCab = shadowOf(page).getNextStartedActivity();
        assertEquals(BookCabActivity.class.getName(), bookCab.getComponent().getClassName());
        assertEquals(CITY_CABS, ((MerchantJSON) bookCab.getParcelableExtra("MERCHANT_INFO")).getId());

        page.findViewById(R.id.textViewReadAllReviews).performClick();
        Intent reviews = shadowOf(page).getNextStartedActivity();
        assertEquals(RatingsAndReviewsActivity.class.getName(), reviews.getComponent().getClassName());
        // The reviews screen gets only the merchant id, as a long extra.
        assertEquals(CITY_CABS, reviews.getLongExtra("MERCHANT_ID", 0));
    }

    @Test
    public void openAPromotionFromThePage() {
        MerchantsPageActivity page = open(byTypeJson(RESTAURANT));
        HorizontalListView strip = page.findViewById(R.id.hlvPromos);
        // The video's place in the strip depends on the promotions' order, so the position is
        // found by its id.
        int position = -1;
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            if (((Adv) strip.getAdapter().getItem(i)).getId() == VIDEO) {
                position = i;
            }
        }
        long viewsBefore = byId("promotions", VIDEO).get("viewCount").getAsLong();

        // The id argument is the promotion id, the same value the strip's items carry.
        strip.performItemClick(null, position, VIDEO);
        ShadowActivity.IntentForResult video = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(VideoBufferActivity.class.getName(), video.intent.getComponent().getClassName());
        // The promotion is passed as a Gson JSON string under NORMAL_PROMO.
        assertEquals(VIDEO, new Gson().fromJson(video.intent.getStringExtra("NORMAL_PROMO"), Adv.class).getId());
        // The promotion view is counted on the server alongside starting the video, so the test
        // waits for it.
        waitFor("the promotion's view to be counted", () -> byId("promotions", VIDEO).get("viewCount").getAsLong() >= viewsBefore + 1);

        // Today's special is the newest menu card.
        page.findViewById(R.id.imageTodaysSpecial).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MenuCardActivity.class.getName(), menu.intent.getComponent().getClassName());
        // The menu card reads its promotion from the static MenuCardActivity.businessPromo field,
        // and position 0 is set alongside it.
        assertEquals(0, menu.intent.getIntExtra("PROMO_POSITION", -1));
        assertEquals(LUNCH_MENU, MenuCardActivity.businessPromo.getId());
    }

    @Test
    public void merchantViewAlsoShowsUnpublishedPromotions() {
        MerchantsPageActivity customer = open(byTypeJson(CITY_CABS));
        // A customer sees no top promotion, because the only promotion of CITY_CABS is
        // unpublished.
        assertEquals(View.GONE, customer.findViewById(R.id.relLayTopPromo).getVisibility());

        Intent intent = byTypeJson(CITY_CABS).putExtra("isMerchantView", true);
        MerchantsPageActivity owner = open(intent);
        assertEquals(View.VISIBLE, owner.findViewById(R.id.relLayTopPromo).getVisibility());
        // With isMerchantView the owner sees the unpublished promotion as the banner.
        assertEquals("Airport Run Offer", text(owner, R.id.textPromos));
    }

    @Test
    public void unknownOrMissingMerchantShowsNothing() {
        // open() is not used here, because it waits for a name that never fills for an unknown id.
        MerchantsPageActivity unknown = Robolectric.buildActivity(MerchantsPageActivity.class, byTypeJson(4999)).setup().get();
        waitFor("the answer", () -> "Unable to fetch data from server".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, unknown.findViewById(R.id.progressBar).getVisibility());
        assertEquals("", text(unknown, R.id.textFavName));
        unknown.findViewById(R.id.imgCall).performClick();
        // The call button checks that the merchant has loaded before showing any numbers.
        assertEquals("Phone Number data not loaded yet", ShadowToast.getTextOfLatestToast());

        MerchantsPageActivity none = Robolectric.buildActivity(MerchantsPageActivity.class,
                new Intent(app, MerchantsPageActivity.class)).setup().get();
        // With neither TYPE_JSON nor MERCHANT_INFO the page has no merchant to show, so it toasts
        // and finishes.
        assertEquals("Invalid Channel", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    // ---- starting the page as its callers do

    /** As the home page starts it for a merchant item: new TypeJSON(1, id, id, "", "", "", ""). */
    private Intent byTypeJson(long merchantId) {
        return new Intent(app, MerchantsPageActivity.class)
                .putExtra("TYPE_JSON", new TypeJSON(1, merchantId, merchantId, "", "", "", ""));
    }

    /** As the search and the merchants list start it: with the MerchantJSON they got from the server. */
    private Intent byMerchantInfo(long merchantId) {
        return new Intent(app, MerchantsPageActivity.class).putExtra("MERCHANT_INFO", merchant(merchantId));
    }

    /** The page once its merchant and promotions have come. */
    private MerchantsPageActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the requests are already
        // sent.
        MerchantsPageActivity page = Robolectric.buildActivity(MerchantsPageActivity.class, intent).setup().get();
        // Polls until the name is filled and the progress bar is gone. A merchant that never loads
        // makes this wait fail.
        waitFor("the merchant and its promotions", () -> !"".equals(text(page, R.id.textFavName))
                && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return page;
    }

    // ---- the delivery check

    /** Opens the hours and presses the delivery button; returns its dialog. */
    private Dialog openDeliveryCheck(MerchantsPageActivity page) {
        // Expanding the hours comes first, as it does for a user, before the button is pressed.
        page.findViewById(R.id.relLayOpenHrsHeader).performClick();
        Button button = page.findViewById(R.id.btnDeliveryAvailability);
        assertEquals("Check Delivery Availability", button.getText().toString());
        button.performClick();
        // Idling lets the dialog be created and shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void addAddress(MerchantsPageActivity page, Dialog delivery, String street, String city) {
        delivery.findViewById(R.id.imgAddAddress).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The add icon opens a second dialog; this proves the form is not the delivery dialog.
        assertNotSame(delivery, form);
        enter(form, R.id.edtName, "Asha Rao");
        enter(form, R.id.edtMobile, "9845000001");
        enter(form, R.id.edtEmailId, "asha@example.com");
        enter(form, R.id.edtAddress, street);
        enter(form, R.id.edtCity, city);
        enter(form, R.id.edtState, "Karnataka");
        enter(form, R.id.edtPincode, "560001");
        form.findViewById(R.id.btnAdd).performClick();
        // The form closes only once Add has accepted the filled fields.
        assertFalse(form.isShowing());
    }

    private void selectAddress(Dialog delivery, int position) {
        HorizontalListView addresses = delivery.findViewById(R.id.hlvAddresses);
        // Idling lets the address list lay out its new rows, so getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idle();
        // Positions follow the order in which this test added the addresses.
        addresses.getChildAt(position).findViewById(R.id.checkBoxIsSelected).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Check; returns the message of the alert it leads to, once that shows. */
    private String check(Dialog delivery) {
        // The current latest dialog is remembered so the wait below can tell a new alert apart
        // from it.
        Dialog before = ShadowDialog.getLatestDialog();
        delivery.findViewById(R.id.btnCheck).performClick();
        waitFor("the answer", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a showing support AlertDialog, distinct from both the earlier dialog and the
            // delivery dialog, counts as the answer.
            return latest != before && latest != delivery && latest instanceof android.support.v7.app.AlertDialog
                    && latest.isShowing();
        });
        Dialog alert = ShadowDialog.getLatestDialog();
        // android.R.id.message is the standard view that holds an AlertDialog's text.
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.dismiss();
        // A short idle lets the dismissal finish before the next check compares dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return message;
    }

    private static void pickTomorrow(MerchantsPageActivity page, Dialog delivery) {
        Calendar day = Calendar.getInstance();
        // Tomorrow at the current time of day, well beyond the one-hour preparation time.
        day.add(Calendar.DATE, 1);
        delivery.findViewById(R.id.pickDate).performClick();
        TestHelper.pickDate(page, "DatePickerDialog", day);
    }

    // ---- reading screen and server

    private static void enter(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static List<String> shownTexts(LinearLayout rows) {
        List<String> texts = new ArrayList<String>();
        // Each row is walked recursively, so texts nested at any depth are collected depth-first.
        for (int i = 0; i < rows.getChildCount(); i++) {
            collect(rows.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Buttons are TextViews too, so their labels are collected as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static double meanRating(long merchantId) {
        double sum = 0;
        int n = 0;
        for (JsonElement e : state("reviews")) {
            // Only reviews whose channelId is this merchant count.
            if (e.getAsJsonObject().get("channelId").getAsLong() == merchantId) {
                sum += e.getAsJsonObject().get("channelRating").getAsDouble();
                n++;
            }
        }
        // Rounded through float. For ratings 4, 5 and 4 the result is 4.3333335, shown as "4.3".
        // With no matching reviews, 0/0 gives NaN.
        return (float) (sum / n);
    }

    /** The names of the merchant's published promotions that are not shop promotions (types 10, 11, 19), newest first. */
    private static List<String> plainPromotions(long merchantId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : state("promotions")) {
            JsonObject p = e.getAsJsonObject();
            int type = p.get("type").getAsInt();
            // Keeps the merchant's promotions whose type is not 10, 11 or 19 and that are
            // published or carry no published flag.
            if (p.has("channelId") && p.get("channelId").getAsLong() == merchantId && type != 10 && type != 11 && type != 19
                    && (!p.has("isPublished") || p.get("isPublished").getAsBoolean())) {
                found.add(p);
            }
        }
        // Newest first means highest id first: ids 7001 and 7005 sort as 7005, then 7001.
        found.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        List<String> names = new ArrayList<String>();
        for (JsonObject p : found) {
            names.add(p.get("name").getAsString());
        }
        return names;
    }

    /** This test's user's recorded view of the merchant, or null. */
    private JsonObject myView(long merchantId) {
        for (JsonElement e : state("channelViews")) {
            JsonObject view = e.getAsJsonObject();
            // Records with a missing or JSON-null phone are skipped before comparing with this
            // test's own phone.
            if (view.get("channelId").getAsLong() == merchantId && view.has("phoneNo") && !view.get("phoneNo").isJsonNull()
                    && phone.equals(view.get("phoneNo").getAsString())) {
                return view;
            }
        }
        // Null lets waitFor keep polling until the record appears.
        return null;
    }
}
