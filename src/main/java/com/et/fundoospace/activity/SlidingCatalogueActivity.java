/*
 * Runs a shopping catalogue for one promo, which the caller must put in the static businessPromo
 * before starting the screen. Main categories sit in a sliding layer; picking one fills a
 * horizontal strip of its subcategories, and picking a subcategory fetches its products from the
 * web service into a second strip. The product chosen from that strip, or from a search result,
 * fills the detail pane with unit buttons, price, quantity and stock status. Cart entries live in
 * the shared static Util.finalOrder, which onCreate resets. Placing an order checks quantities,
 * the minimum amount and stock, then starts OrderDetailsActivity for a result.
 */
package com.et.fundoospace.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.BusinessPromosHlvAdapter;
import com.et.fundoospace.adapter.ProductsHlvAdapter;
import com.et.fundoospace.adapter.SubCatPromosHlvAdapter;
import com.et.fundoospace.components.HorizontalListView;
import com.et.fundoospace.components.TouchImageView;
import com.et.fundoospace.dialog.CartItemsDialog;
import com.et.fundoospace.dialog.ItemSearchResultDialog;
import com.et.fundoospace.entity.WidSubCategoryItem;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.MenuPrice;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.AddToCartListener;
import com.et.fundoospace.listeners.EditToCartListener;
import com.et.fundoospace.listeners.PlaceOrderListener;
import com.et.fundoospace.listeners.SetProductListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.util.ArrayList;

/**
 * Data for this Activity is provided as static object of {@link Adv} class normally represented as {@link #businessPromo}
 * param
 */
public class SlidingCatalogueActivity extends BaseActivity implements View.OnClickListener, PlaceOrderListener, SetProductListener, EditToCartListener, AddToCartListener {

    // Sliding Layer
    private SlidingLayer mSlidingLayer;

    // Current Promo Data & its position
    public static Adv businessPromo;
    /**
     * Index into businessPromo.getWidItems() of the main category to open first, read from the
     * "PROMO_POSITION" extra with a default of 0; it is only used in onCreate.
     */
    private int promoPosition = 0;

    // Main Categories List
    private ListView listViewMainCategories;

    // Selected Promo's SubCategory List
    private HorizontalListView hlvMenuCategories;
    private SubCatPromosHlvAdapter subCatPromosHlvAdapter;

    // Products of Current Selected Category
    private HorizontalListView hlvProducts;
    private ProductsHlvAdapter productsAdapter;
    /**
     * Backs the product strip and is read by position in its click handler; each fetch result
     * assigns a new list here and hands it to the adapter again, so the two stay the same object.
     */
    private ArrayList<WidShopCartItem> arrCurrentProducts = new ArrayList<>();

    // SubCategory Promos Current Data
    private ArrayList<WidSubCategoryItem> arrCurrentSubCatPromoItems = new ArrayList<>();

    // MainScrollView
    private ScrollView scrollViewMain;

    // UI Widgets of Current Selected Item
    private TextView txtCategoryName, txtProductName, txtPrice, txtAvailabilityStatus, txtAvailableItems,
            txtProductDesc;
    private EditText edtQuantity;
    private TouchImageView imgProduct;
    private RadioGroup rdoGrpSize;
    private LinearLayout linLayUnits, linLayProductDesc;

    /**
     * Shows while a request runs; getFrequentlyBoughtItems also reads its visibility as a busy
     * flag.
     */
    private ProgressBar progressBar;

    // Current selected Product
    private WidShopCartItem selectedProduct;

    /**
     * Its icon mirrors businessPromo.isFavMarked(); the heart is set to the marked state after a
     * like succeeds.
     */
    private ImageView imgBtnFav;

    /**
     * Last list parsed by searchedItemsListener, from either a search or a frequently-bought
     * request.
     */
    public ArrayList<WidShopCartItem> searchedItems;
    /**
     * Set from the "close" extra of a result with code 3 and passed on to this screen's own
     * caller.
     */
    private boolean close = false;

    // Search Menu
    private MenuItem menuItemSearch;
    /**
     * Taken from the search menu item in onCreateOptionsMenu, so it is null until the menu has
     * been built.
     */
    private SearchView searchView;

