/*
 * Drives the catalogue screen under Robolectric against the server TestHelper starts. It checks
 * what the screen loads, what it leaves in Util.finalOrder, the intent it starts, its dialogs and
 * toasts, and the server's like records. setUp gives each test a fresh database and a newly
 * signed-in phone. open then copies promotion WEEKLY into the static fields the activity reads and
 * builds it. The list helpers cast adapter items to the entity types the screen fills its strips
 * with. The tap helpers idle the main looper before and after, so layout and posted work have run
 * before the next assertion.
 */
package com.et.fundoospace.activity;

import static android.os.Looper.getMainLooper;
import static com.et.fundoospace.TestHelper.state;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.entity.WidSubCategoryItem;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.WidItem;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wunderlist.slidinglayer.SlidingLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** A sliding catalogue (promotion type 19) as PromoHandler opens it: categories, products, cart, likes. */
@RunWith(RobolectricTestRunner.class)
public class SlidingCatalogueActivityTest {

    /** Fresh Mart's weekly catalogue; minimum order Rs 300. */
    private static final long WEEKLY = 7003;

    /**
     * Used by open to build the intent and write the voucher preference.
     */
    private Application app;
    /**
     * The signed-in user's number; liked() matches the server's like records against it.
     */
    private String phone;

    /**
     * Runs before each test: the server is started, the database reset, a user signed in and the
     * city set.
     */
    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // A user of its own for each test: likes are per user.
        phone = "98" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L);
        TestHelper.signIn(phone);
        TestHelper.city(1001, "Bengaluru");
    }

    /**
     * One shopping trip: the default category, opening the layer, switching category and back,
     * adding a unit-priced product twice and a plain product once, then placing the order.
     */
    @Test
    public void shopTheCatalogue() {
        SlidingCatalogueActivity screen = open();
        waitForProducts(screen, "Alphonso Mango", "Banana", "Green Apple");
        assertEquals(Arrays.asList("Fresh Fruits", "Vegetables"), subCategories(screen));

        // The categories wait in the sliding layer.
        SlidingLayer layer = screen.findViewById(R.id.slidingLayer1);
        assertFalse(layer.isOpened());
        // tap hits near the layer's right edge; the layer was closed just before, so this tap is
        // what opens it.
        tap(layer);
        assertTrue(layer.isOpened());
        ListView categories = screen.findViewById(R.id.listViewMainCategories);
        assertEquals(Arrays.asList("Fruits and Vegetables", "Dairy and Bakery"), categoryNames(categories));
        // Picking a category both loads its products and closes the layer, and the first
        // sub-category's name becomes the heading.
        tapCategory(categories, 1);
        waitForProducts(screen, "Toned Milk", "Curd");
        assertFalse(layer.isOpened());
        assertEquals(Arrays.asList("Milk and Curd", "Bread"), subCategories(screen));
        assertEquals("Milk and Curd", text(screen, R.id.txtCategoryName));

        tap(layer);
        tapCategory(categories, 0);
        waitForProducts(screen, "Alphonso Mango", "Banana", "Green Apple");
        // A product sold in units: its price and stock go with the unit.
        assertEquals("Alphonso Mango", text(screen, R.id.txtProductName));
        RadioGroup units = screen.findViewById(R.id.rdoGrpSize);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linLayUnits).getVisibility());
        assertEquals("500 g", ((RadioButton) units.getChildAt(0)).getText().toString());
        assertEquals("Rs 120", text(screen, R.id.txtPrice));
        assertEquals("30 items left", text(screen, R.id.txtAvailableItems));
        // Choosing the second unit moves price and stock to that unit: 500 g at Rs 120 with 30
        // left becomes 1 kg at Rs 220 with 12 left.
        units.getChildAt(1).performClick();
        assertEquals("1 kg", ((RadioButton) units.getChildAt(1)).getText().toString());
        assertEquals("Rs 220", text(screen, R.id.txtPrice));
        assertEquals("12 items left", text(screen, R.id.txtAvailableItems));
        ((EditText) screen.findViewById(R.id.edtQuantity)).setText("2");
        screen.findViewById(R.id.imgBtnAddToCart).performClick();
        assertEquals("Item has been Added in Cart successfully", ShadowToast.getTextOfLatestToast());

        // Banana has no units, so the unit row is GONE and the quantity field is back to "1" for
        // the new product.
        tapProduct(screen, 1);
        assertEquals("Banana", text(screen, R.id.txtProductName));
        assertEquals(View.GONE, screen.findViewById(R.id.linLayUnits).getVisibility());
        assertEquals("Rs 40", text(screen, R.id.txtPrice));
        assertEquals("1", text(screen, R.id.edtQuantity));
        screen.findViewById(R.id.imgBtnAddToCart).performClick();
        // Two different products give two entries, in the order they were added.
        assertEquals(2, Util.finalOrder.size());

        // Unlike orderBelowThePromotionsMinimumIsRefused, this order gets past the minimum check.
        // The looper is idled so the start of the next screen has happened before it is read.
        screen.findViewById(R.id.btnPlaceOrder).performClick();
        shadowOf(getMainLooper()).idle();
        // The screen starts OrderDetailsActivity for a result with request code 3. The promotion's
        // id, channel, name and minimum amount, and type 5, go along as extras.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(OrderDetailsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(3, next.requestCode);
        assertEquals(WEEKLY, next.intent.getLongExtra("promo_id", 0));
        assertEquals(5004, next.intent.getLongExtra("adv_channel_id", 0));
        assertEquals("Fresh Mart", next.intent.getStringExtra("adv_Name"));
        assertEquals(300f, next.intent.getFloatExtra("adv_min_amount", 0), 0.001);
        assertEquals(5, next.intent.getIntExtra("type", 0));
        // The cart entry keeps the unit chosen at add time, 1 kg at "220" with its unit-price id,
        // not the first unit the screen showed.
        WidShopCartItem mango = Util.finalOrder.get(0);
        assertEquals("Alphonso Mango", mango.getItemName());
        assertEquals("1 kg", mango.getUnits());
        assertEquals("220", mango.getPrice());
        assertEquals(751102, mango.getUnitPriceId());
        assertEquals(2, mango.getQuantity());
        assertEquals("Banana", Util.finalOrder.get(1).getItemName());
        assertEquals(1, Util.finalOrder.get(1).getQuantity());
    }

    /**
     * Emptying the quantity field must not stop the screen from showing the next product tapped.
     */
    @Test
    public void aClearedQuantityKeepsTheScreenWhenAnotherProductIsChosen() {
        SlidingCatalogueActivity screen = open();
        waitForProducts(screen, "Alphonso Mango", "Banana", "Green Apple");
        // the user empties the quantity, then taps the next product
        ((EditText) screen.findViewById(R.id.edtQuantity)).setText("");
        tapProduct(screen, 1);
        assertEquals("Banana", text(screen, R.id.txtProductName));
        assertEquals("Rs 40", text(screen, R.id.txtPrice));
    }

    /**
     * Adding with nothing changed puts one entry in finalOrder; the dialog below shows that this
     * falls short of the 300 minimum.
     */
    @Test
    public void orderBelowThePromotionsMinimumIsRefused() {
        SlidingCatalogueActivity screen = open();
        waitForProducts(screen, "Alphonso Mango", "Banana", "Green Apple");
        screen.findViewById(R.id.imgBtnAddToCart).performClick();
        assertEquals(1, Util.finalOrder.size());

        screen.findViewById(R.id.btnPlaceOrder).performClick();
        shadowOf(getMainLooper()).idle();
        // The refusal is a dialog read through its standard message view, and no activity is
        // started.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your order should not be less than Rs 300.0", message.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void likeThePromotion() {
        // The count is read before the screen opens, so the like's effect can be checked as
        // exactly +1.
        int likes = TestHelper.promotion(WEEKLY).getFavCount();
        SlidingCatalogueActivity screen = open();
        ImageView like = screen.findViewById(R.id.imgBtnFav);
        // A new user's screen starts with the unliked icon.
        assertEquals(R.drawable.ic_cat_btn_unfav, shadowOf(like.getDrawable()).getCreatedFromResId());

        like.performClick();
        // The like goes to the server, so the toast is awaited before the icon and the server's
        // records are read.
        waitFor("the like", () -> "You liked these items".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_cat_btn_fav, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertTrue(liked());
        Adv promo = TestHelper.promotion(WEEKLY);
        assertTrue(promo.isFavMarked());
        assertEquals(likes + 1, promo.getFavCount());

        // Liked already: nothing goes to the server.
        like.performClick();
        assertEquals("You already liked these items", ShadowToast.getTextOfLatestToast());
        assertEquals(likes + 1, TestHelper.promotion(WEEKLY).getFavCount());
    }

    // ---- the screen as PromoHandler opens it and as a user goes through it

    /** What PromoHandler does for a type 19 promotion, with the Adv the server gives. */
    private SlidingCatalogueActivity open() {
        // Fetches the promotion from the server and sets the static fields the activity reads when
        // created. Because they are static, each test sets them again. Util.tempOrderId and the
        // TEMP_VOUCHER_ID preference are both set to -1 before the activity starts.
        Adv promo = TestHelper.promotion(WEEKLY);
        Util.isStockMgmt = promo.isStockMgmt();
        Util.tempOrderId = -1;
        ETPreferenceManager.writeLong(app, "TEMP_VOUCHER_ID", -1);
        SlidingCatalogueActivity.businessPromo = promo;
        Intent intent = new Intent(app, SlidingCatalogueActivity.class).putExtra("PROMO_POSITION", 0);
        SlidingCatalogueActivity screen = Robolectric.buildActivity(SlidingCatalogueActivity.class, intent).setup().get();
        // Tapping textGotIt and idling the looper before returning leaves the screen in the state
        // every test starts from.
        screen.findViewById(R.id.textGotIt).performClick();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /**
     * Waits until the product strip holds exactly these names, in order, and the progress bar is
     * GONE. It then checks that the first name is the product shown in detail. names must not be
     * empty, or names[0] throws.
     */
    private static void waitForProducts(SlidingCatalogueActivity screen, String... names) {
        final List<String> expected = Arrays.asList(names);
        waitFor("products " + expected, () -> expected.equals(products(screen))
                && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(names[0], text(screen, R.id.txtProductName));
    }

    /**
     * Reads each product name from the strip's adapter rather than its views, so cards off screen
     * are included.
     */
    private static List<String> products(SlidingCatalogueActivity screen) {
        AdapterView<?> strip = screen.findViewById(R.id.hlvProducts);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            names.add(((WidShopCartItem) strip.getAdapter().getItem(i)).getItemName());
        }
        return names;
    }

    /**
     * Same as products, for the sub-category strip and its WidSubCategoryItem entries.
     */
    private static List<String> subCategories(SlidingCatalogueActivity screen) {
        AdapterView<?> strip = screen.findViewById(R.id.hlvMenuCategories);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            names.add(((WidSubCategoryItem) strip.getAdapter().getItem(i)).getSubCategoryName());
        }
        return names;
    }

    /**
     * Same again, for the main-category list's WidItem entries.
     */
    private static List<String> categoryNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((WidItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * getChildAt counts only the rows on screen, so the adapter position is shifted by the first
     * visible one. For example, position 1 with row 0 at the top is child 1. A row that is not on
     * screen fails the test.
     */
    private static void tapCategory(ListView categories, int position) {
        shadowOf(getMainLooper()).idle();
        View row = categories.getChildAt(position - categories.getFirstVisiblePosition());
        if (row == null) {
            fail("no category row " + position);
        }
        categories.performItemClick(row, position, categories.getAdapter().getItemId(position));
        shadowOf(getMainLooper()).idle();
    }

    private static void tapProduct(SlidingCatalogueActivity screen, int position) {
        AdapterView<?> strip = screen.findViewById(R.id.hlvProducts);
        shadowOf(getMainLooper()).idle();
        // The card index is used as the adapter position, which matches only while the strip's
        // first card is item 0.
        View card = strip.getChildAt(position);
        if (card == null) {
            fail("no product card " + position);
        }
        strip.performItemClick(card, position, strip.getAdapter().getItemId(position));
        shadowOf(getMainLooper()).idle();
    }

    /** A finger's tap near the right edge of the view (the strip a closed layer shows). */
    private static void tap(View view) {
        // 10 px in from the right edge and 10 px down; for a layer 480 px wide, x is 470.
        float x = view.getWidth() - 10;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0);
        // Up comes 50 ms after down at the same point, so the pair arrives as a tap, not a drag.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // MotionEvent.obtain draws from a pool, so both events are recycled after dispatch.
        down.recycle();
        up.recycle();
        shadowOf(getMainLooper()).idle();
    }

    /** Whether the server holds this user's like of the catalogue. */
    private boolean liked() {
        // Scans the server's promo_likes records for this promotion and this test's phone; with no
        // such record, it returns false.
        for (JsonElement e : state("promo_likes")) {
            JsonObject like = e.getAsJsonObject();
            if (like.get("promoId").getAsLong() == WEEKLY && phone.equals(like.get("userPhone").getAsString())) {
                return like.get("liked").getAsBoolean();
            }
        }
        return false;
    }
}
