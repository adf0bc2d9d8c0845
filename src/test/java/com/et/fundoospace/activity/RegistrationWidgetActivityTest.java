/*
 * Tests RegistrationWidgetActivity, the registration-form promotion FORM. setUp clears the static
 * Constants.ALREADY_REGISTERED flag and saves a user and a city. open starts the screen and waits
 * out the progress dialog while the countries load. fill types every field, then picks the country
 * and then the state, waiting between them because the states load after a country is chosen.
 * Outcomes are read from toasts, isFinishing and the registrations the server records.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.managers.ETPreferenceManager;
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
import java.util.List;

/**
 * A registration-form promotion (type 15) as PromoHandler opens it: RegistrationWidgetActivity with
 * the promotion's id in "wid_id". Countries and states come from the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationWidgetActivityTest {

    /**
     * Sent as "wid_id"; the stored form must carry it back as promoWidgetId.
     */
    private static final long FORM = 8015;

    @Before
    public void setUp() {
        TestHelper.startServer();
        // The flag is static and outlives a test, so it is cleared here; the refused submission
        // checks that it stays false.
        Constants.ALREADY_REGISTERED = false;
        UserVO user = new UserVO();
        user.setPhoneNo("9845081501");
        user.setImei("356938035643809");
        user.setCoreId(1);
        ETPreferenceManager.saveUserVO(RuntimeEnvironment.getApplication(), user);
        TestHelper.city(1001, "Bengaluru");
    }

    @Test
    public void formIsStoredOnceANumberIsRegisteredItIsRefused() {
        RegistrationWidgetActivity screen = open();
        fill(screen, "9845015015");
        screen.findViewById(R.id.submitFormButton).performClick();
        // The screen finishing marks the end of the send.
        waitFor("the form to be sent", screen::isFinishing);
        assertEquals("You are registered successfully.", ShadowToast.getTextOfLatestToast());

        List<JsonObject> stored = registrationsOf("9845015015");
        assertEquals(1, stored.size());
        JsonObject form = stored.get(0);
        assertEquals(FORM, form.get("promoWidgetId").getAsLong());
        assertEquals("Asha", form.get("firstName").getAsString());
        assertEquals("Rao", form.get("lastName").getAsString());
        assertEquals("asha@example.com", form.get("email").getAsString());
        // The state is stored as its id "101", not its name, while the city is the typed text.
        assertEquals("101", form.get("state").getAsString());
        assertEquals("Bengaluru", form.get("city").getAsString());

        // The same number again: the server answers 3 and the screen says so.
        RegistrationWidgetActivity again = open();
        fill(again, "9845015015");
        again.findViewById(R.id.submitFormButton).performClick();
        waitFor("the answer", again::isFinishing);
        assertEquals("Number Already Registered.", ShadowToast.getTextOfLatestToast());
        // A refusal leaves ALREADY_REGISTERED false, and no second record is stored for the
        // number.
        assertFalse(Constants.ALREADY_REGISTERED);
        assertEquals(1, registrationsOf("9845015015").size());
    }

    @Test
    public void anIncompleteFormOrInvalidNumberIsNotSent() {
        RegistrationWidgetActivity screen = open();
        // Submitting the empty form sets errors on the first name and mobile fields straight away,
        // so no waiting is needed.
        screen.findViewById(R.id.submitFormButton).performClick();
        assertEquals("Please enter first name", ((EditText) screen.findViewById(R.id.editTextFirstName)).getError().toString());
        assertEquals("Please enter mobile number", ((EditText) screen.findViewById(R.id.editTextMobileNumber1)).getError().toString());

        // A complete form with a five-digit number fails the number check: the toast is shown, the
        // screen stays open and nothing is stored.
        fill(screen, "12345");
        screen.findViewById(R.id.submitFormButton).performClick();
        waitFor("the message", () -> screen.getString(R.string.toast_invalid_number).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(registrationsOf("12345").isEmpty());
    }

    private static RegistrationWidgetActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationWidgetActivity.class);
        intent.putExtra("wid_id", FORM);
        RegistrationWidgetActivity screen = Robolectric.buildActivity(RegistrationWidgetActivity.class, intent).setup().get();
        // Waits for the initial country list before any picker is opened.
        waitForProgress();
        return screen;
    }

    /** Fills the form as a user does, choosing India and Karnataka in the pickers. */
    private static void fill(RegistrationWidgetActivity screen, String mobile) {
        type(screen, R.id.editTextFirstName, "Asha");
        type(screen, R.id.editTextLastName, "Rao");
        type(screen, R.id.editTextEmail, "asha@example.com");
        type(screen, R.id.editTextMobileNumber1, mobile);
        type(screen, R.id.editTextCompanyName, "Rao Caterers");
        type(screen, R.id.editTextCompanyAddress, "12 Church Street");
        type(screen, R.id.editTextCity, "Bengaluru");
        pick(screen, R.id.country_btn, "India");
        // Choosing a country starts loading its states, so the state picker is opened only once
        // the progress dialog is gone.
        waitForProgress();
        pick(screen, R.id.state_btn, "Karnataka");
        assertEquals("Karnataka", ((Button) screen.findViewById(R.id.state_btn)).getText().toString());
    }

    private static void type(RegistrationWidgetActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Opens the picker behind the button and taps the row with this name. */
    private static void pick(RegistrationWidgetActivity screen, int button, String name) {
        screen.findViewById(button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.dealslistView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares each row by its item's toString, so the name must match exactly.
            if (name.equals(list.getAdapter().getItem(i).toString())) {
                // A tapped row must close the picker, as a user would expect.
                list.performItemClick(null, i, i);
                assertFalse(picker.isShowing());
                return;
            }
        }
        // Fails loudly when the name is missing, rather than leaving the form half filled.
        throw new AssertionError("no " + name + " in the picker");
    }

    /** Waits until no progress dialog shows (the countries or states have loaded). */
    private static void waitForProgress() {
        waitFor("the list to load", () -> {
            // Robolectric's getShownDialogs also returns dialogs that were shown earlier and
            // dismissed, so isShowing is checked as well.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    private static List<JsonObject> registrationsOf(String mobile) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state("registrations")) {
            // Keeps only the records whose mobileNumber matches, so forms stored for other numbers
            // are not counted.
            if (mobile.equals(e.getAsJsonObject().get("mobileNumber").getAsString())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }
}