    /**
     * One Gson instance parses both product-list responses and search responses.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound by inItAllUiViews before any step below touches them, so the
        // order of the calls in this method matters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_catalogue);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A new list replaces the shared cart every time the screen is created, so entries left by
        // an earlier instance are dropped; every cart method below reads and changes this list.
        Util.finalOrder = new ArrayList<WidShopCartItem>();

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
        }

        inItAllUiViews();

        checkForGuidelines();

        // Read after the views are bound but before any data is shown, since setUpSubCatPromosList
        // uses it right away.
        promoPosition = getIntent().getIntExtra("PROMO_POSITION", 0);
        // With no promo set by the caller the screen shows a toast and closes at once, without
        // loading anything.
        if (businessPromo != null) {
            setFavViewedCountsData();
            setBusinessPromos();
            if (businessPromo.getWidItems().size() > 0) {
                // Opens the main category given by promoPosition; the index must lie within
                // getWidItems(), as get(pos) is used on it.
                setUpSubCatPromosList(promoPosition);

                if (arrCurrentSubCatPromoItems.size() > 0) {
                    // Loads products of the first subcategory, so the screen opens with a product
                    // already selected once the request returns.
                    makeACallToFetchItemsList(arrCurrentSubCatPromoItems.get(0));
                }
            }
        } else {
            showToastShort("Invalid data item found");
            finish();
        }
    }


    /**
     * Only sets the favourite icon from the promo's flag; no counts are shown here.
     */
    private void setFavViewedCountsData() {
        if (businessPromo.isFavMarked()) {
            imgBtnFav.setImageResource(R.drawable.ic_cat_btn_fav);
        } else {
            imgBtnFav.setImageResource(R.drawable.ic_cat_btn_unfav);
        }
    }

    /**
     * Sends the like for the current promo and, on success, marks it and switches the icon; on
     * error only a toast is shown and the flag stays false.
     */
    private void likeThisPromo() {
        progressBar.setVisibility(View.VISIBLE);
        // The callback uses this captured reference, so it still marks the same promo after
        // onDestroy has set the static field to null.
        final Adv likedPromo = businessPromo;
        WebServiceHandler.likePromo(mContext, ETPreferenceManager.getUserVO(mContext), businessPromo.getId(), new
                WebServiceListener() {
                    @Override
                    public void onResult(String response) {
                        progressBar.setVisibility(View.GONE);
                        showToastShort("You liked these items");
                        likedPromo.setIsFavMarked(true);
                        imgBtnFav.setImageResource(R.drawable.ic_cat_btn_fav);
                    }

                    @Override
                    public void onError(int responseCode, String errorMessage) {
                        progressBar.setVisibility(View.GONE);
                        showToastShort("Error occurred while making this operation");
                    }
                });
    }

