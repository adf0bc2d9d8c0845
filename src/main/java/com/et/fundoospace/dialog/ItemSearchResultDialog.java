/*
 * Lists search results through SearchedProductsLvAdapter and stands between that adapter and the
 * host context. Add, edit and delete callbacks from rows are forwarded to the context's listeners,
 * and then the list is redrawn to show the new cart state. A header icon adds every searched item
 * after a confirmation alert. Long presses on the two header icons show a toast naming their
 * action. When the host is MenuCardActivity, no SetProductListener is passed to the adapter.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.MenuCardActivity;
import com.et.fundoospace.adapter.SearchedProductsLvAdapter;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.AddToCartListener;
import com.et.fundoospace.listeners.EditToCartListener;
import com.et.fundoospace.listeners.SetProductListener;

import java.util.ArrayList;

public class ItemSearchResultDialog extends Dialog implements AddToCartListener, EditToCartListener {


    private Context mContext;
    private ListView listViewItems;
    /**
     * The same list is given to the adapter and passed whole when all items are added.
     */
    public ArrayList<WidShopCartItem> searchedItems;
    private SearchedProductsLvAdapter searchedProductsLvAdapter;
    private SetProductListener setProductListener;
    private AddToCartListener addToCartListener;
    private EditToCartListener editToCartListener;

    public ItemSearchResultDialog(Context context, ArrayList<WidShopCartItem> searchedItems) {
        super(context);
        mContext = context;
        this.searchedItems = searchedItems;
        // MenuCardActivity gets a null SetProductListener, and any other context must implement
        // it. Every context must implement AddToCartListener and EditToCartListener, or the casts
        // throw ClassCastException.
        if (mContext instanceof MenuCardActivity) {
            setProductListener = null;
        } else {
            setProductListener = (SetProductListener) mContext;
        }
        addToCartListener = (AddToCartListener) mContext;
        editToCartListener = (EditToCartListener) mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_item_search_result);
        inItAllUiViews();
        // The adapter receives this dialog, so row callbacks come back through the overrides below
        // and trigger a list refresh.
        searchedProductsLvAdapter = new SearchedProductsLvAdapter(mContext, searchedItems, this, setProductListener);
        listViewItems.setAdapter(searchedProductsLvAdapter);
    }

    private void inItAllUiViews() {
        listViewItems = (ListView) findViewById(R.id.listViewItems);
        ImageView imgClose = (ImageView) findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imgClose.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, "Close searched result", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        ImageView imgAddAllItems = (ImageView) findViewById(R.id.imgAddAllItems);
        imgAddAllItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Yes, the whole result list goes straight to the host listener rather than
                // through this dialog's onItemsAddedToCart, so no list refresh runs. Both the
                // alert and this dialog then close. No closes only the alert.
                new AlertDialog.Builder(
                        mContext).setTitle("Add All Items")
                        .setMessage("Are you sure do you want to add all items to cart?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        addToCartListener.onItemsAddedToCart(searchedItems);
                                        Toast.makeText(mContext,
                                                "All items has been added to cart successfully",
                                                Toast.LENGTH_SHORT
                                        ).show();
                                        dialog.dismiss();
                                        ItemSearchResultDialog.this.dismiss();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setIcon(
                                android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        imgAddAllItems.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, "Add All Items to Cart", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    @Override
    public void onItemAddedToCart(WidShopCartItem cartItem) {
        // The host updates the cart first, then the rows redraw from it.
        addToCartListener.onItemAddedToCart(cartItem);
        searchedProductsLvAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemsAddedToCart(ArrayList<WidShopCartItem> arrCartItems) {
        addToCartListener.onItemsAddedToCart(arrCartItems);
        searchedProductsLvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCartItemEdited(WidShopCartItem menuItem) {
        editToCartListener.onCartItemEdited(menuItem);
        searchedProductsLvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCartItemDeleted(WidShopCartItem menuItem) {
        editToCartListener.onCartItemDeleted(menuItem);
        searchedProductsLvAdapter.notifyDataSetChanged();
    }
}
