/*
 * Shows one promotion's menu as a row of category tabs above a list of that category's items, and
 * builds a cart in the shared Util.finalOrder list. The promotion must already be in the static
 * businessPromo field when the screen starts; onCreate empties the cart, adds one tab per category
 * and selects the one named by the PROMO_POSITION extra. Choosing a tab, or pressing the next and
 * previous arrows, moves selectedItem and reloads the image and list through setSelectedData. The
 * cart callbacks merge or append items and rebuild the options menu so its badge follows the cart,
 * and placing an order checks the cart before passing the promo details to OrderDetailsActivity.
 */
package com.et.fundoospace.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.NewMenuCardLvAdapter;
import com.et.fundoospace.dialog.CartItemsDialog;
import com.et.fundoospace.dialog.ItemSearchResultDialog;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.WidItem;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.AddToCartListener;
import com.et.fundoospace.listeners.EditToCartListener;
import com.et.fundoospace.listeners.PlaceOrderListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Menu Card Activity, this handles the Menu categories are displayed Here
 */
public class MenuCardActivity extends BaseActivity implements View.OnClickListener, AddToCartListener, PlaceOrderListener, EditToCartListener {

    /**
     * Static, so it must be assigned before this activity is launched; onCreate dereferences it
     * with no null check, and every web call and the order intent read its id and details.
     */
    public static Adv businessPromo;
    /**
     * The promo's categories, whose positions match the tab positions one to one, so a tab index
     * can be used directly with get.
     */
    public ArrayList<WidItem> widItems;
    /**
     * Holds the latest response of both the item search and the frequently bought request, since
     * both share searchedItemsListener.
     */
    public ArrayList<WidShopCartItem> searchedItems;
    /**
     * The category now on screen; kept in step with the selected tab by onTabSelected and
     * scrollNextPrevious.
     */
    private WidItem selectedItem;
    private ImageView iw;
    private NewMenuCardLvAdapter adapter;
    private TabLayout tabsCategories;
    private ProgressBar progressBar;
    private MenuItem menuItemSearch;
    private SearchView searchView;
    private ListView lv;
    /************************************************************************************
     * WEB SERVICE LISTENER
     *************************************************************************************/
    WebServiceListener searchedItemsListener = new WebServiceListener() {

        // Handles both search results and frequently bought results, so an empty reply to either
        // shows the same "No items found." toast.
        @Override
        public void onResult(String response) {
            // The response is parsed as a JSON array of cart items; the null check below also
            // covers a reply that parses to nothing.
            searchedItems = new Gson().fromJson(response, new TypeToken<ArrayList<WidShopCartItem>>() {
            }.getType());

            if (searchedItems != null && searchedItems.size() > 0) {
                // Clearing the query and collapsing the search view before the dialog opens leaves
                // the toolbar in its normal state when the dialog closes.
                searchView.setQuery("", false);
                menuItemSearch.collapseActionView();

                ItemSearchResultDialog dialog = new ItemSearchResultDialog(MenuCardActivity.this, searchedItems);
                dialog.show();
            } else
                showToastShort("No items found.");

            // The progress bar is hidden on both outcomes, which matters because
            // getFrequentlyBoughtItems treats a visible bar as an operation still running.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            // Any server error is reported to the user as an empty result rather than as a
            // failure.
            showToastShort("No items found.");
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * This Method is called while Activity gets creating
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_card);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        checkForGuidelines();

        // The cart is a static list on Util, so it is replaced on every creation; items left from
        // an earlier visit to this screen are dropped.
        Util.finalOrder = new ArrayList<WidShopCartItem>();

        widItems = businessPromo.getWidItems();

        // Defaults to the first category when the extra is absent; a position past the end of
        // widItems makes get throw here.
        int promoPosition = getIntent().getIntExtra("PROMO_POSITION", 0);
        selectedItem = widItems.get(promoPosition);

        tabsCategories = (TabLayout) findViewById(R.id.tabsCategories);
        // One tab per category, in list order, so tab position i always stands for
        // widItems.get(i).
        for (WidItem wType : widItems) {
            TabLayout.Tab tab = tabsCategories.newTab();
            tab.setText(wType.getName());
            tabsCategories.addTab(tab);
        }

        // The listener is set after the tabs exist, so adding the tabs does not trigger
        // setSelectedData before iw and adapter are created further down.
        tabsCategories.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // Re-reading the category by position keeps selectedItem correct when the tab was
                // picked by touch rather than by the arrows.
                selectedItem = widItems.get(index);
                if (selectedItem != null)
                    setSelectedData();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // iw, progressBar and adapter are only created on this path; setSelectedData and the web
        // calls depend on them, so the screen closes in the other branch.
        if (selectedItem != null) {
            iw = (ImageView) findViewById(R.id.cartImage);
            if (selectedItem.getImgURL() != null)
                Util.loadWithPicassoWithSimple(mContext, selectedItem.getImgURL(), iw);
            else
                iw.setImageResource(R.drawable.ic_stub);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            ImageView nextMenuCard = (ImageView) findViewById(R.id.nextMenuCard);
            Button placeOrderButton = (Button) findViewById(R.id.place_order);
            ImageView prevMenuCard = (ImageView) findViewById(R.id.prevMenuCard);

            nextMenuCard.setOnClickListener(this);
            prevMenuCard.setOnClickListener(this);
            placeOrderButton.setOnClickListener(this);

            lv = (ListView) findViewById(R.id.menuListView);

            // Multiple choice mode lets several menu rows stay checked at once.
            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            // An empty list is put in place of null so the adapter never receives null items.
            if (selectedItem.getItems() == null)
                selectedItem.setItems(new ArrayList<>());

            adapter = new NewMenuCardLvAdapter(MenuCardActivity.this);
            adapter.setArrMenuItems(selectedItem.getItems());

            lv.setAdapter(adapter);

            // For position 0 the first tab is already selected by addTab, so select only reaches
            // onTabReselected, which does nothing; the list was filled directly just above.
            tabsCategories.getTabAt(promoPosition).select();
        } else {
            Toast.makeText(MenuCardActivity.this, R.string.something_went_wrong_, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void checkForGuidelines() {
        // A tap on the overlay hides it for this visit only, while "Got it" also saves the flag so
        // the guide never appears again.
        final RelativeLayout relLayGuide = (RelativeLayout) findViewById(R.id.relLayGuide);

        if (!ETPreferenceManager.readBoolean(mContext, "IS_MENUCARD_GUIDE_SHOWN")) {

            relLayGuide.setVisibility(View.VISIBLE);
            relLayGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relLayGuide.setVisibility(View.GONE);
                }
            });

            TextView textGotIt = (TextView) findViewById(R.id.textGotIt);
            textGotIt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    relLayGuide.setVisibility(View.GONE);
                    ETPreferenceManager.writeBoolean(mContext, "IS_MENUCARD_GUIDE_SHOWN", true);
                }
            });

        } else
            relLayGuide.setVisibility(View.GONE);
    }

    /**
     * This method is called when onClick method invoked in activity
     */
    @Override
    public void onClick(View arg0) {
        // Both arrows are ignored if widItems is null; focus is cleared first so a quantity being
        // edited in a list row is committed before the list is swapped.
        switch (arg0.getId()) {
            case R.id.nextMenuCard:
                if (widItems != null) {
                    if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
                    scrollNextPrevious(true);
                }
                break;
            case R.id.prevMenuCard:
                if (widItems != null) {
                    if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
                    scrollNextPrevious(false);
                }
                break;
            case R.id.place_order:
                onPlaceOrderClicked();
                break;
        }
    }

    /**
     * Moves one category with wrap around, then selects the matching tab, whose listener does the
     * actual reload through setSelectedData.
     */
    private void scrollNextPrevious(boolean goNext) {
        if (getCurrentFocus() != null) getCurrentFocus().clearFocus();

        // indexOf compares with equals; if selectedItem is not found it returns -1, so next goes
        // to 0 and previous goes to the last category.
        int index = widItems.indexOf(selectedItem);
        if (goNext) {
            // With 4 categories, next from index 3 gives 4, which is not below size 4, so it wraps
            // to 0.
            if (widItems.size() > (index + 1))
                index = index + 1;
            else
                index = 0;
        } else {
            // Previous from index 0 gives -1, which fails the test, so it wraps to size - 1, here
            // 3.
            if (-1 < (index - 1))
                index = index - 1;
            else
                index = widItems.size() - 1;
        }
        selectedItem = widItems.get(index);
        tabsCategories.getTabAt(widItems.indexOf(selectedItem)).select();
    }

    /**
     * Shared refresh used by tab changes and by cart edits and deletions; it assumes onCreate has
     * created iw and adapter.
     */
    private void setSelectedData() {
        hideSoftKeyboard();

        if (selectedItem.getImgURL() != null)
            Util.loadWithPicassoWithSimple(mContext, selectedItem.getImgURL(), iw);
        else
            iw.setImageResource(R.drawable.ic_stub);

        if (selectedItem.getItems() == null)
            selectedItem.setItems(new ArrayList<>());

        // The adapter is given the category's own list object, so the empty list stored just above
        // is the same one later shown.
        adapter.setArrMenuItems(selectedItem.getItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * This checks the Minimum order amount with total amount
     */
    private boolean checkMinimumOrderAmount() {
        // For example, a minimum of 200 against a cart total of 150 shows the alert and returns
        // false, which stops the order in onPlaceOrderClicked.
        boolean isValid = true;
        // The minimum is the promo's own; PromoHandler, which starts this screen, passes no minimum amount.
        float minAmount = businessPromo.getMinimumAmount();
        if (minAmount > getTotalAmount()) {
            showAlert("Your order should not be less than " + getString(R.string.Rs) + " " + minAmount);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Sums quantity times unit price over the cart; with two lines of 2 x "45.5" and 1 x "10" the
     * total is 101.
     */
    private float getTotalAmount() {
        float totalAmount = 0;
        if (Util.finalOrder != null) {
            for (WidShopCartItem i : Util.finalOrder) {
                try {
                    float unitPrice = Float.parseFloat(i.getPrice());
                    totalAmount += i.getQuantity() * unitPrice;
                } catch (NumberFormatException e) {
                    // An unreadable price adds nothing to this total and is overwritten with "0"
                    // in the cart item itself, so later passes read it as free.
                    i.setPrice("0");
                    e.printStackTrace();
                }
            }
        }
        return totalAmount;
    }

    /**
     * This checks that the final order is not empty and every item has a quantity
     */
    private boolean checkFinalOrder() {
        // Stops at the first line with a zero or negative quantity and names only that item in the
        // alert.
        if (Util.finalOrder.size() != 0) {

            for (WidShopCartItem item : Util.finalOrder)
                if (item.getQuantity() <= 0) {
                    showAlert("Please insert quantity for: " + item.getItemName());
                    return false;
                }
        } else {
            showAlert("Select atleast one item to place order.");
            return false;
        }
        return true;
    }

    /**
     * This method is called after Startactivity Method (i.e)- this will receive data from
     * target activity whe target activity is closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 with close set ends this screen as well; result 3 without the flag does
        // nothing, and any other result rebuilds the menu so the cart badge matches the cart after
        // the order screens.
        if (resultCode == 3 && data != null) {
            if (data.getBooleanExtra("close", false))
                finish();
        } else
            invalidateOptionsMenu();
    }

    /**
     * This method is called when options menu invoked
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on each invalidateOptionsMenu call, which is how the cart badge
        // count is kept current.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_menucard, menu);

        MenuItem item = menu.findItem(R.id.menu_cart);
        // The cart icon is shown only while the cart holds at least one line, and its badge shows
        // the number of lines, not the total quantity.
        if (Util.finalOrder.size() > 0) {
            item.setIcon(Util.buildBadgeActionDrawable(mContext, Util.finalOrder.size(), R.drawable.ic_action_cart));
            item.setVisible(true);
        } else
            item.setVisible(false);

        menuItemSearch = menu.findItem(R.id.menu_search);
        menuItemSearch.setVisible(true);

        searchView = (SearchView) menuItemSearch.getActionView();
        searchView.setQueryHint(getString(R.string.search_for) + " Items...");

        final EditText searchEdt = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEdt.setHintTextColor(getResources().getColor(R.color.white));
        searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a request; returning false for other
                // actions, or when offline, leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Util.isNetworkAvailable(mContext)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
                        // The query is trimmed before it is sent; the reply arrives in
                        // searchedItemsListener.
                        makeACallForSearchItems(searchEdt.getText().toString().trim());
                        handled = true;
                    } else {
                        showToastShort(getString(R.string.toast_enable_internet_connection));
                    }
                }
                return handled;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void makeACallForSearchItems(String searchText) {
        // Unlike getFrequentlyBoughtItems, a search starts even when another request is still
        // showing the progress bar.
        progressBar.setVisibility(View.VISIBLE);
        WebServiceHandler.searchSubCategoryItem(mContext, ETPreferenceManager.getUserVO(mContext), businessPromo.getId(), searchText, searchedItemsListener);
    }

    /**
     * This method is called when the menu item is clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch ends by returning true, so the selection is always reported as handled,
        // including unknown item ids.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.menu_share:
                if (businessPromo != null) {
                    displayShareItemDialog(businessPromo);
                } else {
                    showToastShort("Invalid data to share");
                }
                break;
            case R.id.menu_cart:
                showItemsCartDialog();
                break;
            case R.id.menu_frequently_bought:
                getFrequentlyBoughtItems();
                break;
            case R.id.menu_like:
                if (businessPromo != null) {
                    // isFavMarked is only set after a successful like call, so a failed attempt
                    // can be retried while a success blocks repeats.
                    if (!businessPromo.isFavMarked()) {
                        likeThisPromo();
                    } else
                        showToastShort("You already liked these items");
                } else
                    showToastShort("Data not loaded yet.");
                break;
            default:
                break;
        }
        return true;
    }

    private void likeThisPromo() {
        progressBar.setVisibility(View.VISIBLE);
        WebServiceHandler.likePromo(mContext, ETPreferenceManager.getUserVO(mContext), businessPromo.getId(), new WebServiceListener() {
            @Override
            public void onResult(String response) {
                progressBar.setVisibility(View.GONE);
                showToastShort("You liked these items");
                businessPromo.setIsFavMarked(true);
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                progressBar.setVisibility(View.GONE);
                showToastShort("Error occurred while making this operation");
            }
        });
    }

    private void getFrequentlyBoughtItems() {
        // The visible progress bar is used as the busy flag; the request's results open the same
        // dialog as a search.
        if (progressBar.getVisibility() == View.VISIBLE) {
            showToastShort("Please wait while operation in progress.");
        } else {
            progressBar.setVisibility(View.VISIBLE);
            WebServiceHandler.getFrequentlyBoughtItems(mContext, ETPreferenceManager.getUserVO(mContext), businessPromo.getId(), searchedItemsListener);
        }
    }

    /**
     * This method constructs the items cart dialog
     */
    private void showItemsCartDialog() {
        // The dialog gets the menu list adapter so changes made in the cart can be shown in the
        // list; on dismiss the menu is rebuilt so the badge count follows the cart.
        CartItemsDialog dialog = new CartItemsDialog(this, adapter);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                invalidateOptionsMenu();
            }
        });
        dialog.show();
    }

    /**
     * This OnItemAddedtoCart Method is used to add the data/product to cart
     * (i.e)- when the product added to cart thisMethod will be called
     */
    @Override
    public void onItemAddedToCart(WidShopCartItem selectedProduct) {
        // Matches by id, and for items that have units also by unit; the first match has its
        // quantity replaced, not increased, and an unmatched product is appended as the same
        // object.
        if (selectedProduct != null) {
            boolean isItemAdded = false;
            for (WidShopCartItem cartItem : Util.finalOrder) {
                if (cartItem.getId() == selectedProduct.getId()) {
                    if (cartItem.isUnitAvailable()) {
                        if (cartItem.getUnits().equals(selectedProduct.getUnits())) {
                            cartItem.setQuantity(selectedProduct.getQuantity());
                            isItemAdded = true;
                        }
                    } else {
                        cartItem.setQuantity(selectedProduct.getQuantity());
                        isItemAdded = true;
                    }
                }
                if (isItemAdded)
                    break;
            }
            if (!isItemAdded)
                Util.finalOrder.add(selectedProduct);

            adapter.notifyDataSetChanged();
        }
        // Runs even for a null product, so the menu is always rebuilt.
        invalidateOptionsMenu();
    }

    /**
     * This OnItemsAddedtoCart Method is used to add the no of data/product to cart
     * (i.e)- when the product added to cart thisMethod will be called
     */
    @Override
    public void onItemsAddedToCart(ArrayList<WidShopCartItem> arrItems) {
        // Each incoming item counts as one unit and is added to an existing matching line, or
        // appended as a new line.
        boolean isItemAdded;
        int addedItems = 0;
        for (WidShopCartItem cartItem : arrItems) {
            cartItem.setQuantity(1);
            isItemAdded = false;
            // The bound size - addedItems limits the scan to lines that existed before this call,
            // because new lines go to the end; two equal items in one batch therefore become two
            // lines.
            for (int i = 0; i < Util.finalOrder.size() - addedItems; i++) {
                if (cartItem.getId() == Util.finalOrder.get(i).getId()) {
                    if (Util.finalOrder.get(i).isUnitAvailable()) {
                        if (cartItem.getUnits().equals(Util.finalOrder.get(i).getUnits())) {
                            // For example, a cart line with quantity 2 that matches an incoming
                            // item becomes 3.
                            Util.finalOrder.get(i).setQuantity(cartItem.getQuantity() + Util.finalOrder.get(i).getQuantity());
                            isItemAdded = true;
                        }
                    } else {
                        Util.finalOrder.get(i).setQuantity(cartItem.getQuantity() + Util.finalOrder.get(i).getQuantity());
                        isItemAdded = true;
                    }
                }
                if (isItemAdded)
                    break;
            }
            if (!isItemAdded) {
                Util.finalOrder.add(cartItem);
                addedItems++;
            }
        }
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * This OnPlaceOrderClicked Method is used to Placeorder with details
     * (i.e)- when the product placing thisMethod will be called
     */
    @Override
    public void onPlaceOrderClicked() {
        if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
        // The quantity and empty cart checks run before the minimum amount check, so only one
        // alert is shown per attempt.
        if (checkFinalOrder() && checkMinimumOrderAmount()) {
            Util.checkForItemDuplication();

            // When any line is out of stock the cart dialog is opened so the user can change the
            // order, and no intent is started.
            if (!Util.isOrderItemsInStock()) {
                showItemsCartDialog();
                showToastLong(getString(R.string.items_out_of_stock));
            } else {
                Intent intent = new Intent(MenuCardActivity.this, OrderDetailsActivity.class);
                // Tax items are passed as JSON only when the promo has them; the promo id is sent
                // under both adv_id and promo_id.
                if (businessPromo.getTaxItems() != null)
                    intent.putExtra("tax_data", new Gson().toJson(businessPromo.getTaxItems()));

                intent.putExtra("adv_id", businessPromo.getId());
                intent.putExtra("promo_id", businessPromo.getId());
                intent.putExtra("adv_Name", businessPromo.getMerchantName());
                // The minimum amount goes on to the order screens.
                intent.putExtra("adv_min_amount", businessPromo.getMinimumAmount());
                intent.putExtra("adv_desc", businessPromo.getMerchantAddress());
                intent.putExtra("adv_channel_id", businessPromo.getChannelId());
                intent.putExtra("adv_paymentOptions", businessPromo.getPaymentOptions());
                intent.putExtra("adv_deliveryOptions", businessPromo.getDeliveryOptions());
                intent.putExtra("type", 2);
                // Request code 2; the close result handled in onActivityResult comes back through
                // this call.
                startActivityForResult(intent, 2);
                overridePendingTransition(0, R.anim.splash_fade_out);
            }
        }
    }

    /**
     * This method invoked on Edit Cartitem
     */
    @Override
    public void onCartItemEdited(WidShopCartItem item) {

        // The edited item itself is not read; the current category list and the menu are simply
        // refreshed.
        setSelectedData();
        invalidateOptionsMenu();
    }

    /**
     * This method invoked on Delete Cart item
     */
    @Override
    public void onCartItemDeleted(WidShopCartItem item) {
        // Removal uses equals on the cart list, then the list and the badge are refreshed to
        // match.
        Util.finalOrder.remove(item);
        setSelectedData();
        invalidateOptionsMenu();
    }
}
