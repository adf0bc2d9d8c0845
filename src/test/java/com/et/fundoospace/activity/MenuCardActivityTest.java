/*
 * Exercises MenuCardActivity as a promotion screen. open prepares the static promotion and order
 * state that the activity reads, builds it on a chosen tab and dismisses the first-visit guide.
 * Tests then add items through the quantity dialog, read tab and list contents, and use the
 * toolbar's cart, search and frequently-bought items. They check Util.finalOrder, the static list
 * that holds the cart, together with the dialog totals and the intent passed to
 * OrderDetailsActivity. The main looper is idled after taps so posted UI updates land before the
 * asserts, and server-backed answers are awaited with waitFor.
 */
package com.et.fundoospace.activity;

import static android.os.Looper.getMainLooper;
import static com.et.fundoospace.TestHelper.call;
import static com.et.fundoospace.TestHelper.itemNames;
import static com.et.fundoospace.TestHelper.rowAt;
import static com.et.fundoospace.TestHelper.text;
import static com.et.fundoospace.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.TestHelper;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.DeliveryDetails;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.http.vo.WidShopCartResponse;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A menu card (promotion type 10) as PromoHandler opens it: categories, cart, search, order. */
@RunWith(RobolectricTestRunner.class)
public class MenuCardActivityTest {

    /** Spice Garden's lunch menu: Starters, Main Course, Desserts; minimum order Rs 200. */
    private static final long LUNCH_MENU = 7002;

    /**
     * The application context, used for the screen's intent, for preferences and for the web
     * service call that places orders.
     */
    private Application app;

