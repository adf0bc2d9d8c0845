/*
 * Lists product search results and lets the user add each item to, or remove it from, the shared
 * cart held in Util.finalOrder. Tapping a row, or checking its box, opens AddMenuToCartDialog with
 * the ItemSearchResultDialog as the add listener. When that dialog closes, the adapter refreshes
 * so each checkbox is worked out again from the cart. Unchecking removes every cart entry with the
 * item's id and then notifies the same listener with an empty list. The ItemSearchResultDialog
 * passed in serves as both the add listener and the edit listener.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.dialog.AddMenuToCartDialog;
import com.et.fundoospace.dialog.ItemSearchResultDialog;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.AddToCartListener;
import com.et.fundoospace.listeners.EditToCartListener;
import com.et.fundoospace.listeners.SetProductListener;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class SearchedProductsLvAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<WidShopCartItem> arrSearchedItems;
    private AddToCartListener addToCartListener;
    private EditToCartListener editToCartListener;
    private SetProductListener setProductListener;
    private ItemSearchResultDialog itemSearchResultDialog;

    public SearchedProductsLvAdapter(Context mContext, ArrayList<WidShopCartItem> arrSearchedItems, ItemSearchResultDialog itemSearchResultDialog, SetProductListener setProductListener) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.arrSearchedItems = arrSearchedItems;
        this.addToCartListener = itemSearchResultDialog;
        this.editToCartListener = itemSearchResultDialog;
        this.setProductListener = setProductListener;
        this.itemSearchResultDialog = itemSearchResultDialog;
    }

    /**
     * Swaps the backing list without refreshing; the caller must call notifyDataSetChanged for the
     * list view to show the new items.
     */
    public void setArrMenuItems(ArrayList<WidShopCartItem> arrSearchedItems) {
        this.arrSearchedItems = arrSearchedItems;
    }

    @Override
    public int getCount() {
        return arrSearchedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return arrSearchedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the item's own id rather than its position.
        return arrSearchedItems.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.each_search_product_lv_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WidShopCartItem item = arrSearchedItems.get(position);
        holder.textProductName.setText(item.getItemName());
        holder.textProductDesc.setText(item.getDescription());
        // An empty price string leaves the price blank; otherwise the currency string and the
        // price are joined with a space.
        holder.textProductPrice.setText(!"".equals(item.getPrice()) ? mContext.getString(R.string.Rs) + " " + item.getPrice() : "");
        // Falls back to the word "unit" when the item has no units.
        holder.textViewUnit.setText((item.getUnits() != null ? item.getUnits() : "unit"));

        Util.loadWithPicassoWithOriginal(mContext, item.getFilePath(), holder.imgProduct);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddMenuToCartDialog dialog = new AddMenuToCartDialog(mContext, item, addToCartListener);
                dialog.show();
                // Refreshing on dismiss redraws the rows, so the checkbox shows whether the item
                // actually ended up in the cart.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyDataSetChanged();
                    }
                });
            }
        });

        // Membership is worked out by id against Util.finalOrder on every bind, so a recycled row
        // does not carry over another item's checked state.
        boolean isInCart = false;
        for (WidShopCartItem cartItem : Util.finalOrder) {
            if (cartItem.getId() == item.getId()) {
                isInCart = true;
                break;
            }
        }
        holder.checkBoxIsInCart.setChecked(isInCart);
        holder.checkBoxIsInCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so checked means the user wants to add
                // the item and the add dialog opens. If that dialog is dismissed without adding,
                // the refresh on dismiss unchecks the box again.
                if (((CheckBox) v).isChecked()) {
                    AddMenuToCartDialog dialog = new AddMenuToCartDialog(mContext, item, addToCartListener);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    removeItemFromCart(item);
                }
            }
        });

        return convertView;
    }

    /**
     * Removes every cart entry whose id matches, then redraws the rows and notifies the add
     * listener with an empty list.
     */
    private void removeItemFromCart(WidShopCartItem item) {
        for (int i = 0; i < Util.finalOrder.size(); i++) {
            WidShopCartItem cartItem = Util.finalOrder.get(i);
            if (cartItem.getId() == item.getId()) {
                Util.finalOrder.remove(i);
                // Stepping back after a removal checks index i again, which now holds the next
                // element: for [A, A, B] with A removed, both A entries go and B stays.
                i--;
            }
        }
        notifyDataSetChanged();
        addToCartListener.onItemsAddedToCart(new ArrayList<WidShopCartItem>());
    }

    static class ViewHolder {
        TextView textProductName;
        TextView textProductDesc;
        TextView textProductPrice;
        ImageView imgProduct;
        TextView textViewUnit;
        CheckBox checkBoxIsInCart;

        public ViewHolder(View view) {
            textProductName = (TextView) view.findViewById(R.id.textProductName);
            textProductDesc = (TextView) view.findViewById(R.id.textProductDesc);
            textProductPrice = (TextView) view.findViewById(R.id.textProductPrice);
            textViewUnit = (TextView) view.findViewById(R.id.textViewUnit);
            imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
            checkBoxIsInCart = (CheckBox) view.findViewById(R.id.checkBoxIsInCart);
        }
    }
}
