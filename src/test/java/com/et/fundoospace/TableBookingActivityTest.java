/*
 * Drives TableBookingActivity with a merchant fetched by merchant(). Each booking test picks a day
 * in the date picker, a time in the slots dialog and a table in the grid, and submit then opens
 * the booking form. The tests check the toast, the activity result and the bookings the server
 * stores. Other customers' bookings go straight through WebServiceHandler.bookTable in book(), so
 * the server, not the screen, decides refusals. Days are moved past closed days by openDay, and
 * bookings() matches stored rows by merchant and exact time. TableBookingRejectionDialog is shown
 * on a bare Activity, with its listener watched.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.at;
import static com.et.fundoospace.TestHelper.merchant;
import static com.et.fundoospace.TestHelper.rowAt;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.tapRow;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.activity.TableBookingActivity;
import com.et.fundoospace.dialog.TableBookingRejectionDialog;
import com.et.fundoospace.entity.AppointVO;
import com.et.fundoospace.entity.AppointmentJSON;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.TableBookingRequestRejectedListener;
import com.et.fundoospace.listeners.WebServiceListener;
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
import java.util.Calendar;
import java.util.List;

/**
 * Booking a table: TableBookingActivity as the merchant page starts it (MERCHANT_INFO from GetMerchantDetails),
 * its slots dialog, table grid and booking dialog against the stand-in server; the merchant's rejection dialog.
 * Each test uses its own time of day, so the bookings of one never meet another's.
 */
@RunWith(RobolectricTestRunner.class)
public class TableBookingActivityTest {

    /**
     * Merchant id given to merchant() and used as each booking's channelId; its tables seat four.
     */
    private static final long RESTAURANT = 5002;
    /** Whole-day hours, 2 tables of 2 seats, closed on Sundays (deliveryDetailJSON). */
    private static final long GRILL = 5021;
    /**
     * The signed-in user's number in international form; the form and the stored booking show it
     * without the leading 91.
     */
    private static final String PHONE = "919845000001";

