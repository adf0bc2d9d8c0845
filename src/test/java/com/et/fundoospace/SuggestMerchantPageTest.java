/*
 * Signs in with a fresh phone number, opens the drawer page, fills the form and clicks suggest,
 * then checks the page's toast, errors and fields and the suggestions the server holds. Server
 * rows are read through state("merchantSuggestions") and are kept only when their phoneNo is this
 * run's number, so rows from other tests or runs don't count.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.listeners.Page;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The drawer's SUGGEST_MERCHANT page: a form whose suggestion the server stores. */
@RunWith(RobolectricTestRunner.class)
public class SuggestMerchantPageTest {

    private Application app;
    private String phone;
    private MainActivity page;

    @Before
    public void setUp() {
        TestHelper.startServer();
        app = RuntimeEnvironment.getApplication();
        // Ten digits, "95" followed by eight from the clock: a nanoTime of 123456789012 gives
        // 56789012 and so "9556789012". abs covers a negative nanoTime, and Locale.US keeps the
        // digits ASCII.
        phone = String.format(Locale.US, "95%08d", Math.abs(System.nanoTime() % 100000000L));
        TestHelper.signIn(phone, "imei-suggest", 0);
        page = TestHelper.openPage(Page.SUGGEST_MERCHANT);
    }

    @Test
    public void suggestionIsStoredAndTheFormClears() {
        // The name ends in a space, and the stored name is checked without it.
        field(R.id.edtName).setText("Kaveri Florists ");
        field(R.id.edtMobile).setText("9845077701");
        field(R.id.edtAddress).setText("3 Church Street, Bengaluru");
        field(R.id.edtComments).setText("Fresh flowers every morning");
        page.findViewById(R.id.btnSuggest).performClick();

        // The request runs after the click, so the test waits until the progress bar is gone and a
        // toast has appeared.
        waitFor("the answer", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Merchant has been suggested successfully.\nFundooSpace will contact merchant soon.",
                ShadowToast.getTextOfLatestToast());
        // Every field is empty after success, including the email that was never typed into, and
        // focus goes back to the name.
        for (int id : new int[] {R.id.edtName, R.id.edtMobile, R.id.edtEmailId, R.id.edtAddress, R.id.edtComments}) {
            assertEquals("", field(id).getText().toString());
        }
        assertTrue(field(R.id.edtName).hasFocus());

        List<JsonObject> mine = mySuggestions();
        assertEquals(1, mine.size());
        JsonObject stored = mine.get(0);
        assertEquals("Kaveri Florists", stored.get("name").getAsString());
        assertEquals("9845077701", stored.get("mobile").getAsString());
        // The untouched email is stored as an empty string rather than left out.
        assertEquals("", stored.get("emailId").getAsString());
        assertEquals("3 Church Street, Bengaluru", stored.get("address").getAsString());
        assertEquals("Fresh flowers every morning", stored.get("comments").getAsString());
    }

    @Test
    public void formWithoutNameOrWithABadEmailIsNotSent() {
        field(R.id.edtMobile).setText("9845077702");
        field(R.id.edtAddress).setText("7 Residency Road, Bengaluru");
        // A missing name and a bad email are both flagged by one click, while the filled mobile
        // keeps its text and gets no error.
        field(R.id.edtEmailId).setText("shop@");
        page.findViewById(R.id.btnSuggest).performClick();
        assertEquals("You need to enter a name", field(R.id.edtName).getError().toString());
        assertEquals("You need to enter a valid email id.", field(R.id.edtEmailId).getError().toString());
        assertNull(field(R.id.edtMobile).getError());
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
        // No progress bar, no toast and no stored row: the form stops before making any request.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("9845077702", field(R.id.edtMobile).getText().toString());
        assertTrue(mySuggestions().isEmpty());
    }

    private EditText field(int id) {
        return (EditText) page.findViewById(id);
    }

    private List<JsonObject> mySuggestions() {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonElement e : state("merchantSuggestions")) {
            JsonObject o = e.getAsJsonObject();
            // Rows without phoneNo are skipped instead of failing on a missing field.
            if (o.has("phoneNo") && phone.equals(o.get("phoneNo").getAsString())) {
                mine.add(o);
            }
        }
        return mine;
    }
}
