/*
 * Opens DealsDetailsActivity for one deal, shares it through the menu's dialog with a contact
 * picked by a typed prefix, and then reads back the event the server recorded. setUp resets the
 * server, database, messaging and storage and saves the sender and country in preferences, all
 * before any screen is built. The share dialog is looked for only once the contacts' progress
 * dialog is gone. The server is read only after waiting, because the toast appears before the
 * event is sent.
 */
package com.et.fundoospace;

import static com.et.fundoospace.TestHelper.sentOnServer;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.et.fundoospace.activity.DealsDetailsActivity;
import com.et.fundoospace.components.CustomMultiAutoCompleteTextView;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing an item with a contact from a screen's share dialog (BaseActivity): the item goes to the
 * server as a message, as a written one does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareItemTest {

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        TestHelper.resetMessaging();
        TestHelper.storage();
        // One device contact, offered by the recipient field when "Ash" is typed; its number is
        // the one checked at the end.
        TestHelper.contacts("Asha Rao", "+91 9845000002");
        // the sender, validated on this phone (users.json)
        TestHelper.phone("356938035643812");
        UserVO user = new UserVO();
        user.setPhoneNo("919845000004");
        user.setImei("356938035643812");
        user.setCoreId(4);
        ETPreferenceManager.saveUserVO(RuntimeEnvironment.getApplication(), user);
        // The country's ISD code is +91, and the recipient's number at the end is compared with
        // any leading "+91" or "91" removed.
        ETPreferenceManager.saveUserCountry(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "{\"id\":1,\"name\":\"India\",\"isdCode\":\"+91\",\"countryCode\":\"IN\"}", Country.class));
    }

    /** The share dialog shown (the screens' AppCompat alert), once the contacts are loaded. */
    private static android.support.v7.app.AlertDialog shareDialog() {
        // ProgressDialog is a platform AlertDialog, not the support one, so the scan below passes
        // it over; the wait ends when the latest dialog is something else or has closed.
        waitFor("the contacts", () -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        // Returns the first showing support AlertDialog among every dialog shown so far, so
        // dialogs that have closed are passed over.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()) {
                return (android.support.v7.app.AlertDialog) dialog;
            }
        }
        throw new AssertionError("no share dialog");
    }

    @Test
    public void aDealSharedWithAContactReachesTheServer() {
        // expiryDate is now plus 240 hours in milliseconds (240 × 3,600,000 = 864,000,000), so the
        // deal is still valid; its image comes from the host in the fs.host system property.
        Deal deal = new Gson().fromJson("{\"id\": 6001, \"name\": \"20% off South Indian meals\", \"description\":"
                + " \"Spice Garden Restaurant: any meal for lunch or dinner.\", \"filePath\": \"http://"
                + System.getProperty("fs.host") + "/img/d6001.png\", \"expiryDate\": "
                + (System.currentTimeMillis() + 240 * 3600000L) + "}", Deal.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealsDetailsActivity.class);
        intent.putExtra("DEAL_TO_DISPLAY", deal);
        DealsDetailsActivity screen = Robolectric.buildActivity(DealsDetailsActivity.class, intent).setup()
                .windowFocusChanged(true).get();

        shadowOf(screen).clickMenuItem(R.id.menu_share_this_deal);
        android.support.v7.app.AlertDialog dialog = shareDialog();
        assertEquals("Share this Deal", ((TextView) dialog.findViewById(R.id.shareTitleTextView)).getText().toString());
        TestHelper.pickContact((CustomMultiAutoCompleteTextView) dialog.findViewById(R.id.recipientEt), "Ash");
        ((EditText) dialog.findViewById(R.id.messageEt)).setText("Lunch there on Friday?");
        // The positive button sends, so the test next expects the dialog closed and a toast before
        // anything reaches the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(!dialog.isShowing());
        assertEquals("Event will be sent. Check Sent for status of the event.", ShadowToast.getTextOfLatestToast());
        // The toast only says the event will be sent, so the test waits for the server's copy,
        // found by its text, which ends with the deal name.
        waitFor("the shared deal on the server", () -> sentOnServer("Hey! Check out this Deal: 20% off South Indian meals") != null);
        JsonObject event = sentOnServer("Hey! Check out this Deal: 20% off South Indian meals").getAsJsonObject("event");
        assertEquals(2, event.get("isChatEvent").getAsInt());
        // The deal id travels as the event's alternateSubject and the typed message as eventDesc;
        // the text the event is found by is built from the deal name.
        assertEquals("6001", event.get("alternateSubject").getAsString());
        assertEquals("Lunch there on Friday?", event.get("eventDesc").getAsString());
        JsonObject to = event.getAsJsonArray("receipientList").get(0).getAsJsonObject();
        assertNotNull(to);
        // The stored number may carry the country code with or without "+": "+919845000002" and
        // "919845000002" both become "9845000002".
        assertEquals("9845000002", to.get("number").getAsString().replaceAll("^\\+?91", ""));
    }
}
