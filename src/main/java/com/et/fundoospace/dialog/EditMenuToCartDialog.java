/*
 * Edits one cart item in place: its quantity and, when the item has units, which unit price it
 * uses. Picking a unit writes that unit's stock quantity and price id into the item at once. OK
 * writes price, units and quantity, and calls onCartItemEdited only if isValidOrder passes. The
 * constructor snapshots the five fields this dialog writes, and the cancel listener restores them,
 * so a cancelled edit leaves the item as it was. Stock limits apply only when Util.isStockMgmt is
 * set, and a stock quantity of -1 skips them.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.MenuPrice;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.EditToCartListener;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class EditMenuToCartDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * The caller's object is edited directly, so changes are visible to it before OK is pressed.
     */
    public WidShopCartItem menuItem;
    private TextView txtMenuItemName, txtMenuPrice, txtItemDescription, txtAvailabilityStatus;
    private EditText edtQuantity;
    private RadioGroup rdoGrpSize;
    private EditToCartListener listener;
    /**
     * Values captured at construction, read only by the cancel listener.
     */
    private int originalStockQuantity, originalQuantity;
    private long originalUnitPriceId;
    private String originalPrice, originalUnits;

    public EditMenuToCartDialog(Context context, WidShopCartItem menuItem, EditToCartListener listener) {
        super(context);
        mContext = context;
        this.menuItem = menuItem;
        this.listener = listener;
        originalStockQuantity = menuItem.getStockQuantity();
        originalUnitPriceId = menuItem.getUnitPriceId();
        originalPrice = menuItem.getPrice();
        originalUnits = menuItem.getUnits();
        originalQuantity = menuItem.getQuantity();
        // Cancel, the back key or a touch outside puts back all that this dialog wrote into the item.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                menuItem.setStockQuantity(originalStockQuantity);
                menuItem.setUnitPriceId(originalUnitPriceId);
                menuItem.setPrice(originalPrice);
                menuItem.setUnits(originalUnits);
                menuItem.setQuantity(originalQuantity);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_item_to_cart);
        inItAllUiViews();
        txtMenuItemName.setText(menuItem.getItemName());
        txtMenuPrice.setText(mContext.getString(R.string.Rs) + " " + menuItem.getPrice());
        // A description that is empty or only whitespace hides the description view.
        if ("".equals(menuItem.getDescription().trim())) {
            txtItemDescription.setVisibility(View.GONE);
        } else {
            txtItemDescription.setVisibility(View.VISIBLE);
            txtItemDescription.setText(menuItem.getDescription());
        }
        LinearLayout linLayUnits = (LinearLayout) findViewById(R.id.linLayUnits);
        if (menuItem.isUnitAvailable()) {
            linLayUnits.setVisibility(View.VISIBLE);
            // The group is cleared, then one button is added per price entry.
            rdoGrpSize.removeAllViews();
            ArrayList<MenuPrice> arrPrises = menuItem.getItemPrice();
            if (arrPrises.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < arrPrises.size(); i++) {
                    RadioButton rdoBtnUnit = (RadioButton) inflater.inflate(R.layout.rdo_btn_unit, null);
                    rdoBtnUnit.setText(arrPrises.get(i).getItemUnit());
                    // The button id doubles as the index into the price list
                    rdoBtnUnit.setId(i);
                    rdoGrpSize.addView(rdoBtnUnit);
                    // The button whose price id matches the item's current unitPriceId is checked.
                    // Because the group's check listener was set in inItAllUiViews, this check
                    // runs it, which copies that entry's stock quantity and id into the item and
                    // re-runs checkForStockQuantity.
                    if (arrPrises.get(i).getId() == menuItem.getUnitPriceId()) {
                        rdoBtnUnit.setChecked(true);
                        rdoBtnUnit.setSelected(true);
                    } else {
                        rdoBtnUnit.setChecked(false);
                        rdoBtnUnit.setSelected(false);
                    }

                }
                // This overwrites the unit price text the check listener just wrote with the
                // item's stored price.
                txtMenuPrice.setText(mContext.getString(R.string.Rs) + " " + menuItem.getPrice());
            }
        } else {
            linLayUnits.setVisibility(View.GONE);
        }
    }

    private void inItAllUiViews() {
        txtMenuItemName = (TextView) findViewById(R.id.txtMenuItemName);
        txtMenuPrice = (TextView) findViewById(R.id.txtMenuPrice);
        txtItemDescription = (TextView) findViewById(R.id.txtItemDescription);
        edtQuantity = (EditText) findViewById(R.id.edtQuantity);
        txtAvailabilityStatus = (TextView) findViewById(R.id.txtAvailabilityStatus);

        // The availability line and the live quantity watcher exist only under stock management.
        if (Util.isStockMgmt) {
            txtAvailabilityStatus.setVisibility(View.VISIBLE);
            edtQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // While the user types, the entered number is compared with the current stock,
                    // skipping unlimited (-1) stock. With stock 5, typing 7 sets the error and
                    // typing 3 clears it. Text that does not parse, such as an empty field, leaves
                    // the previous error as it was.
                    if (menuItem.getStockQuantity() != -1) {
                        try {
                            int enteredStock = Integer.parseInt(edtQuantity.getText().toString());
                            if (enteredStock > menuItem.getStockQuantity()) {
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
        } else {
            txtAvailabilityStatus.setVisibility(View.GONE);
        }
        // The watcher is already attached, so filling the quantity field here also runs its stock
        // check.
        checkForStockQuantity();
        rdoGrpSize = (RadioGroup) findViewById(R.id.rdoGrpSize);
        rdoGrpSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is the index into the price list, following the setId(i)
                // convention used when the buttons were built.
                int pos = rdoGrpSize.getCheckedRadioButtonId();
                txtMenuPrice.setText(mContext.getString(R.string.Rs) + " " + menuItem.getItemPrice().get(pos).getItemPrice());
                // Stock quantity and price id change in the item immediately. Price and units are
                // written only in isValidOrder.
                menuItem.setStockQuantity(menuItem.getItemPrice().get(pos).getStockQuantity());
                menuItem.setUnitPriceId(menuItem.getItemPrice().get(pos).getId());
                checkForStockQuantity();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
    }

    /**
     * Under stock management, positive or unlimited stock fills the quantity field and shows a
     * green status. For example, stock 3 shows "In Stock - (3 items left)" and -1 shows "In Stock
     * ". Stock 0 shows a red "Out Of Stock" and leaves the quantity field untouched. Without stock
     * management the quantity is filled with no status. The cursor is placed after the text, so
     * "12" puts it at index 2.
     */
    private void checkForStockQuantity() {
        if (Util.isStockMgmt) {
            // A stock quantity of -1 means the stock is not limited
            if (menuItem.getStockQuantity() > 0 || menuItem.getStockQuantity() == -1) {
                edtQuantity.setText("" + menuItem.getQuantity());
                edtQuantity.setSelection(("" + menuItem.getQuantity()).length());
                txtAvailabilityStatus.setText("In Stock " + ((menuItem.getStockQuantity() == -1) ? ""
                        : ("- (" + menuItem.getStockQuantity() + " items left)")));
                txtAvailabilityStatus.setTextColor(mContext.getResources().getColor(R.color.green));
            } else {
                txtAvailabilityStatus.setText("Out Of Stock");
                txtAvailabilityStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        } else {
            edtQuantity.setText("" + menuItem.getQuantity());
            edtQuantity.setSelection(("" + menuItem.getQuantity()).length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // cancel() rather than dismiss() runs the OnCancelListener, which restores the
                // original values.
                cancel();
                break;
            case R.id.btnOk:
                if (isValidOrder()) {
                    // The item has already been updated by isValidOrder when the listener receives
                    // it.
                    listener.onCartItemEdited(menuItem);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steps in order: blank check, stock-limit error, copy of the checked unit's price and name,
     * then parse of a quantity that must be above 0, which is stored in the item. The result is
     * true only if the field then has no error. With stock 4 and "6", the error is set and 6 is
     * still stored, but the method returns false. "0" shows a toast and returns false. Blank text
     * or "abc" fails the parse and shows the "valid quantity" toast.
     */
    private boolean isValidOrder() {
        boolean isValid = false;
        if ("".equals(edtQuantity.getText().toString().trim())) {
            edtQuantity.setError("Quantity should not be blank");
        } else {
            edtQuantity.setError(null);
            if (Util.isStockMgmt && menuItem.getStockQuantity() != -1) {
                try {
                    int enteredStock = Integer.parseInt(edtQuantity.getText().toString());
                    if (enteredStock > menuItem.getStockQuantity()) {
                        edtQuantity.setError("Quantity exceeds available items");
                    } else {
                        edtQuantity.setError(null);
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Copies the chosen unit's price and unit name into the item, if a unit is checked.
        if (menuItem.isUnitAvailable() && rdoGrpSize.getCheckedRadioButtonId() != -1) {
            int pos = rdoGrpSize.getCheckedRadioButtonId();
            menuItem.setPrice(menuItem.getItemPrice().get(pos).getItemPrice());
            menuItem.setUnits(menuItem.getItemPrice().get(pos).getItemUnit());
        }
        try {
            int qty = Integer.parseInt(edtQuantity.getText().toString().trim());
            if (qty <= 0) {
                Toast.makeText(mContext, "Quantity should not be 0", Toast.LENGTH_SHORT).show();
                return isValid;
            }
            menuItem.setQuantity(qty);
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, "Please enter valid quantity", Toast.LENGTH_SHORT).show();
            return isValid;
        }
        // The result rests on the field's error state, so an over-stock quantity fails even after
        // being parsed and stored.
        isValid = edtQuantity.getError() == null;
        return isValid;
    }
}
