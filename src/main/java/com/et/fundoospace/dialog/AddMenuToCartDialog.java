/*
 * Lets the user choose a unit and a quantity for a menu item and hands the configured item to an
 * AddToCartListener. The dialog works on a new WidShopCartItem built from the one passed in.
 * inItAllUiViews wires the quantity watcher and the unit listener before onCreate adds one radio
 * button per price entry. When Util.isStockMgmt is set, the item's stock quantity drives the
 * status text and the quantity errors, with -1 meaning untracked. Add validates the order and,
 * only if it passes, calls the listener and closes the dialog.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.et.fundoospace.listeners.AddToCartListener;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class AddMenuToCartDialog extends Dialog implements View.OnClickListener {

	public WidShopCartItem menuItem;
	private TextView txtMenuPrice, txtMenuItemName, txtItemDescription,
			txtAvailabilityStatus;
	private EditText edtQuantity;
	private RadioGroup rdoGrpSize;
	private Context mContext;
	private AddToCartListener listener;

	public AddMenuToCartDialog(Context context, WidShopCartItem menuItem,
			AddToCartListener listener) {
		super(context);
		mContext = context;
		// The dialog's changes to unit, price, quantity and stock go to this new item rather than
		// directly onto the caller's reference.
		this.menuItem = new WidShopCartItem(menuItem);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_item_to_cart);
		inItAllUiViews();
		txtMenuItemName.setText(menuItem.getItemName());
		txtMenuPrice.setText(mContext.getString(R.string.Rs) + " "
				+ menuItem.getPrice());
		// A description that is empty after trimming hides its view entirely.
		if ("".equals(menuItem.getDescription().trim())) {
			txtItemDescription.setVisibility(View.GONE);
		} else {
			txtItemDescription.setVisibility(View.VISIBLE);
			txtItemDescription.setText(menuItem.getDescription());
		}
		LinearLayout linLayUnits = (LinearLayout) findViewById(R.id.linLayUnits);
		if (menuItem.isUnitAvailable()) {
			linLayUnits.setVisibility(View.VISIBLE);
			rdoGrpSize.removeAllViews();
			ArrayList<MenuPrice> arrPrises = menuItem.getItemPrice();
			// An empty price list leaves the radio group with no buttons even though the units row
			// is shown.
			if (arrPrises.size() > 0) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for (int i = 0; i < arrPrises.size(); i++) {
					RadioButton rdoBtnUnit = (RadioButton) inflater
							.inflate(R.layout.rdo_btn_unit, null);
					rdoBtnUnit.setText(arrPrises.get(i).getItemUnit());
					// the view id doubles as the index into the price list
					rdoBtnUnit.setId(i);
					rdoGrpSize.addView(rdoBtnUnit);
				}
				// Checking the first button also fires the group's change listener, which sets the
				// price, stock and unit id from entry 0 and re-runs the stock check.
				menuItem.setUnitPriceId(menuItem.getItemPrice().get(0).getId());
				((RadioButton) (rdoGrpSize.getChildAt(0))).setChecked(true);
				((RadioButton) (rdoGrpSize.getChildAt(0))).setSelected(true);
				txtMenuPrice
						.setText(mContext.getString(R.string.Rs)
								+ " "
								+ menuItem.getItemPrice().get(0).getItemPrice());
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
		if (Util.isStockMgmt) {
			txtAvailabilityStatus.setVisibility(View.VISIBLE);
			edtQuantity.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Text that is not a number, such as an empty field while typing, is caught
					// and leaves the previous error unchanged.
					if (menuItem.getStockQuantity() != -1) {
						try {
							int userVal = Integer.parseInt(edtQuantity
									.getText().toString());
							if (userVal > menuItem.getStockQuantity()) {
								edtQuantity
										.setError("Quantity exceeds available items");
							} else {
								edtQuantity.setError(null);
							}
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else {
			txtAvailabilityStatus.setVisibility(View.GONE);
		}
		// This runs before rdoGrpSize is assigned and sets the first quantity of "1" unless the
		// item is out of stock.
		checkForStockQuantity();
		rdoGrpSize = (RadioGroup) findViewById(R.id.rdoGrpSize);
		rdoGrpSize
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The checked id is the price index because each button's id was set to
						// its position, so id 2 reads entry 2.
						int pos = rdoGrpSize.getCheckedRadioButtonId();
						txtMenuPrice
								.setText(mContext.getString(R.string.Rs)
										+ " "
										+ menuItem.getItemPrice().get(pos)
												.getItemPrice());
						menuItem.setStockQuantity(menuItem.getItemPrice()
								.get(pos).getStockQuantity());
						menuItem.setUnitPriceId(menuItem.getItemPrice()
								.get(pos).getId());
						// Re-running the check after a unit change resets the quantity to "1"
						// whenever the new unit is in stock.
						checkForStockQuantity();
					}
				});
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
	}

	/**
	 * Stock 0 shows "Out Of Stock" in red, stock 5 shows "In Stock - (5 items left)" in green and
	 * -1 shows just "In Stock ". The in-stock paths set the quantity to "1", which also triggers
	 * the quantity watcher.
	 */
	private void checkForStockQuantity() {
		if (Util.isStockMgmt) {
			// a stock quantity of -1 means the stock is not tracked
			if (menuItem.getStockQuantity() <= 0
					&& menuItem.getStockQuantity() != -1) {
				txtAvailabilityStatus.setText("Out Of Stock");
				txtAvailabilityStatus.setTextColor(mContext.getResources()
						.getColor(R.color.red));
			} else {
				edtQuantity.setText("1");
				edtQuantity.setSelection(1);
				txtAvailabilityStatus
						.setText("In Stock "
								+ ((menuItem.getStockQuantity() != -1) ? ("- ("
										+ menuItem.getStockQuantity() + " items left)")
										: ""));
				txtAvailabilityStatus.setTextColor(mContext.getResources()
						.getColor(R.color.green));
			}
		} else {
			edtQuantity.setText("1");
			edtQuantity.setSelection(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			dismiss();
			break;
		case R.id.btnAdd:
			// The listener receives the item before the dialog is dismissed.
			if (isValidOrder()) {
				listener.onItemAddedToCart(menuItem);
				dismiss();
				Toast.makeText(mContext,
						"Item has been Added in Cart successfully",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the selected unit's price and unit name onto the item even when validation fails,
	 * then parses the quantity. For example, "3" with stock 2 sets an error and returns false, "0"
	 * shows a toast and returns false, and "abc" shows "Please enter valid quantity".
	 */
	private boolean isValidOrder() {
		if ("".equals(edtQuantity.getText().toString().trim())) {
			edtQuantity.setError("Quantity should not be blank");
		} else {
			edtQuantity.setError(null);
			if (Util.isStockMgmt && menuItem.getStockQuantity() != -1) {
				try {
					int userVal = Integer.parseInt(edtQuantity.getText()
							.toString());
					if (userVal > menuItem.getStockQuantity()) {
						edtQuantity
								.setError("Quantity exceeds available items");
					} else {
						edtQuantity.setError(null);
					}
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (menuItem.isUnitAvailable()) {
			int pos = rdoGrpSize.getCheckedRadioButtonId();
			menuItem.setPrice(menuItem.getItemPrice().get(pos).getItemPrice());
			menuItem.setUnits(menuItem.getItemPrice().get(pos).getItemUnit());
		}

		try {
			int qty = Integer.parseInt(edtQuantity.getText().toString().trim());
			if (qty <= 0) {
				Toast.makeText(mContext, "Quantity should not be 0",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// The quantity is stored only when it parses and is above zero.
			menuItem.setQuantity(qty);
		} catch (NumberFormatException e) {
			Toast.makeText(mContext, "Please enter valid quantity",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return edtQuantity.getError() == null;

	}
}