    /**
     * Makes the given item the selected product and fills the detail pane from it. For items with
     * units it rebuilds one radio button per price entry, checks the first, and takes the price,
     * unit price id and stock from that entry before the stock check. Items without units keep
     * their own price and stock. Called from the product strip, from a fetch result and from a
     * search result.
     */
    private void setProductSelection(WidShopCartItem searchedItem) {
        selectedProduct = searchedItem;

        txtProductName.setText(selectedProduct.getItemName());
        Util.loadWithPicassoWithOriginal(mContext, selectedProduct.getFilePath(), imgProduct);

        // An empty price string shows nothing instead of a bare currency prefix; otherwise it is
        // the currency string, a space and the price.
        txtPrice.setText("".equals(selectedProduct.getPrice()) ? "" : getString(R.string.Rs) + " " + selectedProduct
                .getPrice());

        txtProductDesc.setText(selectedProduct.getDescription());

        // Puts the cursor after the first character, or at 0 when the field is empty, so the index
        // never passes the text length.
        edtQuantity.setSelection(Math.min(1, edtQuantity.getText().length()));

        if (selectedProduct.isUnitAvailable()) {
            linLayUnits.setVisibility(View.VISIBLE);
            // Buttons of the previous product are removed first; otherwise each selection would
            // add to the old list.
            rdoGrpSize.removeAllViews();
            ArrayList<MenuPrice> arrPrises = selectedProduct.getItemPrice();
            if (arrPrises.size() > 0) {
                // When the price list is empty the unit row is shown with no buttons, and stock
                // text and quantity are not refreshed.
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Radio button ids are the indexes into the product's price list
                for (int i = 0; i < arrPrises.size(); i++) {
                    RadioButton rdoBtnUnit = (RadioButton) inflater.inflate(R.layout.rdo_btn_unit, null);
                    rdoBtnUnit.setText(arrPrises.get(i).getItemUnit());
                    rdoBtnUnit.setId(i);
                    rdoGrpSize.addView(rdoBtnUnit);
                }
                // The first price entry is the default unit, matching the button checked just
                // below.
                selectedProduct.setUnitPriceId(arrPrises.get(0).getId());

                ((RadioButton) rdoGrpSize.getChildAt(0)).setChecked(true);
                ((RadioButton) rdoGrpSize.getChildAt(0)).setSelected(true);

                // Checking the first button also fires rdoGrpSize's change listener, which sets
                // the same price, unit price id and stock; these lines set them again directly.
                txtPrice.setText(getString(R.string.Rs) + " " + selectedProduct.getItemPrice().get(0).getItemPrice());

                selectedProduct.setStockQuantity(arrPrises.get(0).getStockQuantity());
                checkForStockQuantity();
            }
        } else {
            linLayUnits.setVisibility(View.GONE);

            checkForStockQuantity();
        }
        // A product picked while the category layer is open also closes that layer.
        if (mSlidingLayer.isOpened()) {
            mSlidingLayer.closeLayer(true);
        }
    }

    /**
     * Resets quantity to 1 and sets the stock labels from selectedProduct's stock. With stock
     * management on, -1 counts as in stock with no count shown, any other value of 0 or less shows
     * "Out Of Stock" and leaves the quantity as it was, and a positive value shows the count, e.g.
     * 5 gives "In Stock" and "5 items left". With stock management off only the quantity is reset.
     */
    private void checkForStockQuantity() {
        if (Util.isStockMgmt) {
            if (selectedProduct.getStockQuantity() <= 0 == true) {
                if (selectedProduct.getStockQuantity() == -1) {
                    edtQuantity.setText("1");
                    edtQuantity.setSelection(1);
                    txtAvailabilityStatus.setText("In Stock");
                    txtAvailableItems.setText("");
                } else {
                    txtAvailabilityStatus.setText("Out Of Stock");
                    txtAvailableItems.setText("No items available");
                }
            } else {
                edtQuantity.setText("1");
                edtQuantity.setSelection(1);
                txtAvailabilityStatus.setText("In Stock");
                txtAvailableItems.setText(selectedProduct.getStockQuantity() != -1 ? selectedProduct.getStockQuantity() + " items left" : "");
            }
        } else {
            edtQuantity.setText("1");
            edtQuantity.setSelection(1);
        }
    }

