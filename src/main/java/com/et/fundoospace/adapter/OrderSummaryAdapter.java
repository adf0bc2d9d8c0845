/*
 * Shows the cart held in the shared Util.finalOrder list as rows with name, unit price, units,
 * quantity and line total, and lets the user edit or remove each item. Count and items are read
 * straight from Util.finalOrder, and setData is what stores a list there. Removing a row deletes
 * it from that shared list, then refreshes either the hosting OrderSummaryActivity or the linked
 * NewMenuCardLvAdapter, tells the listener, and redraws this list. Tapping a row opens an
 * EditMenuToCartDialog only when a listener was given.
 */
package com.et.fundoospace.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.OrderSummaryActivity;
import com.et.fundoospace.dialog.EditMenuToCartDialog;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.EditToCartListener;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class OrderSummaryAdapter extends ArrayAdapter<WidShopCartItem> {

    /**
     * Refreshed after a removal only when the host context is not an OrderSummaryActivity; it
     * stays null with the two-argument constructor.
     */
    private NewMenuCardLvAdapter newMenuCardAdapter;
    private Context mContext;
    /**
     * Optional; when null, rows cannot be tapped for editing and no deletion callback fires.
     */
    private EditToCartListener editToCartListener;

    public OrderSummaryAdapter(Context mContext, EditToCartListener editToCartListener) {
        super(mContext, R.layout.each_orders_lv_item);
        this.mContext = mContext;
        this.editToCartListener = editToCartListener;
    }

    public OrderSummaryAdapter(Context mContext, NewMenuCardLvAdapter newMenuCardAdapter, EditToCartListener editToCartListener) {
        super(mContext, R.layout.each_orders_lv_item);
        this.mContext = mContext;
        this.newMenuCardAdapter = newMenuCardAdapter;
        this.editToCartListener = editToCartListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final WidShopCartItem item = getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();

            // The context must be an Activity, since its inflater is reached through a cast.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.each_orders_lv_item, parent, false);

            holder.nText = (TextView) convertView.findViewById(R.id.itemNameView);
            holder.dText = (TextView) convertView.findViewById(R.id.ratePerItem);
            holder.uText = (TextView) convertView.findViewById(R.id.unitPerItem);
            // Selected state on the name and price text lets marquee scrolling run for long text,
            // where the layout enables it.
            holder.nText.setSelected(true);
            holder.dText.setSelected(true);
            holder.tPrice = (TextView) convertView.findViewById(R.id.rateTotal);
            holder.qText = (TextView) convertView.findViewById(R.id.qntityNumView);
            // Keeps the layout's original quantity colors so a recycled row can be reset after
            // being tinted red or green.
            holder.qColors = holder.qText.getTextColors();
            holder.cButton = (ImageButton) convertView.findViewById(R.id.closeButton);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The close button carries the row position, so its listener reads the position bound at
        // the last redraw.
        holder.cButton.setTag(position);

        holder.nText.setText(item.getItemName());
        holder.dText.setText(item.getPrice());
        holder.uText.setText(item.getUnits());

        try {
            // Total is quantity times the parsed price, e.g. 3 and "12.5" give "Rs 37.5"-style
            // text. A price that does not parse leaves the total text empty.
            holder.tPrice.setText(mContext.getString(R.string.Rs) + " " + item.getQuantity() * Float.parseFloat(item.getPrice()));
        } catch (NumberFormatException ex) {ex.printStackTrace(); holder.tPrice.setText("");}

        holder.qText.setText(item.getQuantity() + "");
        holder.qText.setTag(holder);

        // Tinting needs stock management on and a stock quantity other than -1; quantity 5 against
        // stock 3 turns red, while 3 against 3 turns green. Otherwise the saved default colors
        // return, undoing any tint left by an earlier use of this recycled view.
        if(Util.isStockMgmt && item.getStockQuantity() != -1) {
            if (item.getQuantity() > item.getStockQuantity())
                holder.qText.setTextColor(mContext.getResources().getColor(R.color.red));
            else
                holder.qText.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            holder.qText.setTextColor(holder.qColors);
        }



        if(editToCartListener != null) {
            // Re-set on each bind so the dialog edits the item now shown in this possibly recycled
            // row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditMenuToCartDialog dialog = new EditMenuToCartDialog(mContext, item, editToCartListener);
                    dialog.show();
                }
            });
        }

        holder.cButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read before removal so the listener can still be handed the deleted item.
                WidShopCartItem item = Util.finalOrder.get((int) v.getTag());
                
                // Removal shifts later entries down one; the notifyDataSetChanged below rebinds
                // every close button with its new position.
                Util.finalOrder.remove((int) v.getTag());
                // The activity's voucher field is nulled before BuildTable runs, so the rebuild
                // sees no voucher.
                if (mContext instanceof OrderSummaryActivity) {
                    ((OrderSummaryActivity) mContext).voucherProgramVO = null;
                    ((OrderSummaryActivity) mContext).BuildTable();
                } else if (newMenuCardAdapter != null) {
                    newMenuCardAdapter.notifyDataSetChanged();
                }
                if(editToCartListener != null) {
                    editToCartListener.onCartItemDeleted(item);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Copies the items into the ArrayAdapter's own list and also makes the passed list the shared
     * Util.finalOrder, which getCount and getItem read; a null argument leaves the adapter's own
     * list empty.
     */
    public void setData(ArrayList<WidShopCartItem> arrLstItems) {
        clear();
        if (arrLstItems != null) {
            for (int i = 0; i < arrLstItems.size(); i++) {
                add(arrLstItems.get(i));
            }
        }

        Util.finalOrder = arrLstItems;
    }

    /**
     * Caches row views; made once per inflated row and kept in that row's tag.
     */
    private class ViewHolder {
        TextView nText;
        TextView uText;
        TextView dText;
        TextView qText;
        TextView tPrice;
        ImageButton cButton;
        ColorStateList qColors;
    }

    @Override
    public int getCount() {
        // Count comes from the shared order list, not the ArrayAdapter's own storage, so changes
        // to Util.finalOrder show on the next redraw.
        return Util.finalOrder.size();
    }

    @Override
    public WidShopCartItem getItem(int position) {
        return Util.finalOrder.get(position);
    }
}
