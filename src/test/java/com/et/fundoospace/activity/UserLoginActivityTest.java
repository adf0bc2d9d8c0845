/*
 * Drives the registration screen under Robolectric against the server TestHelper starts, reading
 * back the server's users and the texts it records. setUp resets the database and sets the
 * device's IMEI before any activity is built. launch creates the activity and waits for the
 * country load's progress dialog to close, so tests call it before pick, type or register. pick
 * opens a button's list dialog, clicks the named entry and waits for the dialog and any progress
 * to go. register chains country, state, number and Register, and sentPin and user read the
 * server's state to check what the screen sent.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.stubGet;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering a phone number with the PIN the server texts, as the launcher screen does it. Each
 * test registers its own number, so the stand-in server's users do not depend on test order.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    /**
     * The IMEI the device reports; the tests check that the server's user records carry it.
     */
    private static final String IMEI = "356938035649901";

    /**
     * Set by launch, or built directly in aRegisteredUserStartsOnTheMainScreen.
     */
    private UserLoginActivity activity;

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        // Set before the activity exists, so the screen reads this IMEI when it registers.
        TestHelper.phone(IMEI);
    }

    /** The launcher, started as the system starts it; waits for its countries. */
    private void launch() {
        // setup runs create, start and resume; the countries load behind a progress dialog.
        activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        waitFor("the countries", () -> !progressShowing());
    }

    /**
     * Only a showing ProgressDialog counts; the latest dialog may be a list or an alert, which
     * does not block.
     */
    private boolean progressShowing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && latest instanceof android.app.ProgressDialog;
    }

    /** Opens the country or state button's list and picks the entry with that name. */
    private void pick(int button, String name) {
        activity.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dealslistView);
        // Lays out the rows so the item click below reaches a real row view.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched on their toString text.
            if (name.equals(list.getItemAtPosition(i).toString())) {
                shadowOf(list).performItemClick(i);
                // Picking may start a load behind a progress dialog, so both the list and the
                // progress must be gone before the next step.
                waitFor("the pick of " + name, () -> !dialog.isShowing() && !progressShowing());
                return;
            }
        }
        // A name that is not in the list fails the test.
        throw new AssertionError("no " + name + " to pick");
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private String text(int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /** India, Karnataka, the number, Register: waits for the PIN field. */
    private void register(String number) {
        pick(R.id.country_btn, "India");
        pick(R.id.state_btn, "Karnataka");
        type(R.id.mobileNumber, number);
        activity.findViewById(R.id.buttonRegister).performClick();
        // The PIN field turns visible only after Register has gone through, so the waits in later
        // steps start from there.
        waitFor("the PIN field", () -> activity.findViewById(R.id.edtOTP).getVisibility() == View.VISIBLE);
    }

    /** The PIN of the last "Your FS PIN nnnnnn" text to the number. */
    private static String sentPin(String international) {
        // A "+" in a query string is read as a space, so it is sent as %2B: +919845100001 becomes
        // %2B919845100001. The server's answer is null when nothing was texted.
        String sms = stubGet("/stub/sms?number=" + international.replace("+", "%2B"));
        assertNotNull("no SMS to " + international, sms);
        assertTrue(sms, sms.startsWith("Your FS PIN "));
        // Keeps only what follows the prefix; "Your FS PIN 123456" gives "123456".
        return sms.substring("Your FS PIN ".length());
    }

    /**
     * A linear search of the server's users by phoneNo; it returns null when none matches.
     */
    private static JsonObject user(String phoneNo) {
        for (JsonElement e : state("users")) {
            if (phoneNo.equals(e.getAsJsonObject().get("phoneNo").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void registerShowsThePinFieldAndTheCountdown() {
        launch();
        // The spaced number is stored with the country code and without the space: "98451 00001"
        // under +91 becomes 919845100001.
        register("98451 00001");

        assertEquals("India", text(R.id.country_btn));
        assertEquals("+91", text(R.id.country_code));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linLayOtpButtons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linLayRegisterButtons).getVisibility());
        assertEquals("Waiting for OTP validation.", text(R.id.errorTv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textCountDown).getVisibility());
        // Only the start is compared, since the seconds keep counting down.
        assertTrue(text(R.id.textCountDown), text(R.id.textCountDown).startsWith("Time Left : 2 min, 5"));
        // the server knows the number on this device and has texted it a PIN
        JsonObject user = user("919845100001");
        assertEquals(IMEI, user.get("imei").getAsString());
        assertEquals(101, user.get("stateId").getAsLong());
        assertFalse(user.get("validated").getAsBoolean());
        assertEquals(6, sentPin("+919845100001").length());
        assertEquals("919845100001", ETPreferenceManager.getUserVO(activity).getPhoneNo());
    }

    @Test
    public void stateAndNumberAreCheckedBeforeRegistering() {
        launch();
        pick(R.id.country_btn, "India");
        type(R.id.mobileNumber, "9845100003");
        activity.findViewById(R.id.buttonRegister).performClick();
        waitFor("the state toast", () -> activity.getString(R.string.toast_empty_state)
                .equals(ShadowToast.getTextOfLatestToast()));
        pick(R.id.state_btn, "Karnataka");

        type(R.id.mobileNumber, "");
        activity.findViewById(R.id.buttonRegister).performClick();
        waitFor("the empty number toast", () -> activity.getString(R.string.toast_empty_number)
                .equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.mobileNumber, "12345");
        activity.findViewById(R.id.buttonRegister).performClick();
        waitFor("the invalid number toast", () -> activity.getString(R.string.toast_invalid_number)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linLayRegisterButtons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.edtOTP).getVisibility());
        // Neither number reached the server.
        assertNull(user("12345"));
        assertNull(user("919845100003"));
    }

    @Test
    public void aCountryWithoutStatesRegistersWithoutOne() {
        launch();
        pick(R.id.country_btn, "Singapore");
        // Singapore offers no states, so its state button is disabled.
        assertTrue(!activity.findViewById(R.id.state_btn).isEnabled());
        type(R.id.mobileNumber, "9123 4567");
        activity.findViewById(R.id.buttonRegister).performClick();
        waitFor("the PIN field", () -> activity.findViewById(R.id.edtOTP).getVisibility() == View.VISIBLE);

        // "9123 4567" under +65 is stored as 6591234567, with country id 3 and no state.
        JsonObject user = user("6591234567");
        assertEquals(3, user.get("countryId").getAsLong());
        // An absent stateId and a JSON null both count as no state.
        assertTrue(!user.has("stateId") || user.get("stateId").isJsonNull());
        assertEquals(6, sentPin("+6591234567").length());
    }

    @Test
    public void thePinTextedValidatesTheDeviceAndOpensTheHomePage() {
        launch();
        register("9845100002");
        String pin = sentPin("+919845100002");

        // a wrong PIN is refused
        String wrong = (pin.charAt(0) == '9' ? "0" : "9") + pin.substring(1);
        type(R.id.edtOTP, wrong);
        activity.findViewById(R.id.buttonValidate).performClick();
        waitFor("the refusal", () -> text(R.id.errorTv).startsWith("The number could not be validated"));
        assertFalse(user("919845100002").get("validated").getAsBoolean());
        assertFalse(activity.isFinishing());

        type(R.id.edtOTP, pin);
        activity.findViewById(R.id.buttonValidate).performClick();
        // The screen finishes once validation succeeds, so finishing marks the move to the main
        // screen.
        waitFor("the main screen", () -> activity.isFinishing());
        assertEquals("Device Registered Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(user("919845100002").get("validated").getAsBoolean());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("India", ETPreferenceManager.getCountry(activity).getName());
        assertEquals("Karnataka", ETPreferenceManager.getState(activity).getName());

        // MainActivity is built from the intent the login screen started, so its header shows the
        // validated number.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isDrawerOpen());
        assertEquals("Home", main.getTitle().toString());
        ListView pages = (ListView) main.findViewById(R.id.navigationList);
        assertEquals("Profile", pages.getItemAtPosition(0));
        assertEquals("919845100002", ((TextView) main.findViewById(R.id.navigationUserDetail)).getText().toString());
    }

    @Test
    public void aNumberActiveOnAnotherDeviceMovesHereAfterAsking() {
        launch();
        pick(R.id.country_btn, "India");
        pick(R.id.state_btn, "Karnataka");
        type(R.id.mobileNumber, "9845000003");
        activity.findViewById(R.id.buttonRegister).performClick();
        // ProgressDialog is a subclass of AlertDialog, so getLatestAlertDialog can return it; the
        // wait skips it until the real question shows.
        waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Number Already Registered", shadowOf(question).getTitle().toString());
        // nothing was texted and the number still belongs to the other device
        assertNull(stubGet("/stub/sms?number=%2B919845000003"));
        assertEquals("356938035643811", user("919845000003").get("imei").getAsString());

        // Agreeing moves the number to this IMEI and texts a PIN, after which validation goes as
        // usual.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the PIN field", () -> activity.findViewById(R.id.edtOTP).getVisibility() == View.VISIBLE);
        assertEquals(IMEI, user("919845000003").get("imei").getAsString());
        type(R.id.edtOTP, sentPin("+919845000003"));
        activity.findViewById(R.id.buttonValidate).performClick();
        waitFor("the main screen", () -> activity.isFinishing());
        assertTrue(user("919845000003").get("validated").getAsBoolean());
    }

    @Test
    public void aPhoneWithoutADefaultSmsAppShowsTheFormAndTheNotice() {
        // With no default SMS app, the notice is shown and the form stays usable.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_default_app).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linLayRegisterButtons).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mobileNumber).getVisibility());
    }

    @Test
    public void aRegisteredUserStartsOnTheMainScreen() {
        // as validation leaves it
        ETPreferenceManager.setApplicationState(RuntimeEnvironment.getApplication(), 1);
        activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
