/*
 * Drives CreditsHolderActivity under Robolectric against the test server started before each test,
 * covering the credits list, the details fragment, the redeem fragment and the local credits
 * table. Each test registers a user in preferences, then opens the page either through the
 * drawer's intent or by building the intent directly. Lists, fragments and spinners fill
 * asynchronously, so the helpers poll with waitFor until an expected count appears before anything
 * is asserted. Balances are read back three ways: from the screen, from the server's "credits"
 * state filtered by phone, and from _CreditsDB. The activity field is assigned by openCredits, or
 * by a test itself, before listed, fragmentView or openRedeem read it.
 */
package com.et.fundoospace.activity;

import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.databases._CreditsDB;
import com.et.fundoospace.http.vo.Credit;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Reward points, as the drawer's REWARD_POINTS page opens them: the credits list, a credit's
 * details and history, redeeming points into another provider. Each test is its own seeded user
 * (stubs/server/data/credits.json), so the server's state does not leak between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditsHolderActivityTest {

    /**
     * Provider ids, used as keys in the server's credit records and in the local database, so
     * serverBalances and localCredits maps are looked up with these.
     */
    private static final long SPICE_GARDEN = 7001;
    private static final long FRESH_MART = 7002;
    private static final long CITY_CABS = 7003;

    /**
     * Assigned when a test opens the page; listed, fragmentView and openRedeem all read it, so
     * they only work after it is set.
     */
    private CreditsHolderActivity activity;

    @Before
    public void setUp() {
        // Runs before every test, so each starts with the server up and the local database reset;
        // otherwise localCredits could see rows left by an earlier test.
        TestHelper.startServer();
        TestHelper.resetDatabase();
    }

    /** Stores the user as registration does, so the app's userVO names whose points these are. */
    private static UserVO register(String phone, long coreId) {
        UserVO user = new UserVO();
        user.setPhoneNo(phone);
        user.setCoreId(coreId);
        // The IMEI is built from the core id, e.g. 15001 gives "3500000015001", so each registered
        // user gets a distinct one.
        user.setImei("35000000" + coreId);
        user.setActivationCode("1234");
        // Saving to preferences is what makes the app act for this user; the returned object is
        // reused where a test calls the web service directly.
        ETPreferenceManager.saveUserVO(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Opens the page from the drawer and waits for the credits. */
    private ListView openCredits(int expected) {
        // The drawer's page is expected to start CreditsHolderActivity; the same intent is then
        // used to build the activity, so any extras the drawer adds reach it.
        Intent intent = shadowOf(TestHelper.openPage(Page.REWARD_POINTS)).getNextStartedActivity();
        assertEquals(CreditsHolderActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, which starts the credits
        // fetch; the list fills later.
        activity = Robolectric.buildActivity(CreditsHolderActivity.class, intent).setup().get();
        return listed(expected);
    }

    private ListView listed(final int expected) {
        final ListView list = (ListView) activity.findViewById(R.id.listViewCredits);
        // Both counts must match: the adapter count shows the data arrived, and the child count
        // shows the rows are laid out, which rows and row need because they read getChildAt.
        waitFor("the credits", () -> list != null && list.getAdapter().getCount() == expected
                && list.getChildCount() == expected);
        return list;
    }

    /** name -> points shown, for the rows on screen. */
    private static Map<String, String> rows(ListView list) {
        // Keyed by the name text, so it only covers rows laid out on screen, and two rows with the
        // same name would keep only the later one's points.
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.put(text(row, R.id.creditNameTv), text(row, R.id.creditPointsTv));
        }
        return shown;
    }

    /**
     * Linear search over laid-out rows by name; throwing AssertionError fails the test with the
     * missing name instead of returning null.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.creditNameTv))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private View fragmentView(String tag) {
        // findFragmentByTag returns null for a tag not yet added, so callers wait for the tag
        // before calling this.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The user's balances on the server: providerId -> points. */
    private static Map<Long, Long> serverBalances(String phone) {
        Map<Long, Long> balances = new HashMap<>();
        // Keeps only records whose phoneNo matches, keyed by providerId; a provider with no record
        // for this phone is absent, so get returns null for it.
        for (JsonElement e : state("credits")) {
            JsonObject o = e.getAsJsonObject();
            if (phone.equals(o.get("phoneNo").getAsString())) {
                balances.put(o.get("providerId").getAsLong(), o.get("points").getAsLong());
            }
        }
        return balances;
    }

    private static Map<Long, Long> localCredits() {
        Map<Long, Long> kept = new HashMap<>();
        // getCredits may return null, which the loop guard turns into an empty map; entries are
        // keyed by getCreditUserId, the field credit() fills with the provider id.
        Credit[] credits = new _CreditsDB(RuntimeEnvironment.getApplication()).getCredits();
        for (int i = 0; credits != null && i < credits.length; i++) {
            kept.put(credits[i].getCreditUserId(), credits[i].getCreditPoints());
        }
        return kept;
    }

    /**
     * Waits for the list to hold the given number of credits, taps the provider's redeem button,
     * then waits first for the redeem fragment and then for the spinner to hold the given number
     * of providers, which arrive separately.
     */
    private View openRedeem(String provider, int credits, int providers) {
        row(openCredits(credits), provider).findViewById(R.id.redeemBtn).performClick();
        waitFor("the redeem screen", () -> activity.getSupportFragmentManager().findFragmentByTag("credit_redeem_fragment") != null);
        final View redeem = fragmentView("credit_redeem_fragment");
        final Spinner spinner = (Spinner) redeem.findViewById(R.id.providersSpinner);
        waitFor("the providers", () -> spinner.getAdapter().getCount() == providers);
        return redeem;
    }

    /**
     * Matches on each item's toString, so spinner items must render as the provider name; throws
     * if no entry matches.
     */
    private static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (name.equals(spinner.getAdapter().getItem(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no provider " + name);
    }

    @Test
    public void listsEachProviderWithMyPoints() {
        // Core id 15001 is the user whose seeded data gives two credits.
        register("919000015001", 15001);
        ListView list = openCredits(2);

        assertEquals("Reward Points", activity.getTitle().toString());
        Map<String, String> shown = rows(list);
        assertEquals("500", shown.get("Spice Garden Restaurant"));
        assertEquals("120", shown.get("Dr. Rao's Dental Clinic"));
        // Redeem is offered only where the provider allows redemption.
        assertEquals(View.VISIBLE, row(list, "Spice Garden Restaurant").findViewById(R.id.redeemBtn).getVisibility());
        // The second provider's row hides the button entirely (GONE, not INVISIBLE).
        assertEquals(View.GONE, row(list, "Dr. Rao's Dental Clinic").findViewById(R.id.redeemBtn).getVisibility());
    }

    @Test
    public void userWithoutCreditsIsToldNoRecords() {
        // Opened by intent without the drawer, for a user with no credits.
        register("919000015004", 15004);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditsHolderActivity.class);
        activity = Robolectric.buildActivity(CreditsHolderActivity.class, intent).setup().get();

        // An empty result is reported only by toast, so the wait polls the latest toast text.
        waitFor("the no-records toast", () -> "No records found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewCredits)).getAdapter().getCount());
    }

    @Test
    public void creditDetailsShowProviderAndHistoryNewestFirst() {
        register("919000015001", 15001);
        // Tapping the row itself, not its redeem button, opens the details fragment.
        row(openCredits(2), "Spice Garden Restaurant").performClick();

        waitFor("the details screen", () -> activity.getSupportFragmentManager().findFragmentByTag("credit_details_fragment") != null);
        final View details = fragmentView("credit_details_fragment");
        final LinearLayout history = (LinearLayout) details.findViewById(R.id.linLayTransaction);
        // History rows are added to a LinearLayout after the fragment appears, so the test waits
        // for both before reading them.
        waitFor("the history", () -> history.getChildCount() == 2);

        assertEquals("Reward Points History", activity.getTitle().toString());
        assertEquals("Spice Garden Restaurant", text(details, R.id.creditProviderTv));
        assertEquals("500", text(details, R.id.creditPointsTv));
        assertEquals("44 Brigade Road, Bengaluru", text(details, R.id.addressTv));
        assertEquals("http://spicegarden.example", text(details, R.id.organizationUrlTv));
        assertEquals("rewards@spicegarden.example", text(details, R.id.emailTv));
        assertEquals("9845054321", text(details, R.id.mobileNumberTv));
        assertEquals(View.VISIBLE, details.findViewById(R.id.addressTvInfo).getVisibility());

        // Child 0 is the newer entry; the expected time is formatted with
        // Util.getShortReadableTime so it matches the screen's own formatting.
        View newest = history.getChildAt(0);
        assertEquals("Order 1288, Spice Garden Restaurant", text(newest, R.id.creditProviderTv));
        assertEquals("200", text(newest, R.id.creditPointsTv));
        assertEquals(Util.getShortReadableTime(1706772600000L), text(newest, R.id.timeTv));
        assertEquals("Order 1201, Spice Garden Restaurant", text(history.getChildAt(1), R.id.creditProviderTv));
        assertEquals("300", text(history.getChildAt(1), R.id.creditPointsTv));
    }

    @Test
    public void redeemMovesPointsAtTheProvidersRate() {
        String phone = "919000015002";
        register(phone, 15002);
        // Two credits in the list and two providers offered as redeem targets.
        View redeem = openRedeem("Spice Garden Restaurant", 2, 2);
        TextView total = (TextView) redeem.findViewById(R.id.totalCreditsTv);
        EditText input = (EditText) redeem.findViewById(R.id.creditsInputEt);
        assertEquals("Credits: 500", total.getText().toString());

        select((Spinner) redeem.findViewById(R.id.providersSpinner), "Fresh Mart");
        input.setText("100");
        redeem.findViewById(R.id.RedeemBtn).performClick();
        // The redeem click only shows a confirmation; nothing is sent until its positive button is
        // pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Redeem 100 points into Fresh Mart?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user types again before the answer arrives: the confirmed 100 is what was redeemed.
        input.setText("30");

        // 500 held minus the 100 redeemed leaves 400 once the server answers.
        waitFor("the new balance", () -> "Credits: 400".equals(total.getText().toString()));
        assertEquals("Redeemed successfully.", ShadowToast.getTextOfLatestToast());
        // 100 points worth 1.00 each become 200 Fresh Mart points worth 0.50 each.
        Map<Long, Long> server = serverBalances(phone);
        assertEquals(Long.valueOf(400), server.get(SPICE_GARDEN));
        // 100 points becoming 200 while the balance reads 280 means this user already held 80
        // Fresh Mart points.
        assertEquals(Long.valueOf(280), server.get(FRESH_MART));
        // The redeem screen re-reads the credits into the local database.
        waitFor("the local credits", () -> Long.valueOf(280).equals(localCredits().get(FRESH_MART)));
        assertEquals(Long.valueOf(400), localCredits().get(SPICE_GARDEN));

        // Back leaves the redeem screen; the list must then show both providers with the new
        // balances.
        activity.onBackPressed();
        Map<String, String> shown = rows(listed(2));
        assertEquals("400", shown.get("Spice Garden Restaurant"));
        assertEquals("280", shown.get("Fresh Mart"));
    }

    @Test
    public void redeemRefusesMorePointsThanHeld() {
        String phone = "919000015003";
        // The user object is kept for the direct web service call that plays the other device.
        final UserVO user = register(phone, 15003);
        // This user has one credit, 300 points, and two providers to redeem into.
        View redeem = openRedeem("Spice Garden Restaurant", 1, 2);
        EditText input = (EditText) redeem.findViewById(R.id.creditsInputEt);
        View button = redeem.findViewById(R.id.RedeemBtn);
        select((Spinner) redeem.findViewById(R.id.providersSpinner), "Fresh Mart");

        // Checked on the phone first: nothing, 0, or more than the 300 shown.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        // An empty field and "0" both give the same at-least-1 message.
        input.setText("");
        button.performClick();
        assertEquals("Please enter valid credits to redeem (at least 1).", ShadowToast.getTextOfLatestToast());
        input.setText("0");
        button.performClick();
        assertEquals("Please enter valid credits to redeem (at least 1).", ShadowToast.getTextOfLatestToast());
        // One above the 300 shown gives the exceeds message instead.
        input.setText("301");
        button.performClick();
        assertEquals("Please verify: the entered credits exceed the available credits.", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());

        // Meanwhile 250 of the 300 are spent from another device, so the server holds 50.
        call("the other spend", l -> WebServiceHandler.redeemPoints(RuntimeEnvironment.getApplication(), user, 250,
                SPICE_GARDEN, CITY_CABS, l));

        // The screen still shows 300, so 100 passes the phone's check and reaches the server,
        // which now holds only 50.
        input.setText("100");
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> "Insufficient credit points. Redemption failed.".equals(ShadowToast.getTextOfLatestToast()));

        // 300 minus 250 spent elsewhere leaves 50; the refused 100 creates no Fresh Mart record
        // and the displayed total stays at 300.
        Map<Long, Long> server = serverBalances(phone);
        assertEquals(Long.valueOf(50), server.get(SPICE_GARDEN));
        assertNull(server.get(FRESH_MART));
        assertEquals("Credits: 300", ((TextView) redeem.findViewById(R.id.totalCreditsTv)).getText().toString());
    }

    @Test
    public void redeemRefusesAnAmountTooLargeToRead() {
        register("919000015001", 15001);
        View redeem = openRedeem("Spice Garden Restaurant", 2, 2);
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647); the screen answers with the
        // at-least-1 message, not the exceeds message, and shows no confirmation.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        ((EditText) redeem.findViewById(R.id.creditsInputEt)).setText("99999999999");
        redeem.findViewById(R.id.RedeemBtn).performClick();
        assertEquals("Please enter valid credits to redeem (at least 1).", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("Credits: 500", ((TextView) redeem.findViewById(R.id.totalCreditsTv)).getText().toString());
    }

    @Test
    public void batchUpdateKeepsEachCreditInItsOwnRow() {
        // Inserts two credits and then updates both in one batch; two rows with the new points
        // show each update hit only its own provider's row.
        _CreditsDB db = new _CreditsDB(RuntimeEnvironment.getApplication());
        db.insertCredits(new Credit[] { credit(SPICE_GARDEN, "Spice Garden Restaurant", 500), credit(FRESH_MART, "Fresh Mart", 80) });
        db.updateCredits(new Credit[] { credit(SPICE_GARDEN, "Spice Garden Restaurant", 400), credit(FRESH_MART, "Fresh Mart", 280) });

        Map<Long, Long> kept = localCredits();
        assertEquals(2, kept.size());
        assertEquals(Long.valueOf(400), kept.get(SPICE_GARDEN));
        assertEquals(Long.valueOf(280), kept.get(FRESH_MART));
    }

    /**
     * Sets only provider id, name and points; other Credit fields keep their defaults.
     */
    private static Credit credit(long providerId, String name, long points) {
        Credit credit = new Credit();
        credit.setCreditUserId(providerId);
        credit.setName(name);
        credit.setCreditPoints(points);
        return credit;
    }
}
