/*
 * Builds a Deal from JSON with Gson, as the server would send it, hands it to DealsDetailsActivity
 * in the "DEAL_TO_DISPLAY" extra, and checks the title, the text fields, the expiry line and that
 * the image loads from the test server. Only the server is started; no user or database set-up is
 * used.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.util.Util;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A deal's details as DealsFragment and MailBoxActivity open them: DealsDetailsActivity with the
 * Deal (as the deals list received it from the server) in "DEAL_TO_DISPLAY".
 */
@RunWith(RobolectricTestRunner.class)
public class DealsDetailsActivityTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    @Before
    public void setUp() {
        TestHelper.startServer();
    }

    @Test
    public void showsTheDealsFields() {
        // Expiry is 2 days, 3 hours and one minute ahead; the extra minute keeps the remaining
        // time from falling under 3 hours while the test runs, so the label reads "(2 days 3
        // hours)".
        long expiry = System.currentTimeMillis() + 2 * 24 * HOUR + 3 * HOUR + 60000;
        // The image URL uses the test server's host from the fs.host system property.
        Deal deal = new Gson().fromJson("{\"id\": 9101, \"name\": \"Weekend Brunch\", \"description\": \"Buffet for two at Rs 999\","
                + " \"filePath\": \"http://" + System.getProperty("fs.host") + "/img/d9101.png\", \"discount\": 30,"
                + " \"expiryDate\": " + expiry + "}", Deal.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealsDetailsActivity.class);
        intent.putExtra("DEAL_TO_DISPLAY", deal);
        DealsDetailsActivity screen = Robolectric.buildActivity(DealsDetailsActivity.class, intent).setup().get();

        assertEquals("Weekend Brunch", screen.getTitle().toString());
        assertEquals("Weekend Brunch", text(screen, R.id.textDealName));
        assertEquals("Buffet for two at Rs 999", text(screen, R.id.textDealDesc));
        // The date part is formatted with Util.getDateString so the expected text matches the
        // screen's formatting.
        assertEquals("Valid till " + Util.getDateString(expiry) + " (2 days 3 hours)", text(screen, R.id.textDealExpiry));
        ImageView image = screen.findViewById(R.id.imgDeal);
        // Picasso hands its loads over in batches on delayed messages: let the clock run.
        waitFor("the deal's image from the server", () -> {
            // Each poll advances the main looper's clock by 100 ms so delayed messages get run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
    }
}
