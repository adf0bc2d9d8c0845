/*
 * Robolectric tests for the appointment screens, driven through the same web calls and intent
 * extras the app uses. login stores a number in the shared phone field that user() reads, so it
 * must come before open or openReschedule. Bookings go through the screen (bookThroughScreen) or
 * straight to the server (bookByServer), and outcomes are checked by reading stored appointments
 * with appointmentsOf. Slot rows are reached by position, and with 30-minute slots from 9:00,
 * position 2 is 10:00 AM and position 4 is 11:00 AM.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.at;
import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.chooseDay;
import static com.et.fundoospace.TestHelper.fillAppointmentForm;
import static com.et.fundoospace.TestHelper.openDay;
import static com.et.fundoospace.TestHelper.pickDate;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.tapRow;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.et.fundoospace.activity.AppointmentBookingActivity;
import com.et.fundoospace.activity.AppointmentDetailsActivity;
import com.et.fundoospace.activity.RescheduleAppointmentActivity;
import com.et.fundoospace.dialog.AppointmentDetailsDialog;
import com.et.fundoospace.entity.AppointmentJSON;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.managers.ETPreferenceManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Booking an appointment (MerchantsPageActivity starts AppointmentBookingActivity for a type-2 merchant),
 * seeing booked slots, and rescheduling (MessageDetailsFragment starts RescheduleAppointmentActivity).
 * Each test books on its own day so that the stand-in server's state does not depend on test order.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    private static final long CLINIC = 5001;        // booking type 1, 30-minute slots 9-1 and 5-9, closed Sundays
    private static final long FULL_DAY = 5012;      // booking type 1, 30-minute slots 9 AM to 9 PM
    private static final long NO_HOURS = 5013;      // type 2 without appointment details
    private static final long LAB = 5011;           // booking type 2 (one-hour group slots), mobile 9845022222

    /**
     * Phone number of the logged-in user; set by login and read by user() for every request and
     * saved profile.
     */
    private String phone;

    @Before
    public void setUp() {
        TestHelper.startServer();
    }

    @Test
    public void bookAnAppointment() {
        // Books position 2 on the first open day: positions 0, 1 and 2 are 9:00, 9:30 and 10:00
        // AM.
        AppointmentBookingActivity screen = bookThroughScreen("919811100001", openDay(1), 2, "10:00 AM");

        assertTrue(screen.isFinishing());
        // A successful booking finishes the screen with result code 5 and a true "booked" extra.
        assertEquals(5, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("booked", false));
        assertEquals("Your appointment request has been submitted successfully", ShadowToast.getTextOfLatestToast());
        // The stored entry is matched by the full login number, while its mainMobileNumber holds
        // that number without its first two digits.
        JsonObject stored = appointmentsOf("919811100001").get(0);
        assertEquals(CLINIC, stored.get("channelId").getAsLong());
        // appointmentDate is stored as the decimal string of the value at returns for the chosen
        // day at 10:00.
        assertEquals(String.valueOf(at(openDay(1), 10, 0)), stored.get("appointmentDate").getAsString());
        assertEquals("FS User", stored.get("bookingName").getAsString());
        assertEquals("9811100001", stored.get("mainMobileNumber").getAsString());
        // Age and gender are the values fillAppointmentForm enters in the form.
        assertEquals("34", stored.get("age").getAsString());
        assertEquals("Female", stored.get("gender").getAsString());
    }

    @Test
    public void submitWithoutSlotSendsNothingAndClosedDayHidesSlots() {
        login("919811100002");
        AppointmentBookingActivity screen = open(CLINIC);
        chooseDay(screen, openDay(1));

        // Submit is pressed on a day that has slots, but without tapping one.
        screen.findViewById(R.id.btnSubmitAppointmentRequest).performClick();

        assertEquals("Please select a slot", ShadowToast.getTextOfLatestToast());
        // Neither does the details form open nor does any appointment reach the server for this
        // user.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppointmentDetailsDialog);
        assertTrue(appointmentsOf("919811100002").isEmpty());

        // CLINIC is closed on Sundays, so choosing the next Sunday hides the slot list and shows
        // the closed notice instead.
        chooseDay(screen, nextSunday());
        assertEquals(View.GONE, screen.findViewById(R.id.appointmentSlotsList).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.closedText).getVisibility());
    }

    @Test
    public void slotTakenMeanwhileByAnotherUserGives71() {
        login("919811100003");
        AppointmentBookingActivity screen = open(CLINIC);
        chooseDay(screen, openDay(4));
        // Another user takes 10:00 after the screen has loaded this day's slots, so the screen
        // still offers it as free.
        bookByServer("919811100004", CLINIC, at(openDay(4), 10, 0));

        Button slot = (Button) tapRow(slots(screen), 2).findViewById(R.id.titleSlot);
        assertEquals("10:00 AM", slot.getText().toString());
        Dialog form = fillAppointmentForm(screen);
        form.findViewById(R.id.btnSubmitRequest).performClick();
        // The form closes once the server has answered; the rejection leaves the screen open and
        // stores nothing for this user.
        waitFor("the answer", () -> !form.isShowing());

        assertEquals("Selected Slot has become full. Please check another slot for appointment", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(appointmentsOf("919811100003").isEmpty());
    }

    @Test
    public void bookedSlotIsMarkedOnItsDateOnly() {
        // Books 11:00 AM on the second open day, slot position 4 in the order 9:00, 9:30, 10:00,
        // 10:30, 11:00.
        bookThroughScreen("919811100005", openDay(2), 4, "11:00 AM");

        AppointmentBookingActivity screen = open(CLINIC);
        chooseDay(screen, openDay(2));
        Button booked = (Button) tapRow(slots(screen), 4).findViewById(R.id.titleSlot);
        assertEquals("11:00 AM", booked.getText().toString());
        // A booked slot is drawn red, and tapping it only shows a not-available toast.
        assertEquals(Color.RED, ((ColorDrawable) booked.getBackground()).getColor());
        assertEquals("Selected Slot is not available.", ShadowToast.getTextOfLatestToast());

        // On the next day the same 11:00 slot keeps the free-slot colour, so booked marks follow
        // the date, not just the time of day.
        chooseDay(screen, openDay(3));
        Button free = (Button) tapRow(slots(screen), 4).findViewById(R.id.titleSlot);
        assertEquals("11:00 AM", free.getText().toString());
        assertEquals(Color.parseColor("#67c2e3"), ((ColorDrawable) free.getBackground()).getColor());
    }

    @Test
    public void fullDayHoursGiveSlotsFromOpeningToClosing() {
        login("919811100006");
        AppointmentBookingActivity screen = open(FULL_DAY);
        RecyclerView slots = slots(screen);

        // 9 AM to 9 PM in 30-minute steps with both ends included: 12 hours times 2 is 24 steps,
        // plus one gives 25 slots, position 0 at 9:00 AM and position 24 at 9:00 PM.
        assertEquals(25, slots.getAdapter().getItemCount());
        assertEquals("9:00 AM", ((Button) tapRow(slots, 0).findViewById(R.id.titleSlot)).getText().toString());
        assertEquals("9:00 PM", ((Button) tapRow(slots, 24).findViewById(R.id.titleSlot)).getText().toString());
    }

    @Test
    public void merchantWithoutAppointmentHoursOpensWithNoSlots() {
        login("919811100007");
        AppointmentBookingActivity screen = open(NO_HOURS);

        // NO_HOURS has no appointment details, so the list is empty, yet submit still just asks
        // for a slot.
        assertEquals(0, slots(screen).getAdapter().getItemCount());
        screen.findViewById(R.id.btnSubmitAppointmentRequest).performClick();
        assertEquals("Please select a slot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void merchantWithoutAppointmentHoursKeepsTheScreenWhenADayIsChosen() {
        login("919811100010");
        AppointmentBookingActivity screen = open(NO_HOURS);
        // the user picks a day for the visit
        chooseDay(screen, openDay(1));

        // Picking a day must not fill the list either; the screen stays usable and submit gives
        // the same warning.
        assertEquals(0, slots(screen).getAdapter().getItemCount());
        screen.findViewById(R.id.btnSubmitAppointmentRequest).performClick();
        assertEquals("Please select a slot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rescheduleAtMerchantWithoutAppointmentHoursOpensAndTakesADay() {
        bookByServer("919811100011", NO_HOURS, at(openDay(9), 10, 0));
        String id = appointmentsOf("919811100011").get(0).get("id").getAsString();

        // The appointment was booked straight on the server, and the reschedule screen is opened
        // under a different login.
        login("919845044444");
        RescheduleAppointmentActivity screen = openReschedule(id);
        // the merchant picks a new day for the appointment
        chooseDay(screen, openDay(10));

        assertEquals(0, slots(screen).getAdapter().getItemCount());
        screen.findViewById(R.id.btnSubmitAppointmentRequest).performClick();
        assertEquals("Please select a slot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rescheduleAnAppointment() {
        // FULL_DAY slots also start at 9:00, so position 4 is again 11:00 AM on the new day.
        bookByServer("919811100008", FULL_DAY, at(openDay(5), 11, 0));
        String id = appointmentsOf("919811100008").get(0).get("id").getAsString();

        login("919845033333");
        RescheduleAppointmentActivity screen = openReschedule(id);
        // The date is changed through the picker dialog the calendar icon opens, moving the
        // booking to the sixth open day.
        screen.findViewById(R.id.datePickerImageView).performClick();
        pickDate(screen, "DatePickerDialog", openDay(6));
        Button slot = (Button) tapRow(slots(screen), 4).findViewById(R.id.titleSlot);
        assertEquals("11:00 AM", slot.getText().toString());
        assertEquals(Color.parseColor("#67c2e3"), ((ColorDrawable) slot.getBackground()).getColor());
        // No form is filled here: submit alone leads to the screen finishing.
        screen.findViewById(R.id.btnSubmitAppointmentRequest).performClick();
        waitFor("the reschedule", screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Appointment has been Rescheduled.", ShadowToast.getTextOfLatestToast());
        JsonObject stored = appointmentsOf("919811100008").get(0);
        // The same stored entry now carries the new day at 11:00 and appointment status 6.
        assertEquals(String.valueOf(at(openDay(6), 11, 0)), stored.get("appointmentDate").getAsString());
        assertEquals(6, stored.get("appointmentStatus").getAsInt());
    }

    @Test
    public void rescheduleOfCancelledAppointmentGives72() {
        login("919845033333");
        // Appointment id 1 already exists on the server for another user with status 5; this login
        // asks to move it.
        RescheduleAppointmentActivity screen = openReschedule("1");
        screen.findViewById(R.id.datePickerImageView).performClick();
        pickDate(screen, "DatePickerDialog", openDay(7));
        tapRow(slots(screen), 3);
        screen.findViewById(R.id.btnSubmitAppointmentRequest).performClick();
        // Nothing finishes on refusal, so the wait is for the toast to appear.
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Selected Slot is already processed.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The refusal changes nothing: the stored entry keeps its earlier status and date.
        JsonObject stored = appointmentsOf("919900000001").get(0);
        assertEquals(5, stored.get("appointmentStatus").getAsInt());
        assertEquals("1767600000000", stored.get("appointmentDate").getAsString());
    }

    @Test
    public void merchantSeesTheDaysAppointments() {
        // A LAB booking at 8:00 on the eighth open day, viewed by the merchant logged in with the
        // LAB mobile number.
        bookByServer("919811100009", LAB, at(openDay(8), 8, 0));
        login("919845022222");
        Calendar day = openDay(8);
        // The screen lists appointments between FROM_APPOINTMENT_TIME and TO_APPOINTMENT_TIME;
        // here that is the whole day, from 0:00 to 23:59, which holds the 8:00 booking.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailsActivity.class)
                .putExtra("FROM_APPOINTMENT_TIME", at(day, 0, 0))
                .putExtra("TO_APPOINTMENT_TIME", at(day, 23, 59));
        AppointmentDetailsActivity screen = Robolectric.buildActivity(AppointmentDetailsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.appointmentsList);
        // The adapter is set only once the list has loaded, so the test waits for it.
        waitFor("the list", () -> list.getAdapter() != null);

        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the row opens a dialog with the booking name and the shortened mobile number
        // that bookByServer sent.
        View row = tapRow(list, 0);
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.patientName)).getText().toString());
        assertEquals("08:00 AM", ((TextView) row.findViewById(R.id.appointmentTime)).getText().toString());
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Asha Rao", ((TextView) info.findViewById(R.id.patientInfoName)).getText().toString());
        assertEquals("9811100009", ((TextView) info.findViewById(R.id.patientInfoMobileNumber)).getText().toString());

        // The same intent is reused with FROM moved to 9:00, so the window from 9:00 to 23:59 no
        // longer holds the 8:00 booking.
        intent.putExtra("FROM_APPOINTMENT_TIME", at(day, 9, 0));
        AppointmentDetailsActivity empty = Robolectric.buildActivity(AppointmentDetailsActivity.class, intent).setup().get();
        // With nothing to show, the progress bar is hidden, the list stays gone and no toast
        // appears.
        waitFor("no appointments", () -> empty.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, empty.findViewById(R.id.appointmentsList).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Job 1 up to the booking: the screen, a date, the slot at position (labelled label), the form, send. */
    private AppointmentBookingActivity bookThroughScreen(String user, Calendar day, int position, String label) {
        // Logging in comes first because open fetches the merchant with the phone that login
        // stored.
        login(user);
        AppointmentBookingActivity screen = open(CLINIC);
        chooseDay(screen, day);
        Button slot = (Button) tapRow(slots(screen), position).findViewById(R.id.titleSlot);
        assertEquals(label, slot.getText().toString());
        Dialog form = fillAppointmentForm(screen);
        form.findViewById(R.id.btnSubmitRequest).performClick();
        // A finished screen is the sign of an accepted booking; the caller then checks its result
        // and the store.
        waitFor("the booking", screen::isFinishing);
        return screen;
    }

    /** As MerchantsPageActivity: the merchant from GetMerchantDetails as MERCHANT_INFO. */
    private AppointmentBookingActivity open(long merchantId) {
        // Fetches the merchant through getMerchantDetails with fixed coordinates and parses the
        // JSON reply into the MerchantJSON the screen expects.
        MerchantJSON merchant = new Gson().fromJson(call(listener -> WebServiceHandler.getMerchantDetails(
                RuntimeEnvironment.getApplication(), user(), merchantId, 12.97, 77.60, listener)), MerchantJSON.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentBookingActivity.class)
                .putExtra("MERCHANT_INFO", merchant);
        return Robolectric.buildActivity(AppointmentBookingActivity.class, intent).setup().get();
    }

    /** As MessageDetailsFragment: the merchant from GetMerchantByAppointId, with MERCHANT_INFO and APPOINTMENT_ID. */
    private RescheduleAppointmentActivity openReschedule(String appointmentId) {
        // Same as open, but the merchant is looked up from the appointment id, which is also
        // passed on as APPOINTMENT_ID.
        MerchantJSON merchant = new Gson().fromJson(call(listener -> WebServiceHandler.getMerchantByAppointment(
                RuntimeEnvironment.getApplication(), user(), appointmentId, listener)), MerchantJSON.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RescheduleAppointmentActivity.class)
                .putExtra("MERCHANT_INFO", merchant)
                .putExtra("APPOINTMENT_ID", appointmentId);
        return Robolectric.buildActivity(RescheduleAppointmentActivity.class, intent).setup().get();
    }

    private static RecyclerView slots(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.appointmentSlotsList);
    }

    /** Another user's booking, straight to the server (as that user's AppointmentDetailsDialog sends it). */
    private static void bookByServer(String user, long merchantId, long time) {
        // Only the phone is set on this user, unlike user(), which also sets imei and coreId.
        UserVO other = new UserVO();
        other.setPhoneNo(user);
        AppointmentJSON appointment = new AppointmentJSON();
        appointment.setBookingName("Asha Rao");
        appointment.setAppointmentDate(String.valueOf(time));
        // Drops the first two digits, so a twelve-digit login number becomes the ten-digit number
        // the details dialog later shows.
        appointment.setMainMobileNumber(user.substring(2));
        appointment.setMobileNumber("");
        appointment.setGender("Female");
        appointment.setAge("29");
        appointment.setAddress("");
        appointment.setComments("");
        appointment.setReferenceNumber("");
        appointment.setReferedBy("");
        call(listener -> WebServiceHandler.bookAppointment(RuntimeEnvironment.getApplication(), other, merchantId, appointment, listener));
    }

    private void login(String number) {
        // Set before saving because user() builds the saved profile from this field.
        phone = number;
        ETPreferenceManager.saveUserVO(RuntimeEnvironment.getApplication(), user());
    }

    private UserVO user() {
        // A fresh UserVO on each call, with a fixed imei and coreId 1 alongside the current phone.
        UserVO user = new UserVO();
        user.setPhoneNo(phone);
        user.setImei("356938035643809");
        user.setCoreId(1);
        return user;
    }

    /** The appointments the server holds that this user booked, as stored. */
    private static List<JsonObject> appointmentsOf(String user) {
        // Matches on userPhone, the full login number, and keeps the server's order; an empty list
        // means none were found.
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state("appointments")) {
            if (user.equals(e.getAsJsonObject().get("userPhone").getAsString())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private static Calendar nextSunday() {
        // Starts from today and adds a day before the first check, so the result is one to seven
        // days ahead and never today, even on a Sunday.
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        return day;
    }
}
