/*
 * Robolectric tests of the page that lists bookings between two chosen dates, in two forms: a
 * user's appointments, and a hotel merchant's table bookings. Each test first books through
 * WebServiceHandler by way of TestHelper.call, then saves the signed-in user in preferences, opens
 * CHECK_APPOINTMENT and drives the calendar menu through pickRange. The saved user decides which
 * list and picker dialog the page shows, and pickRange chooses its icon ids by the dialog's class.
 * setUp must start the server before any booking is sent. Each test also checks that refreshing
 * the same range replaces the adapter without widening the gap between rows.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.at;
import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.pickDateTime;
import static com.et.fundoospace.TestHelper.rowAt;
import static com.et.fundoospace.TestHelper.tapRow;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.dialog.AppointmentDateTimePickerDialog;
import com.et.fundoospace.dialog.AppointmentInformationDialog;
import com.et.fundoospace.dialog.TableBookingDatePickerDialog;
import com.et.fundoospace.dialog.TableBookingInformationDialog;
import com.et.fundoospace.entity.AppointmentJSON;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The drawer's CHECK_APPOINTMENT page: a user's appointments, or for a hotel merchant the restaurant's
 * table bookings, between the dates picked from the calendar menu. Each test books on its own day,
 * 20 or more days ahead, so that the stand-in server's state does not depend on test order.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingListPagesTest {

    /**
     * Merchant ids passed to bookAppointment and bookTable. The first test books at both FULL_DAY
     * and LAB, so its two rows come from two merchants.
     */
    private static final long FULL_DAY = 5012;      // appointments 9 AM to 9 PM, one patient per slot
    private static final long LAB = 5011;           // group appointment slots
    private static final long GRILL = 5021;         // 2 tables of 2 seats; owner's mobile 9845055555

    private Application app;

    @Before
    public void setUp() {
        // Started before the application is read and before any request, since every booking and
        // page load in these tests goes through it.
        TestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void myAppointmentsBetweenChosenDates() {
        // Day 20 is used only here, day 21 is left empty and day 22 belongs to the table test, so
        // neither test sees the other's bookings.
        Calendar day = daysAhead(20);
        UserVO me = user("919811400001");
        // Booked out of time order (15:30 and then 10:00), so the 10:00 row coming first at 84
        // shows that the list sorts by time.
        bookAppointment(me, FULL_DAY, at(day, 15, 30));
        bookAppointment(me, LAB, at(day, 10, 0));
        // Saved after booking, because the bookings take the user as an argument, while the page
        // reads the user from preferences.
        ETPreferenceManager.saveUserVO(app, me);

        Activity page = TestHelper.openPage(Page.CHECK_APPOINTMENT);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.appointmentsList);
        // The page's first load covers a range without these bookings, so once the progress bar
        // hides the list stays GONE until a range is picked.
        waitFor("the next day's appointments", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.getVisibility());

        // Same start and end day, so the range runs from that day's 00:00 to its 23:59.
        pickRange(page, day, day);
        waitFor("the appointments", () -> list.getAdapter() != null);
        // time() zeroes seconds and milliseconds, so the expected label matches a picker set to
        // exactly 00:00.
        assertEquals("From Date/Time  : " + Util.getDateTimeString(time(day, 0, 0)), text(page, R.id.fromTextView));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("10:00 AM", text(rowAt(list, 0), R.id.appointmentTime));
        // tapRow hands back the row view and also opens the row's information dialog, which is
        // read at 88.
        View row = tapRow(list, 1);
        assertEquals("Nisha Patel", text(row, R.id.patientName));
        assertEquals("03:30 PM", text(row, R.id.appointmentTime));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof AppointmentInformationDialog);
        assertEquals("Nisha Patel", text(info, R.id.patientInfoName));
        // bookAppointment sends the phone number minus its first two digits, so the dialog shows
        // the ten-digit form.
        assertEquals("9811400001", text(info, R.id.patientInfoMobileNumber));
        assertEquals(Util.getDateString(at(day, 15, 30)), text(info, R.id.patientInfoDate));
        assertEquals("03:30 PM", text(info, R.id.patientInfoTime));
        info.dismiss();

        // Measured before the refresh. After it the adapter must be a new object (the waitFor
        // compares identity) and the gap must stay the same, so a refresh must not stack a second
        // divider.
        int gap = gapBetweenRows(list);
        RecyclerView.Adapter shown = list.getAdapter();
        pickRange(page, day, day);
        waitFor("the refresh", () -> list.getAdapter() != shown);
        assertEquals("one divider between rows after a refresh", gap, gapBetweenRows(list));

        Calendar next = daysAhead(21);
        pickRange(page, next, next);
        // Nothing is booked on day 21, so the list hides again, and no toast may appear for an
        // empty result.
        waitFor("no appointments", () -> list.getVisibility() == View.GONE);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotelMerchantsTableBookingsBetweenChosenDates() {
        Calendar day = daysAhead(22);
        UserVO guest = user("919811500001");
        // Three bookings. The two at 21:30 come from different users but carry the same guest
        // numbers, so the list shows one evening row with 2 tables, and the dialog reports 2 + 1 =
        // 3 people.
        bookTable(guest, at(day, 9, 30), 2, "Breakfast");
        bookTable(guest, at(day, 21, 30), 2, "Anniversary");
        bookTable(user("919811500002"), at(day, 21, 30), 1, "");   // the same guest's second table
        ETPreferenceManager.saveUserVO(app, user("919845055555"));
        // the drawer asks the server what the owner's number runs: a restaurant, no clinic
        Robolectric.buildActivity(MainActivity.class).setup();
        // Only a run of MainActivity sets the merchant flags, and the page reads them to show
        // table bookings instead of appointments.
        waitFor("the merchant flags", () -> ETPreferenceManager.getIsHotelMerchant(app));
        assertFalse(ETPreferenceManager.getIsDoctorMerchant(app));

        Activity page = TestHelper.openPage(Page.CHECK_APPOINTMENT);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.tableBookingsList);
        waitFor("the next day's bookings", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.getVisibility());
        // An empty first load must stay silent, with no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        pickRange(page, day, day);
        waitFor("the bookings", () -> list.getAdapter() != null);
        // The end of the range is set to 23:59 by pickRange, and time(day, 23, 59) gives the same
        // minute.
        assertEquals("To Date/Time  : " + Util.getDateTimeString(time(day, 23, 59)), text(page, R.id.toTextView));
        assertEquals("morning and evening bookings are rows of their own", 2, list.getAdapter().getItemCount());
        View morning = rowAt(list, 0);
        assertEquals("Meera Nair", text(morning, R.id.customerName));
        assertEquals(Util.getDateString(at(day, 9, 30)), text(morning, R.id.tableBookingDate));
        assertEquals("09:30 AM", text(morning, R.id.tableBookingTime));
        // The table count is shown after a " : " prefix. The morning row is one booking, so it
        // shows 1.
        assertEquals(" : 1", text(morning, R.id.noOfTables));
        View evening = tapRow(list, 1);
        assertEquals("09:30 PM", text(evening, R.id.tableBookingTime));
        assertEquals(" : 2", text(evening, R.id.noOfTables));

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof TableBookingInformationDialog);
        assertEquals("Meera Nair", text(info, R.id.tableInfoName));
        assertEquals("09:30 PM", text(info, R.id.tableInfoTime));
        // The people of the two 21:30 bookings are added together: 2 + 1 = 3.
        assertEquals("3", text(info, R.id.tableNoOfPeople));
        assertEquals("Anniversary", text(info, R.id.commentsTextView));
        assertEquals("9811500001", text(info, R.id.tableInfoMobileNumber));
        // Each phone icon starts an ACTION_DIAL intent carrying a tel: URI, which dialled() reads
        // back.
        info.findViewById(R.id.tableInfoMobileNumberIcon).performClick();
        assertEquals("tel:9811500001", dialled(page));
        assertEquals("9811500099", text(info, R.id.tableInfoAlternateMobileNumber));
        info.findViewById(R.id.tableInfoAlternateMobileNumberIcon).performClick();
        assertEquals("tel:9811500099", dialled(page));
        // The close button must dismiss the dialog, which is checked through isShowing.
        info.findViewById(R.id.btnCloseRequest).performClick();
        assertFalse(info.isShowing());

        int gap = gapBetweenRows(list);
        RecyclerView.Adapter shown = list.getAdapter();
        pickRange(page, day, day);
        waitFor("the refresh", () -> list.getAdapter() != shown);
        assertEquals("one divider between rows after a refresh", gap, gapBetweenRows(list));
    }

    /** The calendar menu, then in its dialog from = start 00:00, to = end 23:59, and Done. */
    private static void pickRange(Activity page, Calendar start, Calendar end) {
        // The page shows either AppointmentDateTimePickerDialog or TableBookingDatePickerDialog,
        // depending on the saved user's merchant flags.
        shadowOf(page).clickMenuItem(R.id.menu_calendar);
        Dialog range = ShadowDialog.getLatestDialog();
        assertTrue(range instanceof AppointmentDateTimePickerDialog || range instanceof TableBookingDatePickerDialog);
        // Both dialogs share the Done button id, but their date icons have different ids, so the
        // dialog's class chooses them.
        boolean table = range instanceof TableBookingDatePickerDialog;
        // The start is set to 00:00 and the end to 23:59, so every booking on those days falls
        // inside the range.
        pickDateTime(range.findViewById(table ? R.id.fromTableBookingDateIcon : R.id.fromAppointmentDateIcon), start, 0, 0);
        pickDateTime(range.findViewById(table ? R.id.toTableBookingDateIcon : R.id.toAppointmentDateIcon), end, 23, 59);
        range.findViewById(R.id.doneButton).performClick();
        // Done must close the dialog; the caller then waits on the list for the result.
        assertFalse(range.isShowing());
    }

    /** Pixels between the first row's bottom and the second row's top: the dividers drawn there. */
    private static int gapBetweenRows(RecyclerView list) {
        // The rows must already be laid out. The difference is the height of whatever the list
        // draws between rows, so a doubled divider makes it larger.
        int bottom = rowAt(list, 0).getBottom();
        return rowAt(list, 1).getTop() - bottom;
    }

    /** The number the last started activity dials. */
    private static String dialled(Activity page) {
        // Robolectric removes the intent it returns, so each call reads the next started activity.
        // When nothing was started the intent is null and the next line throws.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        return intent.getData().toString();
    }

    /** The user's appointment, sent as AppointmentDetailsDialog sends it from AppointmentBookingActivity. */
    private void bookAppointment(UserVO user, long merchantId, long time) {
        // Filled in the way the booking dialog fills it: optional fields are sent as empty
        // strings, and the date is sent as epoch milliseconds in text form.
        AppointmentJSON appointment = new AppointmentJSON();
        appointment.setBookingName("Nisha Patel");
        appointment.setAppointmentDate(String.valueOf(time));
        // Drops the first two digits of the stored phone number, so the phone must have at least
        // two characters.
        appointment.setMainMobileNumber(user.getPhoneNo().substring(2));
        appointment.setMobileNumber("");
        appointment.setGender("Female");
        appointment.setAge("31");
        appointment.setAddress("");
        appointment.setComments("");
        appointment.setReferenceNumber("");
        appointment.setReferedBy("");
        // The request is sent with the listener that TestHelper.call supplies as l.
        call(l -> WebServiceHandler.bookAppointment(app, user, merchantId, appointment, l));
    }

    /** A booking at the grill for the guest Meera Nair, sent as TableBookingDialog sends it. */
    private void bookTable(UserVO user, long time, int people, String comments) {
        AppointmentJSON booking = new AppointmentJSON();
        booking.setBookingName("Meera Nair");
        // The guest numbers are the same for every table booking whichever user sends it. The
        // dialog at 146 and 149 shows them.
        booking.setMainMobileNumber("9811500001");
        booking.setMobileNumber("9811500099");
        booking.setAppointmentDate(String.valueOf(time));
        booking.setNoOfPeople(people);
        booking.setComments(comments);
        // Every table booking goes to GRILL, the merchant owned by the number saved at 115.
        call(l -> WebServiceHandler.bookTable(app, user, GRILL, booking, l));
    }

    /**
     * The IMEI is derived from the phone number, so each test user gets a distinct IMEI.
     */
    private static UserVO user(String phone) {
        UserVO user = new UserVO();
        user.setPhoneNo(phone);
        user.setImei("imei-" + phone);
        user.setCoreId(14);
        user.setActivationCode("");
        return user;
    }

    /**
     * Keeps the current time of day. Exact times come from at() and time(), which set hours and
     * minutes on a copy.
     */
    private static Calendar daysAhead(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static Calendar time(Calendar day, int hourOfDay, int minute) {
        // Cloned, so the caller's day is not changed by the sets below.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
