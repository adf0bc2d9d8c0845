/*
 * Checks cab requests to merchant 5003. Before each test the server is started, a user is saved in
 * preferences and BookCabActivity is opened with the merchant record under MERCHANT_INFO, as the
 * merchant page would pass it. Each test fills the addresses, the start and end times and the text
 * fields, taps request, and then looks for the stored record in the server's cabBookings. Every
 * time is picked on tomorrow's date, so it lies in the future whenever the tests run.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.merchant;
import static com.et.fundoospace.TestHelper.pickDateTime;
import static com.et.fundoospace.TestHelper.pickPlace;
import static com.et.fundoospace.TestHelper.recordOf;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Asking a cab merchant for a cab, as the merchant page starts it. */
@RunWith(RobolectricTestRunner.class)
public class BookCabActivityTest {

    /**
     * Merchant id passed to TestHelper.merchant and expected in the stored request's merchantId.
     */
    private static final long CITY_CABS = 5003;

    private Application app;
    private BookCabActivity activity;

    @Before
    public void setUp() {
        TestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
        UserVO user = new UserVO();
        user.setPhoneNo("9845077777");
        user.setImei("imei-cab");
        user.setCoreId(77);
        user.setActivationCode("1234");
        ETPreferenceManager.saveUserVO(app, user);
        Intent intent = new Intent(app, BookCabActivity.class).putExtra("MERCHANT_INFO", merchant(CITY_CABS));
        // The screen reads the saved user when the request is built, so the user must be saved
        // before the activity is created.
        activity = Robolectric.buildActivity(BookCabActivity.class, intent).setup().get();
    }

    @Test
    public void requestCabStoresTheRequest() {
        // Tomorrow keeps 11:00 and 13:30 in the future even when the tests run late in the day.
        Calendar day = tomorrow();
        pickPlace(activity, R.id.pickAddressIcon, "Gate 2, 12 MG Road");
        pickPlace(activity, R.id.dropAddressIcon, "Kempegowda Airport");
        pickDateTime(activity.findViewById(R.id.fromBookingDateIcon), day, 11, 0);
        // 13:30 on the same day is after 11:00, so the range is valid. It is expected back as
        // "01:30 PM", with the 12-hour clock and a leading zero.
        pickDateTime(activity.findViewById(R.id.toBookingDateIcon), day, 13, 30);
        text(R.id.noOfDays).setText("1");
        text(R.id.editVehicleName).setText("Sedan");
        text(R.id.personCount).setText("3");

        activity.findViewById(R.id.requestCabButton).performClick();
        // The screen finishes once the server accepts the request.
        waitFor("the request", () -> activity.isFinishing());

        assertEquals("Your booking request has been submitted successfully", ShadowToast.getTextOfLatestToast());
        // The pick-up address is unique to this test, so it identifies the stored request.
        JsonObject booking = lastBookingFrom("Gate 2, 12 MG Road");
        assertNotNull(booking);
        // Calendar.MONTH counts from zero, so 1 is added; month index 2 becomes "3". Neither month
        // nor day is zero-padded.
        String date = (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.YEAR);
        assertEquals(CITY_CABS, booking.get("merchantId").getAsLong());
        assertEquals("9845077777", booking.get("phoneNo").getAsString());
        assertEquals("Kempegowda Airport", booking.get("endDest").getAsString());
        assertEquals(date + " 11:00 AM", booking.get("startDate").getAsString());
        assertEquals(date + " 01:30 PM", booking.get("endDate").getAsString());
        assertEquals("Sedan", booking.get("vehicleType").getAsString());
        assertEquals(3, booking.get("noOfPersons").getAsInt());
        // The server stores status 1 for this fresh request.
        assertEquals(1, booking.get("bookingStatus").getAsInt());
    }

    @Test
    public void toBeforeFromIsRefusedAndNothingSent() {
        Calendar day = tomorrow();
        pickPlace(activity, R.id.pickAddressIcon, "Gate 5, 40 Residency Road");
        pickPlace(activity, R.id.dropAddressIcon, "City Railway Station");
        pickDateTime(activity.findViewById(R.id.fromBookingDateIcon), day, 13, 0);
        // The end (11:00) is before the start (13:00), so the screen must refuse before sending
        // anything.
        pickDateTime(activity.findViewById(R.id.toBookingDateIcon), day, 11, 0);
        text(R.id.editVehicleName).setText("Hatchback");
        text(R.id.personCount).setText("2");

        activity.findViewById(R.id.requestCabButton).performClick();
        // The condition holds at once, because no request is expected to be outstanding.
        waitFor("idle", () -> true);

        assertEquals("Please select valid date and time.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No record with this pick-up address may exist on the server.
        assertEquals(null, lastBookingFrom("Gate 5, 40 Residency Road"));
    }

    @Test
    public void typedAddressesAreSentWithTheRequest() {
        Calendar day = tomorrow();
        // the user types both addresses instead of using the place picker
        text(R.id.pickAddressEditText).setText("Gate 7, 3 Brigade Road");
        text(R.id.dropAddressEditText).setText("Majestic Bus Stand");
        pickDateTime(activity.findViewById(R.id.fromBookingDateIcon), day, 9, 0);
        pickDateTime(activity.findViewById(R.id.toBookingDateIcon), day, 10, 0);
        text(R.id.editVehicleName).setText("Tempo Traveller");
        text(R.id.personCount).setText("4");

        activity.findViewById(R.id.requestCabButton).performClick();
        waitFor("the request", () -> activity.isFinishing());

        // This test's request is found by its vehicle type, which no other test uses.
        JsonObject booking = recordOf("cabBookings", "vehicleType", "Tempo Traveller");
        // Comparing JsonPrimitives checks both the value and that each field is a plain JSON
        // string.
        assertEquals(new JsonPrimitive("Gate 7, 3 Brigade Road"), booking.get("startDest"));
        assertEquals(new JsonPrimitive("Majestic Bus Stand"), booking.get("endDest"));
    }

    private EditText text(int id) {
        return (EditText) activity.findViewById(id);
    }

    private static Calendar tomorrow() {
        // Calendar.add rolls over the month and year, so the last day of a month gives the 1st of
        // the next.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        return day;
    }

    /** The server's last cab request with this pick-up address, or null. */
    private static JsonObject lastBookingFrom(String pickUp) {
        // Iteration keeps overwriting, so the last matching record in the server's order wins;
        // null when none match.
        JsonObject found = null;
        for (JsonElement e : state("cabBookings")) {
            if (pickUp.equals(e.getAsJsonObject().get("startDest").getAsString())) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }
}