    private Context app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
        TestHelper.signIn(PHONE, "imei-1", 41);
    }

    @Test
    public void bookATable() {
        MerchantJSON merchant = merchant(RESTAURANT);
        TableBookingActivity activity = start(merchant);
        // Two days ahead, moved on to the first day the merchant is open.
        Calendar day = openDay(merchant, 2);

        pickDate(activity, day);
        pickSlot(activity, "8:00 PM");
        // Once a slot is picked, the picker button shows its time.
        assertEquals("8:00 PM", ((TextView) activity.findViewById(R.id.slotsPickerButton)).getText().toString());
        tap((RecyclerView) activity.findViewById(R.id.tableBookingSlotsList), "1");
        Dialog form = submit(activity);
        // the stored number is international (as registration stores it); the form shows the national one
        assertEquals("9845000001", ((EditText) form.findViewById(R.id.editTextMobileNo)).getText().toString());
        fill(form, "Ravi Kumar", "3", "Window seat");
        form.findViewById(R.id.btnSubmitRequest).performClick();

        waitFor("the activity to finish", activity::isFinishing);
        // The activity finishes with result code 6 and a tablebooked extra set to true for whoever
        // started it.
        assertEquals(6, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("tablebooked", false));
        assertEquals("Your table booking request has been submitted successfully", ShadowToast.getTextOfLatestToast());
        // Rows match when appointmentDate equals the decimal form of at(day, 20, 0), so a count of
        // one means this submit stored exactly one 8:00 PM row.
        List<JsonObject> stored = bookings(RESTAURANT, at(day, 20, 0));
        assertEquals(1, stored.size());
        JsonObject booking = stored.get(0);
        assertEquals("Ravi Kumar", booking.get("bookingName").getAsString());
        assertEquals("9845000001", booking.get("mainMobileNumber").getAsString());
        assertEquals(3, booking.get("noOfPeople").getAsInt());
        assertEquals("Window seat", booking.get("comments").getAsString());
        assertEquals(1, booking.get("status").getAsInt());
    }

    @Test
    public void bookedTablesShowBookedOnThatDateOnly() {
        Calendar day = openDay(merchant(RESTAURANT), 4);
        // a party of 6 takes two tables of four
        assertEquals(0, book(RESTAURANT, "919845000077", day, 19, 30, 6));
        // Fetched again after the booking, because the merchant's details carry its table bookings
        // (getTableBookingJSON below) and the screen starts from them.
        MerchantJSON merchant = merchant(RESTAURANT);
        TableBookingActivity activity = start(merchant);
        RecyclerView tables = (RecyclerView) activity.findViewById(R.id.tableBookingSlotsList);

        pickDate(activity, day);
        pickSlot(activity, "7:30 PM");
        // Taken tables show the red drawable and free ones the green, read through the resource id
        // each image was created from.
        assertEquals(R.drawable.ic_red_table_slot, tableImage(tables, "1"));
        assertEquals(R.drawable.ic_red_table_slot, tableImage(tables, "2"));
        assertEquals(R.drawable.ic_green_table_slot, tableImage(tables, "3"));
        tap(tables, "2");
        assertEquals("Selected Slot is not available.", ShadowToast.getTextOfLatestToast());

        // The next calendar day, moved past closed days, has no 7:30 PM bookings, so the same
        // tables show free.
        Calendar otherDay = (Calendar) day.clone();
        otherDay.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(activity, openDay(merchant, otherDay));
        pickSlot(activity, "7:30 PM");
        assertEquals(R.drawable.ic_green_table_slot, tableImage(tables, "1"));
        assertEquals(R.drawable.ic_green_table_slot, tableImage(tables, "2"));
    }

    @Test
    public void tooFewFreeTablesGivesInsufficientTables() {
        Calendar day = openDay(merchant(RESTAURANT), 6);
        // a party of 12 takes three tables of four; one is left for a party of 5, which needs two
        assertEquals(0, book(RESTAURANT, "919845000088", day, 21, 0, 12));
        MerchantJSON merchant = merchant(RESTAURANT);
        TableBookingActivity activity = start(merchant);

        pickDate(activity, day);
        pickSlot(activity, "9:00 PM");
        // Table 4 still shows free, so the form opens, and the refusal comes from the server at
        // submit.
        tap((RecyclerView) activity.findViewById(R.id.tableBookingSlotsList), "4");
        Dialog form = submit(activity);
        fill(form, "Ravi Kumar", "5", "");
        form.findViewById(R.id.btnSubmitRequest).performClick();

        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to submit your booking request.\nInsufficient Tables.", ShadowToast.getTextOfLatestToast());
        // On this refusal the form stays open with its progress bar hidden, the activity keeps
        // running and only the earlier booking is stored.
        assertEquals(View.GONE, form.findViewById(R.id.progressBar).getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(1, bookings(RESTAURANT, at(day, 21, 0)).size());
    }

    @Test
    public void tooManyDigitsForPersonsAsksForAValidNumber() {
        MerchantJSON merchant = merchant(RESTAURANT);
        TableBookingActivity activity = start(merchant);
        Calendar day = openDay(merchant, 5);

        pickDate(activity, day);
        pickSlot(activity, "8:30 PM");
        tap((RecyclerView) activity.findViewById(R.id.tableBookingSlotsList), "1");
        Dialog form = submit(activity);
        // the user types an eleven-digit party size
        fill(form, "Ravi Kumar", "99999999999", "");
        // The form checks the value itself: the field gets an error, the dialog stays and no
        // booking reaches the server.
        form.findViewById(R.id.btnSubmitRequest).performClick();

        assertEquals("Please enter valid no of persons", ((EditText) form.findViewById(R.id.noOfPersonsEditText)).getError().toString());
        assertTrue(form.isShowing());
        assertEquals(0, bookings(RESTAURANT, at(day, 20, 30)).size());
    }

    @Test
    public void dateChangeDropsTheSlotChosenForTheOldDate() {
        MerchantJSON merchant = merchant(RESTAURANT);
        TableBookingActivity activity = start(merchant);
        Calendar day = openDay(merchant, 8);
        Calendar nextDay = (Calendar) day.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        // nextDay is moved past closed days as well, so the date change lands on an open day.
        nextDay = openDay(merchant, nextDay);

        pickDate(activity, day);
        pickSlot(activity, "10:00 PM");
        tap((RecyclerView) activity.findViewById(R.id.tableBookingSlotsList), "1");
        pickDate(activity, nextDay);
        // Taken after the date change, so an unchanged latest dialog below means submit opened no
        // booking form.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btnSubmitTableBookingRequest).performClick();

        assertEquals("Please Select a time slot", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(0, bookings(RESTAURANT, at(day, 22, 0)).size());
    }

    @Test
    public void closedDayFullSlotAndRepeatedBooking() {
        MerchantJSON merchant = merchant(GRILL);
        TableBookingActivity activity = start(merchant);
        Calendar sunday = Calendar.getInstance();
        // The do-while starts from tomorrow, so the Sunday found is 1 to 7 days ahead and never
        // today, even when today is a Sunday.
        do {
            sunday.add(Calendar.DAY_OF_MONTH, 1);
        } while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        pickDate(activity, sunday);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closedTableBookingTextView).getVisibility());
        assertFalse(activity.findViewById(R.id.slotsPickerButton).isEnabled());

        // openDay skips Sunday, so this day has slots and the picker is enabled again.
        Calendar day = openDay(merchant, 2);
        pickDate(activity, day);
        assertTrue(activity.findViewById(R.id.slotsPickerButton).isEnabled());
        // after the screen loaded: two parties fill both tables at 1 PM; this user already holds 3 PM
        assertEquals(0, book(GRILL, "919845000091", day, 13, 0, 2));
        assertEquals(0, book(GRILL, "919845000092", day, 13, 0, 1));
        assertEquals(0, book(GRILL, PHONE, day, 15, 0, 2));

        // The screen was started with the merchant fetched before these bookings, so table 1 can
        // still be tapped and the form opens; the refusal comes from the server.
        pickSlot(activity, "1:00 PM");
        tap((RecyclerView) activity.findViewById(R.id.tableBookingSlotsList), "1");
        Dialog form = submit(activity);
        fill(form, "Ravi Kumar", "2", "");
        form.findViewById(R.id.btnSubmitRequest).performClick();
        // Unlike the insufficient-tables refusal, this one closes the form.
        waitFor("the first refusal", () -> !form.isShowing());
        assertEquals("Selected Slot has become full. Please check another slot for booking table", ShadowToast.getTextOfLatestToast());

        // At 3 PM the tables are free, but this user already holds a booking there, so the server
        // answers that the slot is already processed.
        pickSlot(activity, "3:00 PM");
        tap((RecyclerView) activity.findViewById(R.id.tableBookingSlotsList), "2");
        Dialog again = submit(activity);
        fill(again, "Ravi Kumar", "2", "");
        again.findViewById(R.id.btnSubmitRequest).performClick();
        waitFor("the second refusal", () -> !again.isShowing());
        assertEquals("Selected Slot is already processed.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Neither refusal stored a row: 1 PM keeps the two other parties and 3 PM only the user's
        // own booking.
        assertEquals(2, bookings(GRILL, at(day, 13, 0)).size());
        assertEquals(1, bookings(GRILL, at(day, 15, 0)).size());
    }

    @Test
    public void merchantRejectsABooking() {
        Calendar day = openDay(merchant(RESTAURANT), 3);
        assertEquals(0, book(RESTAURANT, "919845000099", day, 12, 0, 2));
        // The id of the one booking just made, read from the server's state.
        final long id = bookings(RESTAURANT, at(day, 12, 0)).get(0).get("id").getAsLong();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the listener, an inner class, set a flag the test reads, since
        // a captured local must be effectively final.
        final boolean[] rejected = new boolean[1];

        TableBookingRejectionDialog dialog = reject(host, id, rejected);
        // Rejecting with empty comments gives this toast, and the dialog stays usable for the
        // second click.
        dialog.findViewById(R.id.rejectButtonRequest).performClick();
        assertEquals("Please provide reason/comments", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.commentsEditText)).setText("No tables free at noon");
        dialog.findViewById(R.id.rejectButtonRequest).performClick();
        waitFor("the rejection", () -> rejected[0]);
        assertFalse(dialog.isShowing());
        JsonObject booking = bookings(RESTAURANT, at(day, 12, 0)).get(0);
        // The rejection sets status 3 and stores the comment; the merchant's bookingDetails,
        // fetched again, no longer list this id.
        assertEquals(3, booking.get("status").getAsInt());
        assertEquals("No tables free at noon", booking.get("statusComments").getAsString());
        for (AppointVO vo : merchant(RESTAURANT).getTableBookingJSON().getBookingDetails()) {
            assertTrue("a rejected booking holds no table", vo.getBookingId() != id);
        }

        // Reset so that the second dialog's outcome is read on its own.
        rejected[0] = false;
        TableBookingRejectionDialog twice = reject(host, id, rejected);
        ((EditText) twice.findViewById(R.id.commentsEditText)).setText("Again");
        twice.findViewById(R.id.rejectButtonRequest).performClick();
        // A second rejection of the same booking is refused: the toast shows, the dialog stays
        // open and the listener is not called.
        waitFor("the refusal", () -> "Selected Slot is already processed.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(twice.isShowing());
        assertFalse(rejected[0]);
    }

    // ---- helpers ----

    private TableBookingActivity start(MerchantJSON merchant) {
        Intent intent = new Intent(app, TableBookingActivity.class);
        intent.putExtra("MERCHANT_INFO", merchant);
        return Robolectric.buildActivity(TableBookingActivity.class, intent).setup().get();
    }

    /** Another customer's booking, made through the app's own call; 0 or the error code. */
    private int book(long channelId, String phone, Calendar day, int hour, int minute, int people) {
        // The other customer gets coreId 7 and a name from the number's last two digits, for
        // example "Guest 77" for 919845000077.
        UserVO other = new UserVO();
        other.setPhoneNo(phone);
        other.setCoreId(7);
        AppointmentJSON json = new AppointmentJSON();
        json.setBookingName("Guest " + phone.substring(phone.length() - 2));
        // Drops the first two characters, the 91, so 919845000077 is sent as 9845000077, the
        // national form the booking form fills in.
        json.setMainMobileNumber(phone.substring(2));
        // The time is sent as the decimal string of at(), the same form bookings() matches on.
        json.setAppointmentDate("" + at(day, hour, minute));
        json.setNoOfPeople(people);
        // -1 means no answer yet; the listener sets 0 on success or the response code on error,
        // and the wait ends at any value of 0 or more.
        final int[] code = {-1};
        WebServiceHandler.bookTable(app, other, channelId, json, new WebServiceListener() {
            @Override
            public void onResult(String response) {
                code[0] = 0;
            }

            @Override
            public void onError(int responseCode, String error) {
                code[0] = responseCode;
            }
        });
        waitFor("the booking", () -> code[0] >= 0);
        return code[0];
    }

    /** The first day from today + days on that the merchant is not closed (appointment or delivery closedDays). */
    private static Calendar openDay(MerchantJSON merchant, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return openDay(merchant, day);
    }

    private static Calendar openDay(MerchantJSON merchant, Calendar from) {
        // Works on a copy, so the caller's calendar is left unchanged.
        Calendar day = (Calendar) from.clone();
        // Joins both closedDays lists between commas, a missing JSON giving an empty part:
        // delivery "1" with no appointment details makes ",1,,".
        String closed = "," + (merchant.getDeliveryDetailJSON() == null ? "" : merchant.getDeliveryDetailJSON().getClosedDays())
                + "," + (merchant.getAppointmentDetailJSON() == null ? "" : merchant.getAppointmentDetailJSON().getClosedDays()) + ",";
        // With spaces removed, a day is closed when its DAY_OF_WEEK number sits between commas;
        // with ",1,," a Sunday (1) moves on to Monday (2).
        while (closed.replace(" ", "").contains("," + day.get(Calendar.DAY_OF_WEEK) + ",")) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day;
    }

    /** The restaurant's stored bookings at that moment. */
    private static List<JsonObject> bookings(long channelId, long time) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state("tableBookings")) {
            JsonObject b = e.getAsJsonObject();
            // Both merchant and time must match, and the time is compared as text, so it must be
            // the same millisecond value at() produced.
            if (b.get("channelId").getAsLong() == channelId && b.get("appointmentDate").getAsString().equals("" + time)) {
                found.add(b);
            }
        }
        return found;
    }

    /** The calendar icon, then the day in the picker and its OK button. */
    private static void pickDate(Activity activity, Calendar day) {
        activity.findViewById(R.id.datePickerImageView).performClick();
        TestHelper.pickDate(activity, "DatePickerDialog", day);
    }

    /** Opens the slots dialog and taps the slot showing that time; the dialog closes. */
    private static void pickSlot(Activity activity, String time) {
        activity.findViewById(R.id.slotsPickerButton).performClick();
        Dialog slots = ShadowDialog.getLatestDialog();
        assertTrue(slots.isShowing());
        tap((RecyclerView) slots.findViewById(R.id.tableBookingTimeSlotsList), time);
        assertFalse(slots.isShowing());
    }

    private static Dialog submit(Activity activity) {
        // Comparing the latest dialog before and after the click shows that a new booking dialog
        // opened, not an older one still showing.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btnSubmitTableBookingRequest).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertNotSame("the booking dialog opens", before, form);
        assertTrue(form.isShowing());
        return form;
    }

    /** The name and mobile number come prefilled from the profile; this sets what the user types. */
    private static void fill(Dialog form, String name, String persons, String comments) {
        ((EditText) form.findViewById(R.id.editTableTextName)).setText(name);
        ((EditText) form.findViewById(R.id.noOfPersonsEditText)).setText(persons);
        ((EditText) form.findViewById(R.id.commentsEditText)).setText(comments);
    }

    private static TableBookingRejectionDialog reject(Activity host, long id, final boolean[] rejected) {
        TableBookingRejectionDialog dialog = new TableBookingRejectionDialog(host, "" + id, new TableBookingRequestRejectedListener() {
            @Override
            public void onTableBookingRequestRejected() {
                rejected[0] = true;
            }
        });
        // Window features must be requested before the dialog's content is set, so this call comes
        // before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        return dialog;
    }

    /** The drawable resource of the table with that number in the grid. */
    private static int tableImage(RecyclerView grid, String number) {
        View row = rowAt(grid, position(grid, number));
        // Identifies the image by the drawable resource it was created from, which Robolectric's
        // drawable shadow records.
        return shadowOf(((ImageView) row.findViewById(R.id.tableSlotImageView)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the row that shows text, as a finger does. */
    private static void tap(RecyclerView list, String text) {
        tapRow(list, position(list, text));
    }

    /** The position of the row that shows text. */
    private static int position(RecyclerView list, String text) {
        // Runs pending main-looper work first, so the adapter and its rows reflect the latest data
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first position whose row holds a text view reading exactly the text; if no
        // row does, the test fails.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (shows(rowAt(list, i), text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // Whole-text match only, so "1" matches neither "1:00 PM" nor "10".
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
