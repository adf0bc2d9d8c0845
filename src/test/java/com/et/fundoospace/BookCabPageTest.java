/*
 * Robolectric tests for the cab page, driven by the main looper's clock: tick moves it on so the
 * page's timed polls run, and waitFor then waits for their answers. The device position is set
 * through the location service before the page opens. Markers are read and clicked as clickable
 * text rows found by walking the map view. Other users' bookings go straight through
 * WebServiceHandler.bookTaxi, and outcomes are checked against the server's stored trips with
 * lastTripOf.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.pickPlace;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.et.fundoospace.dialog.NearbyDriverDetailsDialog;
import com.et.fundoospace.entity.TripVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drawer's BOOK_A_CAB page: nearby taxis on the map (the maps stand-in shows each marker as a row
 * with its title), booking one, following the trip. The page polls 500 ms after the map is ready and
 * then every 15 s; the tests move the clock on.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCabPageTest {

    private static final double[] CUBBON_PARK = {12.9716, 77.5946};    // drivers 301, 302, 303 within 5 km
    private static final double[] KORAMANGALA = {12.9340, 77.6230};    // driver 305 (0.21 km) and 302
    private static final double[] MYSURU = {12.2958, 76.6394};         // no driver within 5 km

    /**
     * Application context shared by the helpers; setUp assigns it before any test body runs.
     */
    private Application app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bookACabNearbyAndFollowTheTrip() {
        login("919811600001");
        deviceAt(CUBBON_PARK);
        Activity page = TestHelper.openPage(Page.BOOK_A_CAB);
        assertEquals("Your Location: 12.9716, 77.5946", text(page, R.id.fromButton));
        tick(500);
        waitFor("the nearby drivers", () -> markers(page).size() > 1);
        // The first marker is the user's own position; each driver marker that follows is titled
        // with its distance from the device.
        assertEquals(Arrays.asList("You are Here", "0.58 km", "0.97 km", "3.43 km"), markers(page));

        // Booking is refused until a destination is picked, so the first click only shows a toast.
        clickMarker(page, "0.58 km");
        assertEquals("Please select destination address", ShadowToast.getTextOfLatestToast());
        pickPlace(page, R.id.toButton, "Kempegowda Airport");
        assertEquals("To: Kempegowda Airport", text(page, R.id.toButton));

        // With a destination set, the same marker now opens the driver's details dialog.
        clickMarker(page, "0.58 km");
        Dialog driver = ShadowDialog.getLatestDialog();
        assertTrue(driver instanceof NearbyDriverDetailsDialog);
        assertEquals("Driver : Ramesh Gowda", text(driver, R.id.textViewDriverName));
        assertEquals("Distance : 0.58 km", text(driver, R.id.textViewDistance));
        assertEquals("Vehicle No : KA-01-AB-1234", text(driver, R.id.textViewVehicleNumber));
        driver.findViewById(R.id.buttonBookACab).performClick();
        // The dialog closes once the booking answer arrives.
        waitFor("the booking", () -> !driver.isShowing());

        assertEquals("Request Sent to the Driver", ShadowToast.getTextOfLatestToast());
        JsonObject trip = lastTripOf("919811600001");
        assertEquals(301, trip.get("driverId").getAsLong());
        assertEquals(1, trip.get("tripStatus").getAsInt());
        // The pick-up address is the coordinate text from the from button, and the drop address is
        // the picked place.
        assertEquals("12.9716, 77.5946", trip.get("pickUpAddress").getAsString());
        assertEquals("Kempegowda Airport", trip.get("dropAddress").getAsString());
        // While the request is open, both address buttons hide and the map shows only the booked
        // driver's marker.
        assertEquals(View.GONE, page.findViewById(R.id.fromButton).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.toButton).getVisibility());
        assertEquals(Arrays.asList("Ramesh Gowda"), markers(page));

        // Each 15 s tick runs one poll, and the test expects each poll to move the trip on a step:
        // accepted, in progress, arrived with status 6, completed with status 8.
        tick(15000);
        waitFor("accepted", () -> "Your trip request has been confirmed by the driver.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("You are Here", "Ramesh Gowda"), markers(page));
        tick(15000);
        waitFor("on the way", () -> "Your trip is in progress".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Ramesh Gowda"), markers(page));
        tick(15000);
        waitFor("arrived", () -> markers(page).size() == 2);
        assertEquals(6, lastTripOf("919811600001").get("tripStatus").getAsInt());
        tick(15000);
        waitFor("finished", () -> "Your trip has been Completed".equals(ShadowToast.getTextOfLatestToast()));
        // After completion the page goes back to showing nearby drivers, and the address buttons
        // return.
        waitFor("the nearby drivers again", () -> markers(page).contains("0.58 km"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fromButton).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.toButton).getVisibility());
        assertEquals(8, lastTripOf("919811600001").get("tripStatus").getAsInt());
    }

    @Test
    public void pollingGoesOnAfterAnEmptyReply() {
        login("919811600002");
        // No driver lies within 5 km of this point, so the first poll gets an empty reply.
        deviceAt(MYSURU);
        Activity page = TestHelper.openPage(Page.BOOK_A_CAB);
        tick(500);
        deviceAt(CUBBON_PARK);
        // Each check moves the clock 15 s, so the wait passes only if polls keep running after the
        // empty one and pick up the new position.
        waitFor("drivers once the user is near them", () -> {
            tick(15000);
            return markers(page).contains("0.58 km");
        });
    }

    @Test
    public void leavingThePageStopsFollowingTheTrip() throws Exception {
        login("919811600005");
        deviceAt(CUBBON_PARK);
        // The trip is booked directly and saved as the ongoing, requested trip, so the page opens
        // already following it.
        TripVO trip = new Gson().fromJson(call("the booking", l -> WebServiceHandler.bookTaxi(app, user("919811600005"),
                CUBBON_PARK[0], CUBBON_PARK[1], 304, "Cubbon Park", "MG Road", l)), TripVO.class);
        ETPreferenceManager.saveOnGoingTrip(app, trip);
        ETPreferenceManager.saveCabRequestedFlag(app, true);
        Activity page = TestHelper.openPage(Page.BOOK_A_CAB);
        tick(500);
        waitFor("accepted", () -> "Your trip request has been confirmed by the driver.".equals(ShadowToast.getTextOfLatestToast()));

        // Leaving through the home menu item must cancel the timed polls.
        shadowOf(page).clickMenuItem(R.id.menu_home);
        tick(15000);
        Thread.sleep(1000);     // time enough for a poll to reach the server
        // The trip stays at status 3, so no poll reached the server after the page was left,
        // whereas in the first test each poll moved the trip on.
        assertEquals(3, lastTripOf("919811600005").get("tripStatus").getAsInt());
    }

    @Test
    public void driverTakenMeanwhileCannotBeBookedAndLeavesTheMap() {
        login("919811600003");
        deviceAt(KORAMANGALA);
        Activity page = TestHelper.openPage(Page.BOOK_A_CAB);
        tick(500);
        waitFor("the nearby drivers", () -> markers(page).size() > 1);
        assertEquals(Arrays.asList("You are Here", "0.21 km", "4.24 km"), markers(page));
        pickPlace(page, R.id.toButton, "Lalbagh West Gate");
        // Another user takes driver 305 after this page has drawn it, so the marker is stale when
        // clicked.
        bookByServer("919811600004", 305);

        clickMarker(page, "0.21 km");
        Dialog driver = ShadowDialog.getLatestDialog();
        driver.findViewById(R.id.buttonBookACab).performClick();
        waitFor("the answer", () -> "Error Occurred for Cab Booking".equals(ShadowToast.getTextOfLatestToast()));
        // The refused booking keeps the dialog open, stores no trip for this user and leaves the
        // to button showing.
        assertTrue(driver.isShowing());
        assertEquals(null, lastTripOf("919811600003"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.toButton).getVisibility());

        // The next poll redraws the map without the taken driver.
        tick(15000);
        waitFor("the refresh", () -> !markers(page).contains("0.21 km"));
        assertEquals(Arrays.asList("You are Here", "4.24 km"), markers(page));
    }

    /** Moves the clock on by ms, running what falls due (the page's polls). */
    private static void tick(long ms) {
        // idleFor advances the looper clock by ms and runs every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The device's last GPS fix, as the location service reports it. */
    private void deviceAt(double[] point) {
        // The GPS provider is enabled and given a fix stamped with the current time, so the page
        // reads it as the last known location.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The titles of the markers on the page's map, in the order they were added. */
    private static List<String> markers(Activity page) {
        List<String> titles = new ArrayList<>();
        for (TextView row : markerRows(page.findViewById(R.id.map))) {
            titles.add(row.getText().toString());
        }
        return titles;
    }

    private static void clickMarker(Activity page, String title) {
        // Clicks the first row with exactly this title, then idles the looper so the work the
        // click posted runs.
        for (TextView row : markerRows(page.findViewById(R.id.map))) {
            if (title.equals(row.getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // If no row matches, the test fails and the message lists the titles present.
        throw new AssertionError("no marker " + title + " in " + markers(page));
    }

    /** The map view's clickable rows: one per marker. */
    private static List<TextView> markerRows(View view) {
        // Walks the view tree depth first: clickable TextViews count as rows, ViewGroups are
        // searched through their children in order, and anything else is skipped.
        List<TextView> rows = new ArrayList<>();
        if (view instanceof TextView && view.isClickable()) {
            rows.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(markerRows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    /** Another user's booking of the driver, sent as that user's NearbyDriverDetailsDialog sends it. */
    private void bookByServer(String phone, long driverId) {
        // Booked from the KORAMANGALA point, where driver 305 is nearby.
        call("the other booking", l -> WebServiceHandler.bookTaxi(app, user(phone), KORAMANGALA[0], KORAMANGALA[1], driverId,
                "Forum Mall", "MG Road", l));
    }

    /** The server's last trip of this user, or null. */
    private static JsonObject lastTripOf(String phone) {
        // Each match overwrites found, so the last trip of this phone in stored order wins; the
        // result is null when there is none.
        JsonObject found = null;
        for (JsonElement e : state("trips")) {
            if (phone.equals(e.getAsJsonObject().get("phoneNo").getAsString())) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }

    private void login(String phone) {
        ETPreferenceManager.saveUserVO(app, user(phone));
    }

    private static UserVO user(String phone) {
        UserVO user = new UserVO();
        user.setPhoneNo(phone);
        // The imei is built from the phone, so each test user gets its own.
        user.setImei("imei-" + phone);
        user.setCoreId(16);
        user.setActivationCode("");
        return user;
    }
}
