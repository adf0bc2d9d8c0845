/*
 * Robolectric tests that open two drawer pages through the test helper and check what each one
 * starts. ABOUT_US must show a two-row dialog whose rows each launch an ACTION_VIEW intent for a
 * page, and SHARE_APP must start a chooser wrapping a plain-text ACTION_SEND. Started intents are
 * read from the MainActivity that openPage returns.
 */
package com.et.fundoospace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.listeners.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drawer's ABOUT_US (a choice of the terms and the privacy policy, opened in the browser) and
 * SHARE_APP (the app's download link shared through the apps the user picks).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndShareAppTest {

    @Before
    public void setUp() {
        // Runs before each test, so every page opens against a running server with a signed-in
        // user.
        TestHelper.startServer();
        TestHelper.signIn("9845000005", "imei-about", 0);
    }

    @Test
    public void aboutUsOpensTheTermsOrThePrivacyPolicy() {
        MainActivity main = TestHelper.openPage(Page.ABOUT_US);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Us", ((TextView) about.findViewById(R.id.alertTitle)).getText().toString());
        ListView choices = about.getListView();
        assertEquals(2, choices.getCount());
        assertEquals("Terms and conditions", choices.getItemAtPosition(0));
        assertEquals("Privacy policy", choices.getItemAtPosition(1));
        // Clicks row 0, the terms entry; the looper idle then runs any work the click posted
        // before the started intent is read.
        choices.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://info.platform.example/terms.html", terms.getDataString());

        // Opens the page again to get a new dialog and activity, then clicks row 1, the privacy
        // policy entry.
        main = TestHelper.openPage(Page.ABOUT_US);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://info.platform.example/privacy_policy.html", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareAppSharesTheDownloadLink() {
        MainActivity main = TestHelper.openPage(Page.SHARE_APP);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share App", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual share intent in EXTRA_INTENT, and its text must hold the
        // download link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("FS User wants you to install this app. Download it now from http://downloads.example/get/d",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
