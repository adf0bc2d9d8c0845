/*
 * Drives the menu card's order flow end to end in Robolectric against a local test server: the
 * order details screen, the summary, voucher checks, cash on delivery and the EBS and Instamojo
 * card payments. Each test fills Util.finalOrder with copies of the promotion's menu items, then
 * uses the private helpers to act as a user would. The helpers build each next screen from the
 * intent the previous one started. Server calls run off the main thread, so steps are followed by
 * waitFor polls or looper idling. Results are checked on screen, in toasts and in the server's
 * stored orders, which order() finds by a per-test random comment.
 */
package com.et.fundoospace;

import static android.os.Looper.getMainLooper;
import static com.et.fundoospace.TestHelper.byId;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.stubGet;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.et.fundoospace.activity.InstamojoPaymentActivity;
import com.et.fundoospace.activity.OrderDetailsActivity;
import com.et.fundoospace.activity.OrderSummaryActivity;
import com.et.fundoospace.activity.SamplePaymentActivity;
import com.et.fundoospace.components.HorizontalListView;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.util.CardConsts;
import com.et.fundoospace.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Placing an order from a menu card: OrderDetailsActivity started as MenuCardActivity starts it
 * (cart in Util.finalOrder), then the summary, a voucher, cash on delivery or a card payment.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    /**
     * Id of the promotion that setUp loads with byId; its menu items, taxes and payment and
     * delivery options feed every cart and intent built here.
     */
    private static final long MENU_CARD = 7001;

    /**
     * Turns the promotion JSON into an Adv and the tax items back into the JSON string extra that
     * placeOrderIntent sends.
     */
    private final Gson gson = new Gson();
    /**
     * The promotion as the server returns it; addToCart takes items from it and placeOrderIntent
     * reads its merchant fields.
     */
    private Adv promo;
    /** Typed into the order's comments; finds this test's order among the server's orders. */
    private String comment;
    /**
     * Set by openSummary so that a test can hand the summary's result back to the screen that
     * started it.
     */
    private OrderDetailsActivity details;
    /**
     * The intent the details screen used to start the summary; receiveResult needs it to deliver
     * the summary's result to details.
     */
    private Intent summaryIntent;

    /**
     * Runs before each test so that server data, static screen state and the cart all start from
     * the same values.
     */
    @Before
    public void setUp() {
        // The server must be up before resetDatabase and byId, which both talk to it.
        TestHelper.startServer();
        TestHelper.resetDatabase();
        // These static fields are read and written by the activities; nulling them and zeroing the
        // types makes each test start from the same values.
        OrderDetailsActivity.merchantInfo = null;
        OrderDetailsActivity.widShopCartResponse = null;
        OrderDetailsActivity.selectedGateway = null;
        OrderDetailsActivity.pType = 0;
        OrderDetailsActivity.dType = 0;
        // Cleared together with the reference number so that the payment screens do not treat a
        // status as already posted.
        CardConsts.isPayementStatusPosted = false;
        SamplePaymentActivity.REFERENCE_NO = null;
        // A new UUID per test keeps order() from matching an order placed by another test.
        comment = "order " + UUID.randomUUID();
        // What PromoHandler leaves for the menu card: the promotion's stock flag, no temp order.
        promo = gson.fromJson(byId("promotions", MENU_CARD), Adv.class);
        // Keeps Util's stock flag in step with the loaded promotion, as the comment above says the
        // menu card leaves it.
        Util.isStockMgmt = promo.isStockMgmt();
        Util.tempOrderId = -1;
        // A fresh list each time, because addToCart appends and the tests read cart items back by
        // index.
        Util.finalOrder = new ArrayList<WidShopCartItem>();
    }

    /**
     * Cash on delivery needs no gateway, so Next on the summary places the order directly.
     */
    @Test
    public void cashOnDeliveryOrderIsPlaced() {
        addToCart("Masala Dosa", 2);
        addToCart("Filter Coffee", 1);
        OrderSummaryActivity summary = openSummary("Cash On Delivery", null);

        ListView items = summary.findViewById(R.id.orderListView);
        // Two cart lines, in the order they were added; row 0 is the first one added.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Masala Dosa", ((WidShopCartItem) items.getAdapter().getItem(0)).getItemName());
        // The numbers are consistent: 190.00 amount, plus 5% GST of 9.50, plus 40.00 extra charges
        // gives 239.50.
        assertEquals(Arrays.asList("Amount: Rs 190.00", "GST (5%): + Rs 9.50", "Extra Charges: + Rs 40.00",
                "Total Amount: Rs 239.50"), charges(summary));

        summary.findViewById(R.id.next).performClick();
        // Placing the order is asynchronous; the summary finishes only once the server has
        // answered.
        waitFor("the order to be placed", summary::isFinishing);
        assertEquals(text(R.string.your_booking_request_is_registered_), ShadowToast.getTextOfLatestToast());
        // The summary ends with result code 3 and a "close" extra; passing both back to details
        // makes it finish with the same code as well.
        assertEquals(3, shadowOf(summary).getResultCode());
        Intent closeAll = shadowOf(summary).getResultIntent();
        assertTrue(closeAll.getBooleanExtra("close", false));
        // Robolectric does not deliver results between separately built activities, so the
        // summary's result is handed to details by hand, using the intent it started the summary
        // with.
        shadowOf(details).receiveResult(summaryIntent, 3, closeAll);
        assertTrue(details.isFinishing());
        assertEquals(3, shadowOf(details).getResultCode());

        // Reads the stored order through order(), which matches on this test's comment.
        JsonObject order = order();
        assertEquals("PLACED", order.get("status").getAsString());
        assertEquals(2, order.get("paymentOption").getAsInt());
        assertEquals(5002, order.get("merchantId").getAsLong());
        assertEquals(239.5, order.get("grandTotal").getAsDouble(), 0.001);
        assertEquals(2, order.getAsJsonArray("items").size());
        JsonObject delivery = order.getAsJsonObject("deliveryDetails");
        assertEquals("Asha Rao", delivery.get("customerName").getAsString());
        // The stored address joins the fields typed in addAddress: street, city, state, then "PIN
        // : " and the pin code.
        assertEquals("12 Church Street, Bengaluru, Karnataka, PIN : 560001", delivery.get("customerAddress").getAsString());
    }

    /**
     * Without a selected address, Confirm stops on the screen itself: no next screen is started
     * and nothing is held on the server.
     */
    @Test
    public void confirmWithoutAddressSendsNothing() {
        addToCart("Masala Dosa", 2);
        // Records the held-order count first, so the final check shows that Confirm added no temp
        // order.
        int held = count("temp_orders");
        OrderDetailsActivity screen = openOrderDetails();
        pickTomorrowNoon(screen);
        choose(screen, R.id.payment_cat, "Cash On Delivery");

        screen.findViewById(R.id.confirmOrderButton).performClick();
        // The toast is posted on the main looper, so the looper is idled before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Please select Delivery Address.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(held, count("temp_orders"));
    }

    /**
     * A Mysuru address is selected in place of Bengaluru; the server's delivery check refuses it,
     * and the summary never opens.
     */
    @Test
    public void addressOutOfDeliveryRangeIsRefused() {
        addToCart("Masala Dosa", 2);
        OrderDetailsActivity screen = openOrderDetails();
        addAddress(screen, "Mysuru");
        selectAddress(screen, 0);
        pickTomorrowNoon(screen);
        choose(screen, R.id.payment_cat, "Cash On Delivery");

        screen.findViewById(R.id.confirmOrderButton).performClick();
        // The refusal comes as a support-library AlertDialog after a server round trip, so the
        // test polls the latest dialog until one of that type appears.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sorry! Delivery is not available on selected date & time at your location.", message.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The client's stock quantity is set high while the server has none, so only the server-side
     * check at Next can catch it.
     */
    @Test
    public void itemOutOfStockStopsTheOrder() {
        addToCart("Masala Dosa", 2);
        // The menu card showed the lassi in stock; the server's stock has run out since.
        addToCart("Mango Lassi", 1).setStockQuantity(20);
        OrderSummaryActivity summary = openSummary("Cash On Delivery", null);
        int orders = count("orders");

        summary.findViewById(R.id.next).performClick();
        // The waitFor ends once the out-of-stock toast shows, which follows the server's stock
        // answer.
        waitFor("the stock check", () -> text(R.string.items_out_of_stock).equals(ShadowToast.getTextOfLatestToast()));
        // The check writes the server's quantity, 0, back into the lassi's cart item at index 1.
        assertEquals(0, Util.finalOrder.get(1).getStockQuantity());
        assertFalse(summary.isFinishing());
        // Comparing with the count taken before Next shows that no order was created.
        assertEquals(orders, count("orders"));
    }

    /**
     * A valid code lowers the total by the voucher amount: 239.50 minus 50.00 gives 189.50.
     */
    @Test
    public void validVoucherLowersTheTotal() {
        addToCart("Masala Dosa", 2);
        addToCart("Filter Coffee", 1);
        OrderSummaryActivity summary = openSummary("Cash On Delivery", null);

        Dialog voucher = applyVoucher(summary, "WELCOME50");
        // The dialog closes only after the server has accepted the code.
        waitFor("the voucher", () -> !voucher.isShowing());
        List<String> charges = charges(summary);
        // The voucher row comes just before the total, so both are read from the end of the list.
        assertEquals("Voucher Amount: - Rs 50.00", charges.get(charges.size() - 2));
        assertEquals("Total Amount: Rs 189.50", charges.get(charges.size() - 1));
    }

    /**
     * Each refused code shows its message in the same dialog; the dialog stays open and the total
     * stays 239.50.
     */
    @Test
    public void voucherErrorsKeepTheTotal() {
        addToCart("Masala Dosa", 2);
        addToCart("Filter Coffee", 1);
        OrderSummaryActivity summary = openSummary("Cash On Delivery", null);

        String[][] refusals = {
                {"DIWALI20", "* Voucher code is expired."},
                {"FIRST100", "* Voucher code is already used."},
                {"FEAST15", "* Invalid amount for this voucher."},
                {"NOSUCHCODE", "* Invalid voucher code."}};
        // Only the first code opens the dialog through applyVoucher; the loop types each later
        // code into that same dialog.
        Dialog voucher = applyVoucher(summary, refusals[0][0]);
        for (String[] refusal : refusals) {
            if (refusal != refusals[0]) {
                enter(voucher, R.id.edtVoucherCode, refusal[0]);
                voucher.findViewById(R.id.btnApply).performClick();
            }
            TextView error = voucher.findViewById(R.id.txtErrorText);
            // While a request runs the error text reads "Please Wait...", so the poll waits for it
            // to change before comparing.
            waitFor("the answer to " + refusal[0], () -> !"Please Wait...".equals(error.getText().toString()));
            assertEquals(refusal[1], error.getText().toString());
            assertTrue(voucher.isShowing());
        }
        List<String> charges = charges(summary);
        assertEquals("Total Amount: Rs 239.50", charges.get(charges.size() - 1));
    }

    /**
     * Pay Now and the return from the gateway page, with no payment made on the gateway, leave the
     * order unpaid and post no payment answer.
     */
    @Test
    public void instamojoPaymentStaysUnpaid() throws Exception {
        addToCart("Masala Dosa", 2);
        addToCart("Filter Coffee", 1);
        OrderSummaryActivity summary = openSummary("Credit Card", "Instamojo");
        // openPayment returns only after the order has been created on the server as
        // AWAITING_PAYMENT.
        InstamojoPaymentActivity pay = openPayment(summary, InstamojoPaymentActivity.class);

        String paymentPage = payNow(pay);
        returnFromPaymentPage(pay, paymentPage);
        // The status check runs 5 s after the return, which returnFromPaymentPage lets pass on the
        // looper.
        waitFor("the payment status", () -> "Payment Transaction has been failed, please try again later."
                .equals(ShadowToast.getTextOfLatestToast()));
        // A failed status shows only the toast; the stamp panel stays hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.linLayCardPaymentResult).getVisibility());
        JsonObject order = order();
        assertFalse(order.get("paid").getAsBoolean());
        assertEquals("AWAITING_PAYMENT", order.get("status").getAsString());
        assertEquals(0, order.getAsJsonArray("paymentAnswers").size());
    }

    /**
     * The EBS SDK reports a cancel, the answer is posted to the server, and Done closes both
     * payment screens with code 3, which the summary passes on.
     */
    @Test
    public void ebsPaymentCancelledIsPostedAndDoneClosesTheScreens() {
        addToCart("Masala Dosa", 2);
        addToCart("Filter Coffee", 1);
        OrderSummaryActivity summary = openSummary("Credit Card", "EBS");
        SamplePaymentActivity pay = openPayment(summary, SamplePaymentActivity.class);

        pay.findViewById(R.id.buttonPayNow).performClick();
        // The SDK returns by starting the host screen anew, with its answer only.
        Intent fromGateway = shadowOf(pay).getNextStartedActivity();
        assertEquals(SamplePaymentActivity.class.getName(), fromGateway.getComponent().getClassName());
        // setup() runs the new screen's lifecycle, and that is what reads the gateway's answer
        // from its intent.
        SamplePaymentActivity result = Robolectric.buildActivity(SamplePaymentActivity.class, fromGateway).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.linLayCardPaymentResult).getVisibility());
        assertStamp(result, R.drawable.failed_stamp);
        waitFor("the status post", () -> text(R.string.your_booking_request_is_registered_).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = order();
        assertFalse(order.get("paid").getAsBoolean());
        // Exactly one answer is stored; its paymentResponse is a JSON string that is parsed again
        // to read the message.
        assertEquals(1, order.getAsJsonArray("paymentAnswers").size());
        JsonObject answer = JsonParser.parseString(order.getAsJsonArray("paymentAnswers").get(0).getAsJsonObject()
                .get("paymentResponse").getAsString()).getAsJsonObject();
        assertEquals("Transaction cancelled", answer.get("responseMessage").getAsString());

        // Done on the result screen must also finish the first payment screen; the test waits for
        // both to finish.
        result.findViewById(R.id.buttonDone).performClick();
        waitFor("both payment screens to close", () -> result.isFinishing() && pay.isFinishing());
        assertEquals(3, shadowOf(result).getResultCode());
        assertEquals(3, shadowOf(pay).getResultCode());
        // As with the summary above, the pay screen's result is handed to the summary by hand,
        // which then finishes with code 3.
        shadowOf(summary).receiveResult(pay.getIntent(), 3, shadowOf(pay).getResultIntent());
        assertTrue(summary.isFinishing());
        assertEquals(3, shadowOf(summary).getResultCode());
    }

    /**
     * The gateway marks the payment paid, but the first status post fails; the failed stamp shows,
     * and OK posts again and succeeds.
     */
    @Test
    public void instamojoPaymentWhoseStatusPostFailsShowsFailedStamp() throws Exception {
        addToCart("Masala Dosa", 2);
        addToCart("Filter Coffee", 1);
        OrderSummaryActivity summary = openSummary("Credit Card", "Instamojo");
        InstamojoPaymentActivity pay = openPayment(summary, InstamojoPaymentActivity.class);
        String paymentPage = payNow(pay);
        // Only a test makes the stand-in gateway take a payment.
        assertNotNull(stubGet("/stub/pay/paid?request=" + paymentPage.replaceAll(".*/checkout/([^/]+)/.*", "$1")));

        // The JVM-wide default selector is saved so that it can be put back whatever happens.
        ProxySelector network = ProxySelector.getDefault();
        // From here on, only requests whose path ends in PostPaymentResponse fail; the gateway and
        // the status check still reach the server.
        ProxySelector.setDefault(unreachable("PostPaymentResponse", network));
        try {
            returnFromPaymentPage(pay, paymentPage);
            waitFor("the status post", () -> text(R.string.press_ok_to_post_status).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ProxySelector.setDefault(network);
        }
        assertEquals(View.VISIBLE, pay.findViewById(R.id.linLayCardPaymentResult).getVisibility());
        assertStamp(pay, R.drawable.failed_stamp);
        // The failed post leaves the order unpaid even though the gateway took the payment.
        assertFalse(order().get("paid").getAsBoolean());

        // OK posts the status again; this time it reaches the server.
        pay.findViewById(R.id.buttonDone).performClick();
        waitFor("the second post", () -> text(R.string.your_booking_request_is_registered_).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful post the stamp turns to success and the order becomes PAID; a second
        // Done then finishes the screen with code 3.
        assertStamp(pay, R.drawable.success_stamp);
        assertEquals("PAID", order().get("status").getAsString());
        pay.findViewById(R.id.buttonDone).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(3, shadowOf(pay).getResultCode());
    }

    /**
     * The screen is destroyed before its delayed status check; the payment must still be posted,
     * and no dialog may appear.
     */
    @Test
    public void instamojoPaymentIsPostedAfterTheUserLeavesThePaymentScreen() throws Exception {
        addToCart("Masala Dosa", 2);
        addToCart("Filter Coffee", 1);
        OrderSummaryActivity summary = openSummary("Credit Card", "Instamojo");
        summary.findViewById(R.id.next).performClick();
        waitFor("the payment screen", () -> shadowOf(summary).peekNextStartedActivityForResult() != null);
        // The controller is kept, not just the activity, so the screen can later be paused,
        // stopped and destroyed.
        ActivityController<InstamojoPaymentActivity> screen = Robolectric.buildActivity(InstamojoPaymentActivity.class,
                shadowOf(summary).getNextStartedActivityForResult().intent).setup();
        InstamojoPaymentActivity pay = screen.get();
        waitFor("the order's transaction id", () -> order() != null);
        String paymentPage = payNow(pay);
        assertNotNull(stubGet("/stub/pay/paid?request=" + paymentPage.replaceAll(".*/checkout/([^/]+)/.*", "$1")));
        // Redirects are not followed, so the 302's Location, the app's return URL, can be passed
        // to onPageFinished.
        HttpURLConnection page = (HttpURLConnection) new URL(paymentPage).openConnection();
        page.setInstanceFollowRedirects(false);
        WebView view = pay.findViewById(R.id.instaWebView);
        shadowOf(view).getWebViewClient().onPageFinished(view, page.getHeaderField("Location"));

        // Back from the payment screen before its status check.
        pay.findViewById(R.id.buttonBack).performClick();
        // Takes the screen through its teardown before the 5 s status check runs.
        screen.pause().stop().destroy();
        // Counting dialogs now lets the last check show that the late post opened none on the
        // destroyed screen.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Runs the delayed status check that the return scheduled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("the payment to be posted", () -> order().get("paid").getAsBoolean());
        assertEquals("PAID", order().get("status").getAsString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Under a German default locale, which writes decimals with a comma, the grand total must
     * still read "239.50" with a dot.
     */
    @Test
    public void ebsPaymentScreenShowsTheAmountWhereDecimalsTakeAComma() {
        addToCart("Masala Dosa", 2);
        addToCart("Filter Coffee", 1);
        OrderSummaryActivity summary = openSummary("Credit Card", "EBS");
        Locale locale = Locale.getDefault();
        // Locale.setDefault is JVM-wide, so the original is saved and restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            SamplePaymentActivity pay = openPayment(summary, SamplePaymentActivity.class);
            assertEquals("Rs 239.50/-", TestHelper.text(pay, R.id.textViewGrandTotal));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Cancelling the size dialog keeps the idli's first size and its price, even after a different
     * size was tapped.
     */
    @Test
    public void cancellingASizeChangeKeepsTheItemsSize() {
        addToCart("Masala Dosa", 2);
        // The menu card's cart dialog adds an item with units in its first size.
        addToCart("Idli", 1).setUnitPriceId(710401);
        OrderSummaryActivity summary = openSummary("Cash On Delivery", null);

        // Row 1 is the idli, the second item added.
        TestHelper.rowAt((ListView) summary.findViewById(R.id.orderListView), 1).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((RadioGroup) edit.findViewById(R.id.rdoGrpSize)).getChildAt(1).performClick();
        edit.findViewById(R.id.btnCancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(edit.isShowing());
        WidShopCartItem idli = Util.finalOrder.get(1);
        // The unit price id and the price are unchanged: 710401 and "40".
        assertEquals(710401, idli.getUnitPriceId());
        assertEquals("40", idli.getPrice());
    }

    // ---- the screens as a user goes through them

    /** A copy of the menu item with quantity, added to the cart as the menu card's cart dialog does. */
    private WidShopCartItem addToCart(String name, int quantity) {
        // Looks only in the promotion's first item group and takes the first item whose name
        // matches exactly.
        for (WidShopCartItem item : promo.getWidItems().get(0).getItems()) {
            if (item.getItemName().equals(name)) {
                // A new object is put in the cart, so setting its quantity, or what tests set
                // later, does not change the promotion's own item.
                WidShopCartItem copy = new WidShopCartItem(item);
                copy.setQuantity(quantity);
                Util.finalOrder.add(copy);
                return copy;
            }
        }
        // An unknown name fails the test at once, instead of leaving the cart short.
        throw new AssertionError("no menu item " + name);
    }

    /** The intent MenuCardActivity's "Place order" starts OrderDetailsActivity with. */
    private Intent placeOrderIntent() {
        // Extras come from the loaded promotion; tax items go as a JSON string, and promo.getId()
        // fills both adv_id and promo_id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("tax_data", gson.toJson(promo.getTaxItems()));
        intent.putExtra("adv_id", promo.getId());
        intent.putExtra("promo_id", promo.getId());
        intent.putExtra("adv_Name", promo.getMerchantName());
        intent.putExtra("adv_min_amount", promo.getMinimumAmount());
        intent.putExtra("adv_desc", promo.getMerchantAddress());
        intent.putExtra("adv_channel_id", promo.getChannelId());
        intent.putExtra("adv_paymentOptions", promo.getPaymentOptions());
        intent.putExtra("adv_deliveryOptions", promo.getDeliveryOptions());
        // The type extra is always 2 here.
        intent.putExtra("type", 2);
        return intent;
    }

    /**
     * Builds and sets up the details screen, then waits for its server call to finish.
     */
    private OrderDetailsActivity openOrderDetails() {
        OrderDetailsActivity screen = Robolectric.buildActivity(OrderDetailsActivity.class, placeOrderIntent()).setup().get();
        Spinner payment = screen.findViewById(R.id.payment_cat);
        // The payment spinner gets an adapter only after the merchant's details arrive, so
        // choose() cannot run before then.
        waitFor("the merchant's delivery details", () -> payment.getAdapter() != null);
        return screen;
    }

    /** The order details filled in for home delivery in Bengaluru tomorrow noon, then the summary it opens. */
    private OrderSummaryActivity openSummary(String payment, String gateway) {
        // Stored in the field, because cashOnDeliveryOrderIsPlaced later hands the summary's
        // result back to this screen.
        details = openOrderDetails();
        addAddress(details, "Bengaluru");
        selectAddress(details, 0);
        pickTomorrowNoon(details);
        choose(details, R.id.delivary_cat, "Home Delivery");
        choose(details, R.id.payment_cat, payment);
        // A null gateway skips the gateway spinner, as cash on delivery has none.
        if (gateway != null) {
            choose(details, R.id.spinnerGateway, gateway);
        }
        // Writing the random comment into the order is what lets order() find it later.
        enter(details, R.id.displayComments, comment);

        details.findViewById(R.id.confirmOrderButton).performClick();
        waitFor("the delivery check", () -> shadowOf(details).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(OrderSummaryActivity.class.getName(), next.intent.getComponent().getClassName());
        // The summary is started for result with request code 3.
        assertEquals(3, next.requestCode);
        summaryIntent = next.intent;
        // Robolectric does not launch started activities, so the summary is built from the
        // captured intent.
        return Robolectric.buildActivity(OrderSummaryActivity.class, summaryIntent).setup().get();
    }

    /**
     * Fills the add-address dialog with fixed details and the given city; the dialog must close on
     * Add, or the test fails.
     */
    private void addAddress(OrderDetailsActivity screen, String city) {
        screen.findViewById(R.id.imgAddAddress).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        enter(form, R.id.edtName, "Asha Rao");
        enter(form, R.id.edtMobile, "9845000001");
        enter(form, R.id.edtEmailId, "asha@example.com");
        enter(form, R.id.edtAddress, "12 Church Street");
        enter(form, R.id.edtCity, city);
        enter(form, R.id.edtState, "Karnataka");
        enter(form, R.id.edtPincode, "560001");
        form.findViewById(R.id.btnAdd).performClick();
        assertFalse(form.isShowing());
    }

    /**
     * Ticks the checkbox in the address row at the given position.
     */
    private void selectAddress(OrderDetailsActivity screen, int position) {
        HorizontalListView addresses = screen.findViewById(R.id.hlvAddresses);
        // Idling first lets the list lay out the newly added address, so getChildAt finds a row.
        shadowOf(getMainLooper()).idle();
        View row = addresses.getChildAt(position);
        row.findViewById(R.id.checkBoxIsSelected).performClick();
        // Runs whatever the tick posted before the next step reads the screen.
        shadowOf(getMainLooper()).idle();
    }

    /** Tomorrow on the date picker, 12:00 on the time picker. */
    private void pickTomorrowNoon(OrderDetailsActivity screen) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        screen.findViewById(R.id.pickDate).performClick();
        TestHelper.pickDate(screen, "DatePickerDialog", tomorrow);

        screen.findViewById(R.id.pickTime).performClick();
        // The time picker is shown as a fragment, so the looper is idled before looking it up by
        // its tag.
        shadowOf(getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("TimePickerDialog");
        RadialPickerLayout dial = time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker);
        // Setting the dial directly and then pressing OK passes 12:00 to the screen's listener.
        dial.setTime(new Timepoint(12, 0));
        time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Picks the first entry whose text equals label, then idles so the spinner's selection
     * listener runs; if none matches, the test fails.
     */
    private void choose(Activity screen, int spinnerId, String label) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("no choice " + label);
    }

    /**
     * Opens the voucher dialog, types the code and presses Apply, returning the dialog while the
     * server check is still running.
     */
    private Dialog applyVoucher(OrderSummaryActivity summary, String code) {
        summary.findViewById(R.id.txtApplyVoucher).performClick();
        Dialog voucher = ShadowDialog.getLatestDialog();
        enter(voucher, R.id.edtVoucherCode, code);
        voucher.findViewById(R.id.btnApply).performClick();
        return voucher;
    }

    /** Next on the summary, then the payment screen it starts, once that has its order id. */
    private <T extends Activity> T openPayment(OrderSummaryActivity summary, Class<T> screen) {
        summary.findViewById(R.id.next).performClick();
        waitFor("the payment screen", () -> shadowOf(summary).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(summary).getNextStartedActivityForResult().intent;
        // Fails if the summary started a different payment screen than the one the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T pay = Robolectric.buildActivity(screen, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the order's transaction id", () -> !loading.isShowing() && order() != null);
        // Each payment test starts from an order that is awaiting payment.
        assertEquals("AWAITING_PAYMENT", order().get("status").getAsString());
        return pay;
    }

    /** Pay Now; returns the gateway's payment page that the screen's web view loads. */
    private String payNow(InstamojoPaymentActivity pay) {
        pay.findViewById(R.id.buttonPayNow).performClick();
        WebView page = pay.findViewById(R.id.instaWebView);
        waitFor("the payment page", () -> shadowOf(page).getLastLoadedUrl() != null
                && shadowOf(page).getLastLoadedUrl().contains("/pay/checkout/"));
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * What the web view does with the payment page (Robolectric's loads nothing): it opens the page,
     * which sends it on to the app's return URL, and reports both to the screen's client.
     */
    private void returnFromPaymentPage(InstamojoPaymentActivity pay, String pageUrl) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be checked and read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String returnUrl = page.getHeaderField("Location");
        WebView view = pay.findViewById(R.id.instaWebView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The client sees the page start with the gateway's URL and finish with the return URL, as
        // in a redirect.
        client.onPageStarted(view, pageUrl, null);
        client.onPageFinished(view, returnUrl);
        // The screen asks for the payment's status 5 s after the return.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Connections to paths ending in path fail, as when the network drops; others go as before. */
    private static ProxySelector unreachable(String path, ProxySelector network) throws IOException {
        int closedPort;
        // Port 0 asks for a free port; closing the socket at once leaves nothing listening there,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Routing through an HTTP proxy at that port makes the connection fail before any request
        // reaches the server.
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The path is checked for null first, since a URI may have none.
                if (uri.getPath() != null && uri.getPath().endsWith(path)) {
                    return Collections.singletonList(nowhere);
                }
                // If no default selector was set, other URIs go direct instead of failing.
                return network == null ? Collections.singletonList(Proxy.NO_PROXY) : network.select(uri);
            }

            // Nothing to do here; the failed connection already ends the request with an
            // exception.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }

    // ---- reading screens and server

    private static void enter(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Sets an EditText on a screen, as the Dialog version does inside a dialog.
     */
    private static void enter(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The summary's charge rows as "name: amount". */
    private static List<String> charges(OrderSummaryActivity summary) {
        // Only rows that contain a name view are read, so other children of the charges layout are
        // skipped.
        LinearLayout rows = summary.findViewById(R.id.linLayCharges);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.txtTaxName);
            if (name != null) {
                TextView amount = rows.getChildAt(i).findViewById(R.id.txtTaxAmount);
                // The name is trimmed but the amount is used as shown, so expected lines take the
                // amount's exact format, for example "GST (5%): + Rs 9.50".
                lines.add(name.getText().toString().trim() + ": " + amount.getText());
            }
        }
        return lines;
    }

    private static void assertStamp(Activity pay, int drawable) {
        ImageView stamp = pay.findViewById(R.id.imageViewStamp);
        // Robolectric records the resource a drawable was created from, which shows which stamp
        // image is set.
        assertEquals(drawable, shadowOf(stamp.getDrawable()).getCreatedFromResId());
    }

    /**
     * Reads string resources so that toast checks follow the app's own text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Counts the entries the server holds in a collection, for before and after comparisons.
     */
    private static int count(String collection) {
        return state(collection).size();
    }

    /** This test's order on the server (by its comment), or null. */
    private JsonObject order() {
        // Returns the first order whose comments equal this test's comment; null before the order
        // exists, which the waitFor polls rely on.
        for (JsonElement e : state("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.has("comments") && comment.equals(order.get("comments").getAsString())) {
                return order;
            }
        }
        return null;
    }
}
