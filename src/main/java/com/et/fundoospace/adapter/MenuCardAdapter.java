/*
 * Binds WidShopCartItem rows into a list view and keeps a separate cart list, `table`, in step
 * with what the user ticks and types. getView fills each row from its item, then derives the
 * checkbox state and quantity text by summing the quantities in `table` for the item's id. It
 * wires a click listener on the checkbox and click and focus listeners on the quantity field.
 * Checkbox clicks and loss of focus on the quantity field both add, update or remove the item in
 * `table`, then call onItemAddedToCart with null. Rows come only from setItemList, while the cart
 * is whatever list the constructor or setTable supplied.
 */
package com.et.fundoospace.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.dialog.AddMenuToCartDialog;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.AddToCartListener;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * 
 * This class is backend adapter for menu cards in listview
 * 
 */

public class MenuCardAdapter extends ArrayAdapter<WidShopCartItem> {

	private Context mContext;
	private AddToCartListener addToCartListener;
	/**
	 * Cart list that rows read their counts from and that the click and focus handlers change. The
	 * handlers read this field when they run, so a list set later by setTable is the one they use.
	 */
	private ArrayList<WidShopCartItem> table;

	public MenuCardAdapter(Context context, ArrayList<WidShopCartItem> table,
			AddToCartListener addToCartListener) {
		// No list is passed to the superclass, so the adapter starts empty and shows rows only
		// after setItemList; `table` is never shown as rows.
		super(context, R.layout.each_menu_card_lv_item);

		mContext = context;
		this.table = table;
		this.addToCartListener = addToCartListener;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final WidShopCartItem item = getItem(position);

		ViewHolder holder;

		if (convertView == null) {

			// The cast requires the context to be an Activity; any other context throws
			// ClassCastException here.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.each_menu_card_lv_item, parent, false);

			holder = new ViewHolder(convertView);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final copy of the row so the text watcher can fetch the row's current holder from its
		// tag when the text changes.
		final View dummyView = convertView;

		holder.nText.setText(item.getItemName());
		holder.dText.setText(mContext.getString(R.string.Rs) + " "
				+ item.getPrice());

		if (item.getUnits() != null)
			holder.uText.setText(item.getUnits());
		else
			holder.uText.setText("unit");

		// The description must not be null; a blank or all-space description hides the details
		// view.
		if ("".equals(item.getDescription().trim())) {
			holder.discText.setVisibility(View.GONE);
		} else {
			holder.discText.setVisibility(View.VISIBLE);
			holder.discText.setText(item.getDescription());
		}

		// Example: if `table` holds two entries with this id and quantities 2 and 3, count is 5,
		// so the box is ticked and the field shows "5"; with no entry the field is empty and the
		// box is unticked.
		int count = getTotalItemCount(table, item.getId());

		holder.cBox.setChecked(count == 0 ? false : true);
		item.setChecked(count != 0);

		// The field and the checkbox are tagged with each other so that each handler can reach its
		// partner view; for unit items the field's tag is replaced by the item further down.
		holder.qText.setTag(holder.cBox);
		holder.cBox.setTag(holder.qText);

		// A recycled row may still carry the watcher of the item it showed before; it is removed
		// so that item's stock check does not run on text set for this one.
		if (holder.watcher != null) {
			holder.qText.removeTextChangedListener(holder.watcher);
			holder.watcher = null;
		}

		// The error is cleared before the text is set, so an error shown for the previous item
		// does not stay on the recycled field.
		holder.qText.setError(null);
		holder.qText.setText(count == 0 ? "" : "" + count);

		if (Util.isStockMgmt) {
			holder.txtAvailabilityStatus.setVisibility(View.VISIBLE);

			// A stock quantity of -1 shows "In Stock" with no count, and any other value of 0 or
			// less shows out of stock. Example: 3 gives "In Stock - (3 items left)", and 0 gives
			// "Out Of Stock - (No items available)".
			if (item.getStockQuantity() <= 0 && item.getStockQuantity() != -1)
				holder.txtAvailabilityStatus.setText("Out Of Stock - (No items available)");
			else
				holder.txtAvailabilityStatus
						.setText("In Stock "
								+ (item.getStockQuantity() != -1 ? "- ("
										+ item.getStockQuantity()
										+ " items left)" : ""));

			// Only items without units get the live stock check, because unit items are edited
			// through the dialog instead.
			if (!item.isUnitAvailable()) {

				holder.watcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						if (item.getStockQuantity() != -1) {
							try {
								ViewHolder holder = (ViewHolder) dummyView
										.getTag();

								// Example: with stock 4, typing "5" sets the error and typing "4"
								// clears it. Empty or non-numeric text throws
								// NumberFormatException, which is only logged, so any earlier
								// error stays.
								if (Integer.parseInt(s.toString()) > item
										.getStockQuantity())
									holder.qText
											.setError("Quantity exceeds available items");
								else
									holder.qText.setError(null);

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
				};
				holder.qText.addTextChangedListener(holder.watcher);

			} else {
				holder.qText.setFocusable(true);
				holder.qText.setError(null);
			}
		} else {
			holder.txtAvailabilityStatus.setVisibility(View.GONE);
			holder.txtAvailabilityStatus.setText("");
		}

		// The listener captures position and fetches the item again when clicked, so it acts on
		// the adapter's current item at that position.
		holder.cBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WidShopCartItem focusedItem = getItem(position);
				CheckBox c = (CheckBox) v;

				if (c != null && focusedItem != null) {
					focusedItem.setChecked(c.isChecked());

					// First cart entry with the same id, or null when the item is not yet in the
					// cart.
					WidShopCartItem index = isListContains1(table,
							focusedItem.getId());

					if (c.isChecked()) {
						// Already in the cart: the cart entry takes the row item's quantity.
						if (index != null) {
							index.setQuantity(focusedItem.getQuantity());
						}

						// New to the cart: the quantity is parsed from the field and the item is
						// added. An empty field unticks the box again and shows a toast, so
						// nothing is added.
						if (index == null) {
							EditText tv = ((EditText) c.getTag());

							if (tv.length() > 0) {
								focusedItem.setQuantity(Integer.parseInt(tv
										.getEditableText().toString()));
								table.add(focusedItem);
							} else {
								c.setChecked(false);
								Toast.makeText(mContext,
										"Please enter quantity",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// Unticking removes the first cart entry with this id and resets the row
						// item's quantity to 0.
						if (index != null) {
							table.remove(index);
							focusedItem.setQuantity(0);
						}

					}
                    // The listener is told after every click, including when the toast path added
                    // nothing.
                    addToCartListener.onItemAddedToCart(null);
                }
			}
		});

		// Unit items cannot be typed into, and tagging the field with the item routes taps to the
		// dialog. This also makes the focus handler skip them, since the tag is no longer a
		// CheckBox.
		if (item.isUnitAvailable()) {
			holder.qText.setFocusable(false);
			holder.qText.setTag(item);
		} else
			holder.qText.setFocusableInTouchMode(true);

		holder.qText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only unit items have the item as the field's tag, so only they open the dialog;
				// other rows ignore the tap.
				if (v.getTag() instanceof WidShopCartItem) {
					AddMenuToCartDialog dialog = new AddMenuToCartDialog(
							mContext, (WidShopCartItem) v.getTag(),
							addToCartListener);
					dialog.show();
				}
			}
		});