    /**
     * Shows the help overlay until the user taps "Got it", which hides it and stores the flag.
     * Tapping the overlay elsewhere only hides it, so it shows again next time the screen opens.
     */
    private void checkForGuidelines() {
        final RelativeLayout relLayGuide = (RelativeLayout) findViewById(R.id.relLayGuide);
        if (!ETPreferenceManager.readBoolean(mContext, "IS_SLIDING_CATALOG_GUIDE_SHOWN")) {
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
                    ETPreferenceManager.writeBoolean(mContext, "IS_SLIDING_CATALOG_GUIDE_SHOWN", true);
                }
            });
        } else {
            relLayGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view and wires its listeners; it reads no promo data, so onCreate can call it
     * before checking businessPromo.
     */
    private void inItAllUiViews() {
        mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);

        listViewMainCategories = (ListView) findViewById(R.id.listViewMainCategories);
        // A main category tap rebuilds the subcategory strip for that position and loads the first
        // subcategory's products, as onCreate does for promoPosition.
        listViewMainCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setUpSubCatPromosList(position);

                if (arrCurrentSubCatPromoItems.size() > 0) {
                    makeACallToFetchItemsList(arrCurrentSubCatPromoItems.get(0));
                }
            }
        });

        scrollViewMain = (ScrollView) findViewById(R.id.scrollViewMain);
        // Returning true while the layer is open consumes the touch, so the first touch only
        // closes the layer and does not scroll; with the layer closed the scroll view handles the
        // touch as usual.
        scrollViewMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSlidingLayer.isOpened()) {
                    mSlidingLayer.closeLayer(true);
                    return true;
                }
                return false;
            }
        });

        scrollViewMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingLayer.isOpened()) {
                    mSlidingLayer.closeLayer(true);
                }
            }
        });

        // Current Product
        txtProductName = (TextView) findViewById(R.id.txtProductName);
        imgProduct = (TouchImageView) findViewById(R.id.imgProduct);

        // Products
        productsAdapter = new ProductsHlvAdapter(mContext, arrCurrentProducts);
        txtCategoryName = (TextView) findViewById(R.id.txtCategoryName);
        hlvProducts = (HorizontalListView) findViewById(R.id.hlvProducts);
        hlvProducts.setAdapter(productsAdapter);
        hlvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes arrCurrentProducts, which is the list last handed to
                // productsAdapter.
                setProductSelection(arrCurrentProducts.get(position));

                edtQuantity.clearFocus();
                // Scrolls back to the top so the detail pane of the new product is in view.
                scrollViewMain.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        linLayProductDesc = (LinearLayout) findViewById(R.id.linLayProductDesc);
        ImageView imgProductInfo = (ImageView) findViewById(R.id.imgProductInfo);
        imgProductInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.expandOrCollapse(linLayProductDesc);
            }
        });

        linLayUnits = (LinearLayout) findViewById(R.id.linLayUnits);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtAvailabilityStatus = (TextView) findViewById(R.id.txtAvailabilityStatus);
        txtAvailableItems = (TextView) findViewById(R.id.txtAvailableItems);
        txtProductDesc = (TextView) findViewById(R.id.txtProductDesc);
        edtQuantity = (EditText) findViewById(R.id.edtQuantity);

        // The watcher is attached only if stock management is on when the screen is created.
        if (Util.isStockMgmt) {
            edtQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stock -1 means no limit, so no check is made; the check also waits until a
                    // product is selected.
                    if (selectedProduct != null && selectedProduct.getStockQuantity() != -1) {
                        try {
                            // E.g. with 3 in stock, typing 5 sets the error and typing 2 clears
                            // it; text that does not parse, such as an empty field, is only logged
                            // and any earlier error stays.
                            if (Integer.parseInt(edtQuantity.getText().toString()) > selectedProduct
                                    .getStockQuantity()) {
                                edtQuantity.setError("Quantity exceeds available items");
                            } else {
                                edtQuantity.setError(null);
                            }
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        rdoGrpSize = (RadioGroup) findViewById(R.id.rdoGrpSize);
        rdoGrpSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is the index into getItemPrice(), so it selects the price entry
                // directly; buttons exist only after setProductSelection has set selectedProduct.
                int pos = rdoGrpSize.getCheckedRadioButtonId();

                txtPrice.setText(getString(R.string.Rs) + " " + selectedProduct.getItemPrice().get(pos).getItemPrice());

                selectedProduct.setUnitPriceId(selectedProduct.getItemPrice().get(pos).getId());

                // Stock is per unit, so switching units replaces the product's stock and reruns
                // the stock check, which also resets the quantity to 1.
                selectedProduct.setStockQuantity(selectedProduct.getItemPrice().get(pos).getStockQuantity());
                checkForStockQuantity();
            }
        });

        hlvMenuCategories = (HorizontalListView) findViewById(R.id.hlvMenuCategories);
        hlvMenuCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes arrCurrentSubCatPromoItems, the list last given to
                // subCatPromosHlvAdapter.
                makeACallToFetchItemsList(arrCurrentSubCatPromoItems.get(position));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgBtnFav = (ImageView) findViewById(R.id.imgBtnFav);
        // The favourite, share, add-to-cart and place-order buttons all go to this activity's
        // onClick.
        imgBtnFav.setOnClickListener(this);

        ImageView imgBtnShare = (ImageView) findViewById(R.id.imgBtnShare);
        imgBtnShare.setOnClickListener(this);

        ImageView imgBtnAddToCart = (ImageView) findViewById(R.id.imgBtnAddToCart);
        imgBtnAddToCart.setOnClickListener(this);

        Button btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);
        btnPlaceOrder.setOnClickListener(this);
    }

    /**
     * Title and header change at once, and the product strip is emptied before the request, so the
     * old products do not show while loading. On success the parsed list replaces
     * arrCurrentProducts and its first item is selected; on error only the progress bar is hidden
     * and the strip stays empty.
     */
    private void makeACallToFetchItemsList(final WidSubCategoryItem widSubCategoryItem) {
        setTitle(widSubCategoryItem.getSubCategoryName());

        txtCategoryName.setText(widSubCategoryItem.getSubCategoryName());

        arrCurrentProducts.clear();
        productsAdapter.setArrProducts(arrCurrentProducts);
        productsAdapter.notifyDataSetChanged();

        progressBar.setVisibility(View.VISIBLE);
        WebServiceHandler.getSubCategoryItems(mContext, ETPreferenceManager.getUserVO(mContext), widSubCategoryItem.getId(), new WebServiceListener() {
            @Override
            public void onResult(String response) {
                progressBar.setVisibility(View.GONE);

                // Gson builds a new list here, so the adapter must be given this list again below
                // rather than keep the old one.
                arrCurrentProducts = gson.fromJson(response, new TypeToken<ArrayList<WidShopCartItem>>() {
                }.getType());

                productsAdapter.setArrProducts(arrCurrentProducts);
                productsAdapter.notifyDataSetChanged();

                // An empty result leaves the previous product in the detail pane.
                if (arrCurrentProducts.size() > 0) {
                    setProductSelection(arrCurrentProducts.get(0));
                }
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the main category list only when the promo has category items; no adapter is set
     * otherwise.
     */
    private void setBusinessPromos() {
        if (businessPromo.getWidItems() != null) {
            listViewMainCategories.setAdapter(new BusinessPromosHlvAdapter(mContext, businessPromo.getWidItems()));
        }
    }

    /**
     * Points arrCurrentSubCatPromoItems at the chosen category's subcategories. The adapter is
     * created on the first call and later calls swap its list and refresh it, so the strip keeps
     * one adapter.
     */
    private void setUpSubCatPromosList(int pos) {
        arrCurrentSubCatPromoItems = businessPromo.getWidItems().get(pos).getSubCategoryItems();
        if (subCatPromosHlvAdapter == null) {
            subCatPromosHlvAdapter = new SubCatPromosHlvAdapter(mContext, arrCurrentSubCatPromoItems);
            hlvMenuCategories.setAdapter(subCatPromosHlvAdapter);
        } else {
            subCatPromosHlvAdapter.setArrLstItems(arrCurrentSubCatPromoItems);
            subCatPromosHlvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt after each invalidateOptionsMenu call in this class, which is how the cart badge
        // follows Util.finalOrder.
        getMenuInflater().inflate(R.menu.menu_sliding_catalogue, menu);
        final MenuItem item = menu.findItem(R.id.menu_cart);
        // The cart item shows only when the cart has entries, with the count as a badge, e.g. 3
        // entries give a badge of 3.
        if (Util.finalOrder.size() > 0) {
            item.setIcon(Util.buildBadgeActionDrawable(mContext, Util.finalOrder.size(), R.drawable.ic_action_cart));
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        menuItemSearch = menu.findItem(R.id.menu_search);
        menuItemSearch.setVisible(true);

        searchView = (SearchView) menuItemSearch.getActionView();
        searchView.setQueryHint(getString(R.string.search_for) + " Items...");
        // Looks up the SearchView's own text field to recolour its hint and catch the keyboard's
        // search action.
        final EditText searchEdt = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEdt.setHintTextColor(getResources().getColor(R.color.white));

        searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. With a network the keyboard is hidden and the
                // trimmed text is searched, and returning true consumes the action; offline a
                // toast shows and false is returned.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Util.isNetworkAvailable(mContext)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);

                        makeACallForSearchItems(searchEdt.getText().toString().trim());
                        return true;
                    } else {
                        showToastShort(getString(R.string.toast_enable_internet_connection));
                    }
                }
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shared by the search and frequently-bought requests. A non-empty result clears and collapses
     * the search box and opens ItemSearchResultDialog with the items; an empty result, a null
     * parse or an error shows "No items found.". The progress bar is hidden in every case.
     */
    WebServiceListener searchedItemsListener = new WebServiceListener() {
        @Override
        public void onResult(String response) {
            searchedItems = gson.fromJson(response, new TypeToken<ArrayList<WidShopCartItem>>() {
            }.getType());

            if (searchedItems != null && searchedItems.size() > 0) {
                searchView.setQuery("", false);
                menuItemSearch.collapseActionView();

                ItemSearchResultDialog dialog = new ItemSearchResultDialog(SlidingCatalogueActivity.this, searchedItems);
                dialog.show();
            } else {
                showToastShort("No items found.");
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            showToastShort("No items found.");
            progressBar.setVisibility(View.GONE);
        }
    };

    private void makeACallForSearchItems(String searchText) {
        progressBar.setVisibility(View.VISIBLE);
        // The search is limited to the current promo by its id.
        WebServiceHandler.searchSubCategoryItem(mContext, ETPreferenceManager.getUserVO(mContext), businessPromo.getId(), searchText, searchedItemsListener);
    }

    /**
     * Refuses to start while the progress bar shows, using it as the busy flag; the other requests
     * in this class do not check it.
     */
    private void getFrequentlyBoughtItems() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            showToastShort("Please wait while operation in progress.");
        } else {
            progressBar.setVisibility(View.VISIBLE);
            WebServiceHandler.getFrequentlyBoughtItems(mContext, ETPreferenceManager.getUserVO(mContext), businessPromo.getId(), searchedItemsListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else gets the result of the base class.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_cart:
                showItemsCartDialog();
                break;

            case R.id.menu_frequently_bought:
                getFrequentlyBoughtItems();
                break;

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Dismissing the cart dialog refreshes the menu, since entries may have been edited or deleted
     * inside it.
     */
    private void showItemsCartDialog() {
        CartItemsDialog dialog = new CartItemsDialog(SlidingCatalogueActivity.this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                invalidateOptionsMenu();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnFav:
                if (businessPromo != null) {
                    // A promo already marked sends no request, only a toast.
                    if (!businessPromo.isFavMarked()) {
                        likeThisPromo();
                    } else {
                        showToastShort("You already liked these items");
                    }
                } else {
                    showToastShort("Data not loaded yet.");
                }
                break;
            case R.id.imgBtnShare:
                if (businessPromo != null) {
                    displayShareItemDialog(businessPromo);
                } else {
                    showToastShort("Invalid data to share");
                }
                break;

            case R.id.imgBtnAddToCart:
                // Before the first product has loaded there is no selection to add.
                if (selectedProduct != null) {
                    if (isValidOrder()) {
                        // The cart gets a new WidShopCartItem built from selectedProduct, and the
                        // toast shows only when isValidOrder passes.
                        onItemAddedToCart(new WidShopCartItem(selectedProduct));
                        showToastShort("Item has been Added in Cart successfully");
                    }
                } else {
                    showToastShort("Please wait while loading data.");
                }
                break;

            case R.id.btnPlaceOrder:
                onPlaceOrderClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the quantity field and copies the chosen unit's price and unit name and the parsed
     * quantity into selectedProduct. It returns true only when the quantity parses and the field
     * has no error. E.g. a blank field gets an error, then fails to parse, shows a toast and
     * returns false; with 3 in stock and 5 typed, the quantity 5 is stored but false is returned.
     */
    private boolean isValidOrder() {
        if ("".equals(edtQuantity.getText().toString().trim())) {
            edtQuantity.setError("Quantity should not be blank");
        } else {
            edtQuantity.setError(null);

            if (Util.isStockMgmt) {
                if (selectedProduct.getStockQuantity() != -1) {
                    try {
                        if (Integer.parseInt(edtQuantity.getText().toString()) > selectedProduct.getStockQuantity()) {
                            edtQuantity.setError("Quantity exceeds available items");
                        } else {
                            edtQuantity.setError(null);
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        if (selectedProduct.isUnitAvailable()) {
            // The checked id is the index into getItemPrice(), as set when the buttons were built.
            int pos = rdoGrpSize.getCheckedRadioButtonId();

            selectedProduct.setPrice(selectedProduct.getItemPrice().get(pos).getItemPrice());
            selectedProduct.setUnits(selectedProduct.getItemPrice().get(pos).getItemUnit());
        }

        try {
            int qty = Integer.parseInt(edtQuantity.getText().toString().trim());
            selectedProduct.setQuantity(qty);
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, "Please enter valid quantity", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The error set above for blank or over-stock input is what makes this false.
        return edtQuantity.getError() == null;
    }

    private boolean checkMinimumOrderAmount() {
        // The minimum is the promo's own; PromoHandler, which starts this screen, passes no minimum amount.
        float minAmount = businessPromo.getMinimumAmount();
        // E.g. a minimum of 200 with a cart total of 150 shows the alert and returns false.
        if (minAmount > getTotalAmount()) {
            showAlert("Your order should not be less than " + getString(R.string.Rs) + " " + minAmount);
            return false;
        }
        return true;
    }

    /**
     * Sums quantity times price over Util.finalOrder, parsing each price string. E.g. 2 at "50"
     * plus 1 at "abc" gives 100, and the unparsable price is set to "0" in the cart entry.
     */
    private float getTotalAmount() {
        float totalAmount = 0f;
        if (Util.finalOrder != null) {
            for (WidShopCartItem i : Util.finalOrder) {
                try {
                    float unitPrice = Float.parseFloat(i.getPrice());
                    totalAmount += i.getQuantity() * unitPrice;
                } catch (NumberFormatException ex) {
                    i.setPrice("0");
                    ex.printStackTrace();
                }
            }
        }

        return totalAmount;
    }

    /**
     * An empty cart, or any entry with a quantity of 0 or less, shows an alert and fails; the
     * first such entry is the one named.
     */
    private boolean checkFinalOrder() {
        if (Util.finalOrder.size() != 0) {
            for (WidShopCartItem i : Util.finalOrder) {
                if (i.getQuantity() <= 0) {
                    showAlert("Please insert quantity for: " + i.getItemName());
                    return false;
                }
            }
            return true;
        } else {
            showAlert("Select atleast one item to place order.");
            return false;
        }
    }

    /**
     * A result with code 3 and a true "close" extra passes the same result to this screen's caller
     * and finishes, closing the chain of screens. Any other result refreshes the menu, as the cart
     * may have changed on the next screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3 && data != null) {
            close = data.getBooleanExtra("close", false);
            if (close) {
                Intent intent = new Intent();
                intent.putExtra("close", close);
                setResult(3, intent);
                finish();
            }
        } else {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onPlaceOrderClicked() {
        // Clearing focus first ends any edit in progress before the cart is checked.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }

        // The minimum amount is checked only after every entry has a positive quantity.
        if (checkFinalOrder() && checkMinimumOrderAmount()) {
            // Runs before the stock check, so stock is checked on the cart as it stands after this
            // call.
            Util.checkForItemDuplication();

            if (Util.isOrderItemsInStock() == false) {
                // With items out of stock the cart dialog opens so the user can change them, and
                // no order screen starts.
                showItemsCartDialog();

                showToastLong(getString(R.string.items_out_of_stock));
            } else {
                Intent intent = new Intent(this, OrderDetailsActivity.class);
                intent.putExtra("tax_data", "");

                // The promo id is sent under both "adv_id" and "promo_id".
                intent.putExtra("adv_id", businessPromo.getId());

                intent.putExtra("promo_id", businessPromo.getId());
                intent.putExtra("adv_Name", businessPromo.getMerchantName());
                intent.putExtra("adv_desc", businessPromo.getMerchantAddress());
                intent.putExtra("adv_channel_id", businessPromo.getChannelId());

                intent.putExtra("adv_paymentOptions", businessPromo.getPaymentOptions());
                intent.putExtra("adv_deliveryOptions", businessPromo.getDeliveryOptions());
                intent.putExtra("adv_min_amount", businessPromo.getMinimumAmount());

                intent.putExtra("type", 5);
                // The next screen can return result code 3, which onActivityResult handles.
                startActivityForResult(intent, 3);
                overridePendingTransition(0, R.anim.splash_fade_out);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open category layer; only a second press leaves the screen.
        if (mSlidingLayer.isOpened()) {
            mSlidingLayer.closeLayer(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static promo means the next start needs fresh data from the caller;
        // callbacks that captured the object still hold it.
        businessPromo = null;
    }

    @Override
    public void onSearchedProductClicked(WidShopCartItem searchedItem) {
        // Same steps as a tap in the product strip: select the item, drop focus from the quantity
        // field and scroll to the top.
        setProductSelection(searchedItem);

        edtQuantity.clearFocus();
        scrollViewMain.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void onCartItemEdited(WidShopCartItem item) {
        // Only the badge needs refreshing; the edited entry is already in Util.finalOrder.
        invalidateOptionsMenu();
    }

    @Override
    public void onCartItemDeleted(WidShopCartItem item) {
        // List.remove(Object) matches the item by its equals method and removes at most one entry.
        Util.finalOrder.remove(item);
        invalidateOptionsMenu();
    }

    /**
     * Merges one item into the cart. The first entry with the same id, and the same units when
     * that entry has units, gets the new quantity in place of its old one; with no match the item
     * is appended. E.g. with id 7 "1kg" at quantity 2, adding id 7 "1kg" at 5 leaves one entry at
     * 5, while adding id 7 "500g" appends a new entry.
     */
    @Override
    public void onItemAddedToCart(WidShopCartItem selectedProduct) {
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

                if (isItemAdded) {
                    break;
                }
            }

            if (!isItemAdded) {
                Util.finalOrder.add(selectedProduct);
            }
        }
        // Runs even for a null item, which only refreshes the badge.
        invalidateOptionsMenu();
    }

    /**
     * Adds several items at quantity 1 each. A match by id, and by units when the cart entry has
     * units, gets 1 added to its quantity, not replaced as in onItemAddedToCart; with no match the
     * item is appended.
     */
    @Override
    public void onItemsAddedToCart(ArrayList<WidShopCartItem> arrItems) {
        int addedItems = 0;
        for (WidShopCartItem cartItem : arrItems) {
            cartItem.setQuantity(1);

            boolean isItemAdded = false;
            // The bound skips the addedItems entries appended during this call, so only entries
            // present before it are merged. E.g. a cart with id 4 at 2 and items [4, 9, 9] gives
            // id 4 at 3 and two separate id 9 entries.
            for (int i = 0; i < Util.finalOrder.size() - addedItems; i++) {
                if (cartItem.getId() == Util.finalOrder.get(i).getId()) {
                    if (Util.finalOrder.get(i).isUnitAvailable()) {
                        if (cartItem.getUnits().equals(Util.finalOrder.get(i).getUnits())) {
                            Util.finalOrder.get(i).setQuantity(Util.finalOrder.get(i).getQuantity() + cartItem.getQuantity());
                            isItemAdded = true;
                        }
                    } else {
                        Util.finalOrder.get(i).setQuantity(Util.finalOrder.get(i).getQuantity() + cartItem.getQuantity());
                        isItemAdded = true;
                    }
                }

                if (isItemAdded) {
                    break;
                }
            }

            if (!isItemAdded) {
                Util.finalOrder.add(cartItem);
                addedItems++;
            }
        }

        // One refresh after the loop updates the badge for all the items added.
        invalidateOptionsMenu();
    }
}
