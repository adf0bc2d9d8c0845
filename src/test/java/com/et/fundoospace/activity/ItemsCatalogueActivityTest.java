/*
 * Recreates what PromoHandler does for a type 11 promotion, setting static fields on Util and
 * ItemsCatalogueActivity and passing a position extra, then walks a user through categories, the
 * add-item dialog, the cart dialog and placing an order. That static state is shared between the
 * test and the activity, so open sets it before the activity is built, and the placed order is
 * read back from Util.finalOrder. The main looper is idled after taps so posted UI work runs
 * before the next assertion.
 */
package com.et.fundoospace.activity;

import static android.os.Looper.getMainLooper;
import static com.et.fundoospace.TestHelper.itemNames;
import static com.et.fundoospace.TestHelper.rowAt;
import static com.et.fundoospace.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.WidItem;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A catalogue of items (promotion type 11) as PromoHandler opens it: items by category, cart, order. */
@RunWith(RobolectricTestRunner.class)
public class ItemsCatalogueActivityTest {

    /** Fresh Mart's home essentials: Cleaning, Personal Care; no stock management; minimum Rs 100. */
    private static final long HOME_ESSENTIALS = 7004;

    /**
     * Used to build intents and write preferences in open.
     */
    private Application app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // Signs in with only a phone number; the city is then set to Bengaluru (1001).
        TestHelper.signIn("9845070004");
        TestHelper.city(1001, "Bengaluru");
    }

    @Test
    public void orderFromTheCatalogue() {
        // Position 1 opens on the second category, Personal Care.
        ItemsCatalogueActivity screen = open(1);
        assertEquals(Arrays.asList("Cleaning", "Personal Care"), categories(screen));
        assertEquals("Personal Care", text(screen, R.id.txtCategoryName));
        ListView items = screen.findViewById(R.id.listViewItems);
        assertEquals(Arrays.asList("Bath Soap", "Toothpaste"), itemNames(items));

        // Nothing in the cart yet.
        screen.findViewById(R.id.btnPlaceOrder).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Select atleast one item to place order.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Toothpaste needs no unit choice (-1); quantity 2.
        add(screen, "Toothpaste", -1, "2");
        // Category 0 is Cleaning, whose three items replace the list.
        tapCategory(screen, 0);
        assertEquals("Cleaning", text(screen, R.id.txtCategoryName));
        assertEquals(Arrays.asList("Dishwash Liquid", "Floor Cleaner", "Detergent Powder"), itemNames(items));
        // Unit index 1 selects the second size; the order later records it as "2 kg" at 199.
        add(screen, "Detergent Powder", 1, "1");
        // The detergent's row, index 2, now shows the quantity 1.
        assertEquals("1", text(rowAt(items, 2), R.id.txtQuantity));

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_cart).isVisible());
        // performIdentifierAction acts as a tap on the cart icon and opens the cart dialog.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_cart, 0));
        Dialog cart = ShadowDialog.getLatestDialog();
        // The cart keeps items in the order added, across categories.
        assertEquals(Arrays.asList("Toothpaste", "Detergent Powder"), itemNames(cart.findViewById(R.id.lvCartItems)));
        assertEquals("Rs 377.00", text(cart, R.id.txtTaxAmount));

        cart.findViewById(R.id.btnPlaceOrder).performClick();
        shadowOf(getMainLooper()).idle();
        // The order screen is started for result with request code 3.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(OrderDetailsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(3, next.requestCode);
        // The promotion id is passed as both "adv_id" and "promo_id"; the minimum amount is the
        // catalogue's Rs 100.
        assertEquals(HOME_ESSENTIALS, next.intent.getLongExtra("adv_id", 0));
        assertEquals(HOME_ESSENTIALS, next.intent.getLongExtra("promo_id", 0));
        assertEquals(5004, next.intent.getLongExtra("adv_channel_id", 0));
        assertEquals("Fresh Mart", next.intent.getStringExtra("adv_Name"));
        assertEquals(100f, next.intent.getFloatExtra("adv_min_amount", 0), 0.001);
        assertEquals("1;2", next.intent.getStringExtra("adv_paymentOptions"));
        // Index 1 is the detergent, the second item added.
        WidShopCartItem detergent = Util.finalOrder.get(1);
        assertEquals("2 kg", detergent.getUnits());
        assertEquals("199", detergent.getPrice());
        assertEquals(770302, detergent.getUnitPriceId());

        // Answering with "close" true finishes the catalogue, which passes result code 3 on to its
        // own caller.
        shadowOf(screen).receiveResult(next.intent, 3, new Intent().putExtra("close", true));
        assertTrue(screen.isFinishing());
        assertEquals(3, shadowOf(screen).getResultCode());
    }

    // ---- the screen as PromoHandler opens it and as a user goes through it

    /** What PromoHandler does for a type 11 promotion, with the Adv the server gives. */
    private ItemsCatalogueActivity open(int position) {
        // Mirrors PromoHandler: stock management is taken from the promotion, and the temporary
        // order and voucher ids are set to -1 before the screen opens.
        Adv promo = TestHelper.promotion(HOME_ESSENTIALS);
        Util.isStockMgmt = promo.isStockMgmt();
        Util.tempOrderId = -1;
        ETPreferenceManager.writeLong(app, "TEMP_VOUCHER_ID", -1);
        // The activity reads the promotion from this static field, so it must be set before build.
        ItemsCatalogueActivity.businessPromo = promo;
        Intent intent = new Intent(app, ItemsCatalogueActivity.class).putExtra("PROMO_POSITION", position);
        ItemsCatalogueActivity screen = Robolectric.buildActivity(ItemsCatalogueActivity.class, intent).setup().get();
        // Dismisses the guide; its layout must be GONE before the test taps the screen.
        screen.findViewById(R.id.textGotIt).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.relLayGuide).getVisibility());
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** Taps the item's quantity, picks the unit (index, or -1 for none) and quantity, and adds it. */
    private static void add(ItemsCatalogueActivity screen, String name, int unit, String quantity) {
        ListView items = screen.findViewById(R.id.listViewItems);
        // Finds the row by the item's position in the name list and taps its quantity to open the
        // add dialog.
        rowAt(items, itemNames(items).indexOf(name)).findViewById(R.id.txtQuantity).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals(name, text(add, R.id.txtMenuItemName));
        // -1 skips the unit choice for items with a single size.
        if (unit >= 0) {
            ((RadioGroup) add.findViewById(R.id.rdoGrpSize)).getChildAt(unit).performClick();
        }
        ((EditText) add.findViewById(R.id.edtQuantity)).setText(quantity);
        add.findViewById(R.id.btnAdd).performClick();
        // Add must close the dialog.
        assertFalse(add.isShowing());
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> categories(ItemsCatalogueActivity screen) {
        AdapterView<?> strip = screen.findViewById(R.id.hlvMenuCategories);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            names.add(((WidItem) strip.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void tapCategory(ItemsCatalogueActivity screen, int position) {
        AdapterView<?> strip = screen.findViewById(R.id.hlvMenuCategories);
        // Idling first lets the strip lay out its cards; getChildAt returns null for an unlaid
        // position, which fails with a message.
        shadowOf(getMainLooper()).idle();
        View card = strip.getChildAt(position);
        if (card == null) {
            fail("no category card " + position);
        }
        // The item id comes from the adapter, as a real tap would pass it.
        strip.performItemClick(card, position, strip.getAdapter().getItemId(position));
        shadowOf(getMainLooper()).idle();
    }
}