		holder.qText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Work happens only when focus leaves the field. The count checks skip positions
				// that no longer exist after the list shrank.
				if (!hasFocus) {

					if (getCount() <= 0)
						return;

					if (getCount() <= position)
						return;

					EditText tv = (EditText) v;
					if (tv.getTag() instanceof CheckBox) {
						CheckBox cb = (CheckBox) tv.getTag();

						// The typed value becomes the item's quantity, and an empty field counts
						// as 0.
						getItem(position)
								.setQuantity(
										tv.length() > 0 ? Integer.parseInt(tv
												.getEditableText().toString())
												: 0);

						// Example: typing "3" into an unticked row and leaving the field ticks the
						// box and adds the item with quantity 3. If the box is already ticked, the
						// cart entry's quantity is updated instead.
						if (getItem(position).getQuantity() > 0) {
							if (!cb.isChecked()) {
								// Inside this branch the box is unticked, so the toggle always
								// ticks it before the shared click logic runs.
								cb.setChecked(cb.isChecked() ? false : true);
								executeCheckBoxClick(cb, position);
							} else {
								WidShopCartItem index = isListContains1(table,
										getItem(position).getId());
								if (index != null) {
									index.setQuantity(getItem(position)
											.getQuantity());
								}
							}
						} else {
							// A quantity of 0 on a ticked row unticks it, and the shared logic
							// then removes the item from the cart.
							if (cb.isChecked()) {
								cb.setChecked(cb.isChecked() ? false : true);
								executeCheckBoxClick(cb, position);
							}
						}
                        addToCartListener.onItemAddedToCart(null);
                    }
				}
			};
		});

		return convertView;
	}

	/**
	 * Repeats the checkbox click logic for the focus handler but does not notify the listener; the
	 * focus handler does that itself afterwards.
	 */
	private void executeCheckBoxClick(CheckBox c, int position) {
		// same code as in getview checkbox click
		WidShopCartItem focusedItem = getItem(position);
		if (c != null && focusedItem != null) {
			focusedItem.setChecked(c.isChecked());

			WidShopCartItem index = isListContains1(table, focusedItem.getId());

			if (c.isChecked()) {
				if (index != null) {
					index.setQuantity(focusedItem.getQuantity());
				}

				if (index == null) {
					EditText tv = ((EditText) c.getTag());

					if (tv.length() > 0) {
						focusedItem.setQuantity(Integer.parseInt(tv
								.getEditableText().toString()));
						table.add(focusedItem);
					} else {
						c.setChecked(false);
						Toast.makeText(mContext, "Please enter quantity",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (index != null) {
					table.remove(index);
					getItem(position).setQuantity(0);
				}

			}
		}
	}

	/**
	 * Replaces all rows with the given list, which must not be null, then redraws.
	 */
	public void setItemList(ArrayList<WidShopCartItem> data) {
		clear();
		for (WidShopCartItem widShopCartItem : data) {
			add(widShopCartItem);
		}
		notifyDataSetChanged();
	}

	/**
	 * Linear search that returns the first element with the given id, or null when there is none
	 * or the list is empty.
	 */
	public WidShopCartItem isListContains1(ArrayList<WidShopCartItem> list,
			long id) {
		WidShopCartItem test = null;
		for (ListIterator<WidShopCartItem> iterator = list.listIterator(); iterator.hasNext();) {
			test = iterator.next();
			if (test.getId() == id)
				return test;
		}
		return null;
	}

	/**
	 * Sums the quantities of every element with the given id; an empty list or no match gives 0.
	 */
	public int getTotalItemCount(ArrayList<WidShopCartItem> list, long id) {
		int count = 0;

		for (ListIterator<WidShopCartItem> iterator = list.listIterator(); iterator.hasNext();) {
			WidShopCartItem next = iterator.next();
			if (next.getId() == id) {
				count += next.getQuantity();
			}
		}
		return count;
	}

	public void setTable(ArrayList<WidShopCartItem> table) {
		this.table = table;
	}

	/**
	 * Caches a row's child views. `watcher` remembers the text listener attached to the quantity
	 * field so that a recycled row can detach it.
	 */
	private class ViewHolder {

		TextView nText;
		TextView dText;
		TextView uText;
		TextView discText;
		CheckBox cBox;
		EditText qText;
		TextView txtAvailabilityStatus;
		TextWatcher watcher;

		public ViewHolder(View v) {

			nText = (TextView) v.findViewById(R.id.titleTextView);
			nText.setSelected(true);

			dText = (TextView) v.findViewById(R.id.descriptionTextView);
			dText.setSelected(true);

			uText = (TextView) v.findViewById(R.id.unitView);
			discText = (TextView) v.findViewById(R.id.detailsView);
			qText = ((EditText) v.findViewById(R.id.qntityNumberView));

			cBox = (CheckBox) v.findViewById(R.id.menuChecker);
			txtAvailabilityStatus = (TextView) v.findViewById(R.id.txtAvailabilityStatus);

		}

	}

}