    @Before
    public void setUp() {
        TestHelper.startServer();
        TestHelper.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // Every test runs for a signed-in user with a city set before any screen is opened.
        TestHelper.signIn("9845070001");
        TestHelper.city(1001, "Bengaluru");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orderFromTheMenuCard() {
        // open(0) starts on the first category, whose three items are listed below.
        MenuCardActivity screen = open(0);
        TabLayout tabs = screen.findViewById(R.id.tabsCategories);
        assertEquals(Arrays.asList("Starters", "Main Course", "Desserts"), tabTexts(tabs));
        assertEquals(Arrays.asList("Paneer Tikka", "Veg Spring Roll", "Chicken 65"), itemNames(screen.findViewById(R.id.menuListView)));
        // The cart item stays hidden while nothing has been added.
        assertFalse(cartItem(screen).isVisible());

        // -1 leaves the unit choice alone for Paneer Tikka; the biryani below takes the unit at
        // index 1, the second radio button.
        addFromMenu(screen, "Paneer Tikka", -1, "2");
        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("Veg Biryani", "Butter Naan", "Dal Tadka", "Chicken Tikka Masala"),
                itemNames(screen.findViewById(R.id.menuListView)));
        addFromMenu(screen, "Veg Biryani", 1, "1");
        assertTrue(cartItem(screen).isVisible());
        // Two entries, one for each item; quantities are kept in each entry and not as extra
        // entries.
        assertEquals(2, Util.finalOrder.size());
        // The badge shows the number of entries, 2, not the total quantity of 3.
        assertBadge(screen, 2);

        tapMenu(screen, R.id.menu_cart);
        Dialog cart = ShadowDialog.getLatestDialog();
        ListView lines = cart.findViewById(R.id.lvCartItems);
        assertEquals(Arrays.asList("Paneer Tikka", "Veg Biryani"), itemNames(lines));
        // 2 plates of paneer tikka and 1 biryani come to Rs 620; the later totals show the paneer
        // at 180 a plate (800 - 620 for one more plate), which leaves 620 - 360 = 260 for the
        // biryani.
        assertEquals("Rs 620.00", text(cart, R.id.txtTaxAmount));

        // Edit: three plates of paneer tikka.
        rowAt(lines, 0).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtQuantity)).setText("3");
        edit.findViewById(R.id.btnOk).performClick();
        // 3 × 180 + 260 = 800 after the quantity edit.
        assertEquals("Rs 800.00", text(cart, R.id.txtTaxAmount));
        // Delete the biryani.
        rowAt(lines, 1).findViewById(R.id.closeButton).performClick();
        // The removal is posted, so the looper is idled before the list is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Paneer Tikka"), itemNames(lines));
        // 800 - 260 = 540, only the three plates of paneer tikka.
        assertEquals("Rs 540.00", text(cart, R.id.txtTaxAmount));

        cart.findViewById(R.id.btnPlaceOrder).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(OrderDetailsActivity.class.getName(), next.intent.getComponent().getClassName());
        // Request code 2 is the one receiveResult answers below.
        assertEquals(2, next.requestCode);
        Intent order = next.intent;
        assertEquals(LUNCH_MENU, order.getLongExtra("adv_id", 0));
        assertEquals(LUNCH_MENU, order.getLongExtra("promo_id", 0));
        assertEquals(5002, order.getLongExtra("adv_channel_id", 0));
        assertEquals("Spice Garden Restaurant", order.getStringExtra("adv_Name"));
        assertEquals("44 Brigade Road, Bengaluru", order.getStringExtra("adv_desc"));
        // The minimum order of Rs 200 travels as a float.
        assertEquals(200f, order.getFloatExtra("adv_min_amount", 0), 0.001);
        assertEquals("1;2", order.getStringExtra("adv_paymentOptions"));
        assertEquals("1;2", order.getStringExtra("adv_deliveryOptions"));
        assertEquals(2, order.getIntExtra("type", 0));
        assertTrue(order.getStringExtra("tax_data").contains("GST"));
        // The edit and the deletion in the cart dialog changed Util.finalOrder itself, which now
        // holds one entry with quantity 3.
        assertEquals(1, Util.finalOrder.size());
        assertEquals("Paneer Tikka", Util.finalOrder.get(0).getItemName());
        assertEquals(3, Util.finalOrder.get(0).getQuantity());

        // The order screens close the menu card once the order is placed.
        shadowOf(screen).receiveResult(order, 3, new Intent().putExtra("close", true));
        // Result code 3 with "close" set to true, delivered for the request above, makes the menu
        // card finish.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchListsOnlyMatchingItems() {
        MenuCardActivity screen = open(0);

        search(screen, "tikka");
        // Search results come back asynchronously and are shown in a dialog, hence the wait.
        waitFor("the search results", () -> ShadowDialog.getLatestDialog() != null);
        Dialog results = ShadowDialog.getLatestDialog();
        ListView found = results.findViewById(R.id.listViewItems);
        // The lowercase word matches capitalised names from two categories, Starters and Main
        // Course, so the search covers the whole menu and not just the tab shown.
        assertEquals(Arrays.asList("Paneer Tikka", "Chicken Tikka Masala"), itemNames(found));

        rowAt(found, 1).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtQuantity)).setText("1");
        add.findViewById(R.id.btnAdd).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, Util.finalOrder.size());
        assertEquals("Chicken Tikka Masala", Util.finalOrder.get(0).getItemName());
        // The check box in a result row shows whether that item is in the cart: only the added row
        // is ticked.
        assertTrue(((CheckBox) rowAt(found, 1).findViewById(R.id.checkBoxIsInCart)).isChecked());
        assertFalse(((CheckBox) rowAt(found, 0).findViewById(R.id.checkBoxIsInCart)).isChecked());
        assertTrue(cartItem(screen).isVisible());

        // Once: a word that matches nothing.
        results.dismiss();
        // Keeps the dialog shown at this point, so that the last assert can prove that no new
        // dialog opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        // Cleared so that the wait below cannot pass on an earlier toast.
        ShadowToast.reset();
        search(screen, "pizza");
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No items found.", ShadowToast.getTextOfLatestToast());
        // A search with no match only shows the toast and opens no result dialog.
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void frequentlyBoughtListsThePromotionsMostOrderedItems() {
        // Dal Tadka is ordered twice, 3 + 2 = 5 units, and Butter Naan once, 4 units; the list
        // below puts Dal Tadka first.
        placeOrder(item(7303, "Dal Tadka", "160", 3));
        placeOrder(item(7303, "Dal Tadka", "160", 2), item(7302, "Butter Naan", "45", 4));
        MenuCardActivity screen = open(0);

        tapMenu(screen, R.id.menu_frequently_bought);
        waitFor("the frequently bought items", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(Arrays.asList("Dal Tadka", "Butter Naan"), itemNames(ShadowDialog.getLatestDialog().findViewById(R.id.listViewItems)));
    }

    @Test
    public void orderBelowThePromotionsMinimumIsRefused() {
        MenuCardActivity screen = open(0);
        // One spring roll alone stays below the Rs 200 minimum.
        addFromMenu(screen, "Veg Spring Roll", -1, "1");

        screen.findViewById(R.id.place_order).performClick();
        shadowOf(getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The minimum is printed from a float, hence "200.0".
        assertEquals("Your order should not be less than Rs 200.0", message.getText().toString());
        // The refusal shows a dialog and starts no order screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void arrowsGoRoundTheCategories() {
        // open(2) starts on Desserts, the last of the three tabs.
        MenuCardActivity screen = open(2);
        TabLayout tabs = screen.findViewById(R.id.tabsCategories);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(Arrays.asList("Gulab Jamun", "Kulfi"), itemNames(screen.findViewById(R.id.menuListView)));

        // Next from the last tab wraps round to the first.
        screen.findViewById(R.id.nextMenuCard).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("Paneer Tikka", itemNames(screen.findViewById(R.id.menuListView)).get(0));

        // Previous from the first tab wraps round to the last.
        screen.findViewById(R.id.prevMenuCard).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("Gulab Jamun", itemNames(screen.findViewById(R.id.menuListView)).get(0));
    }

    // ---- the screen as PromoHandler opens it and as a user goes through it

    /** What PromoHandler does for a type 10 promotion, with the Adv the server gives. */
    private MenuCardActivity open(int position) {
        Adv promo = TestHelper.promotion(LUNCH_MENU);
        // These static fields and the voucher preference are set again before every build, so the
        // screen reads this test's values and not those left by an earlier test.
        Util.isStockMgmt = promo.isStockMgmt();
        Util.tempOrderId = -1;
        ETPreferenceManager.writeLong(app, "TEMP_VOUCHER_ID", -1);
        // Set before the activity is built, so the promotion is in place when the screen starts.
        MenuCardActivity.businessPromo = promo;
        // PROMO_POSITION picks the starting tab, as arrowsGoRoundTheCategories shows.
        Intent intent = new Intent(app, MenuCardActivity.class).putExtra("PROMO_POSITION", position);
        MenuCardActivity screen = Robolectric.buildActivity(MenuCardActivity.class, intent).setup().get();
        // The first visit shows the guide; "Got it" puts it away.
        screen.findViewById(R.id.textGotIt).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.relLayGuide).getVisibility());
        // Idled after the guide is hidden so that any posted layout work finishes before the
        // caller's asserts.
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** Taps the item's quantity, picks the unit (index, or -1 for none) and quantity, and adds it. */
    private void addFromMenu(MenuCardActivity screen, String name, int unit, String quantity) {
        ListView menu = screen.findViewById(R.id.menuListView);
        // The position comes from the names of the list as shown, so the item must belong to the
        // current tab.
        int position = itemNames(menu).indexOf(name);
        rowAt(menu, position).findViewById(R.id.txtQuantity).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals(name, text(add, R.id.txtMenuItemName));
        if (unit >= 0) {
            RadioGroup units = add.findViewById(R.id.rdoGrpSize);
            units.getChildAt(unit).performClick();
        }
        ((EditText) add.findViewById(R.id.edtQuantity)).setText(quantity);
        add.findViewById(R.id.btnAdd).performClick();
        // The dialog must close on Add; an open dialog here means the item was not accepted.
        assertFalse(add.isShowing());
        shadowOf(getMainLooper()).idle();
    }

    private static void search(MenuCardActivity screen, String words) {
        MenuItem item = menuItem(screen, R.id.menu_search);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        EditText field = searchView.findViewById(R.id.search_src_text);
        field.setText(words);
        // Fires the search action, as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A placed cash-on-delivery order of the lunch menu on the server. */
    private void placeOrder(WidShopCartItem... items) {
        WidShopCartResponse order = new WidShopCartResponse();
        order.setPromoId(LUNCH_MENU);
        order.setItems(new ArrayList<WidShopCartItem>(Arrays.asList(items)));
        DeliveryDetails delivery = new DeliveryDetails();
        delivery.setPaymentOption(2);
        order.setDeliveryDetails(delivery);
        // Submits through the app's own web service call with the signed-in user, so the server
        // counts the order as placed for this promotion.
        call("the order", l -> WebServiceHandler.submitCartDetails(app, ETPreferenceManager.getUserVO(app), order, 2, l));
    }

    private static WidShopCartItem item(long id, String name, String price, int quantity) {
        WidShopCartItem item = new WidShopCartItem(id, name, 0, price, "", quantity, null, false, null, null);
        item.setStockQuantity(-1);
        return item;
    }

    private static MenuItem menuItem(Activity screen, int id) {
        // Idled first so pending menu updates run before the item is looked up.
        shadowOf(getMainLooper()).idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(id);
    }

    private static MenuItem cartItem(Activity screen) {
        return menuItem(screen, R.id.menu_cart);
    }

    /** The cart icon shows the number of cart entries. */
    private static void assertBadge(Activity screen, int count) {
        // Compares pixels with a badge drawn by the same Util method; the test that calls this
        // runs in native graphics mode, so the bitmaps hold drawn pixels.
        Bitmap shown = ((BitmapDrawable) cartItem(screen).getIcon()).getBitmap();
        assertTrue(shown.sameAs(((BitmapDrawable) Util.buildBadgeActionDrawable(screen, count, R.drawable.ic_action_cart)).getBitmap()));
        // The icon must differ from the badge for count + 1, so an icon that did not change with
        // the count would fail.
        assertFalse(shown.sameAs(((BitmapDrawable) Util.buildBadgeActionDrawable(screen, count + 1, R.drawable.ic_action_cart)).getBitmap()));
    }

    private static void tapMenu(Activity screen, int id) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        shadowOf(getMainLooper()).idle();
        // Asserted true, so a missing or unhandled menu item fails here instead of at a later
        // assert.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> tabTexts(TabLayout tabs) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab without text into "null" instead of throwing.
            texts.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return texts;
    }
}
