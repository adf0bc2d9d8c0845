/*
 * Shows the cart as a dialog that the back key cannot close, listing the cart through an
 * OrderSummaryAdapter built on the menu card adapter, with a total amount line below. Edits and
 * deletes made in the list come back through this dialog's EditToCartListener methods. Those
 * methods forward each change to the host context, then redraw the list and recompute the total.
 * The total is summed from the shared static Util.finalOrder list. Place Order notifies the host's
 * PlaceOrderListener and closes the dialog, while OK only closes it.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.NewMenuCardLvAdapter;
import com.et.fundoospace.adapter.OrderSummaryAdapter;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.EditToCartListener;
import com.et.fundoospace.listeners.PlaceOrderListener;
import com.et.fundoospace.util.Util;

public class CartItemsDialog extends Dialog implements View.OnClickListener, EditToCartListener {

    private Context mContext;
    private NewMenuCardLvAdapter newMenuCardAdapter;
    private PlaceOrderListener listener;
    private EditToCartListener editToCartListener;
    private ListView lvCartItems;
    private OrderSummaryAdapter orderSummaryAdapter;
    private TextView txtTaxAmount;

    /**
     * The context must implement both PlaceOrderListener and EditToCartListener, or the casts
     * throw ClassCastException. This constructor leaves newMenuCardAdapter null, and that null is
     * what OrderSummaryAdapter then receives.
     */
    public CartItemsDialog(Context context) {
        super(context);
        mContext = context;
        listener = (PlaceOrderListener) mContext;
        editToCartListener = (EditToCartListener) mContext;
    }

    public CartItemsDialog(Context context, NewMenuCardLvAdapter newMenuCardAdapter) {
        super(context);
        mContext = context;
        listener = (PlaceOrderListener) mContext;
        editToCartListener = (EditToCartListener) mContext;
        this.newMenuCardAdapter = newMenuCardAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With the dialog not cancelable, only the two buttons can close it.
        setCancelable(false);
        setContentView(R.layout.dialog_cart_items);
        inItAllUiViews();
        // Passing this dialog as the listener routes row edits through onCartItemEdited and
        // onCartItemDeleted here. It must follow inItAllUiViews, which sets lvCartItems.
        orderSummaryAdapter = new OrderSummaryAdapter(mContext, newMenuCardAdapter, this);
        lvCartItems.setAdapter(orderSummaryAdapter);
        refreshTotalAmount();
    }

    private void inItAllUiViews() {
        lvCartItems = (ListView) findViewById(R.id.lvCartItems);
        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        Button btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);
        btnPlaceOrder.setOnClickListener(this);
        txtTaxAmount = (TextView) findViewById(R.id.txtTaxAmount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlaceOrder:
                // The host is told before the dialog closes.
                listener.onPlaceOrderClicked();
                dismiss();
                break;
            case R.id.btnOk:
                dismiss();
                break;
        }
    }

    @Override
    public void onCartItemEdited(WidShopCartItem menuItem) {
        // Forwarding first lets the host update the cart before the redraw and the total read it.
        editToCartListener.onCartItemEdited(menuItem);
        orderSummaryAdapter.notifyDataSetChanged();
        refreshTotalAmount();
    }

    @Override
    public void onCartItemDeleted(WidShopCartItem menuItem) {
        editToCartListener.onCartItemDeleted(menuItem);
        orderSummaryAdapter.notifyDataSetChanged();
        refreshTotalAmount();
    }

    private void refreshTotalAmount() {
        // The text is the currency string, a space, then the total formatted by
        // Util.getFormattedAmount.
        txtTaxAmount.setText(mContext.getString(R.string.Rs) + " " + Util.getFormattedAmount(getTotalAmount()));
    }

    /**
     * Adds quantity times parsed price for each item in Util.finalOrder, and gives 0 when the list
     * is null or empty. For example, quantity 2 at "40.5" plus quantity 1 at "10" gives 91.0. An
     * item whose price does not parse adds nothing, and its price is overwritten with "0" so that
     * later sums can parse it.
     */
    private float getTotalAmount() {
        float totalAmount = 0;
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

}
