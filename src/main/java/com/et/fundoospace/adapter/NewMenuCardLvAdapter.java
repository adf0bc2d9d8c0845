/*
 * Lists menu items for ordering and reads cart state from the shared Util.finalOrder list rather
 * than keeping a cart of its own. Each row shows the name, price, description and unit, and it
 * shows stock status when Util.isStockMgmt is set. The quantity text and checkbox reflect the
 * summed quantities in Util.finalOrder for the item's id. Tapping the quantity or ticking the box
 * opens AddMenuToCartDialog with the hosting context as its listener, and unticking removes every
 * cart entry with that id. setArrMenuItems must be called before the list asks for its count.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.dialog.AddMenuToCartDialog;
import com.et.fundoospace.http.vo.MenuPrice;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.listeners.AddToCartListener;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * 
 * This class is adapter for each card in listview
 * 
 * @usage used to show menu cards in a list
 * 
 */

public class NewMenuCardLvAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<WidShopCartItem> arrMenuItems;
	private AddToCartListener addToCartListener;

	public NewMenuCardLvAdapter(Context mContext) {

		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		// The context must implement AddToCartListener; otherwise this cast throws
		// ClassCastException.
		addToCartListener = (AddToCartListener) mContext;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the rows to change.
	 */
	public void setArrMenuItems(ArrayList<WidShopCartItem> arrMenuItems) {

		this.arrMenuItems = arrMenuItems;
	}

	@Override
	public int getCount() {

		// Requires setArrMenuItems to have been called first.
		return arrMenuItems.size();
	}

	@Override
	public Object getItem(int position) {

		return arrMenuItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return arrMenuItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;

		if (view == null) {

			view = inflater.inflate(R.layout.each_new_menu_card_lv_item, null);
			holder = new ViewHolder(view);

			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}

		WidShopCartItem item = arrMenuItems.get(position);
		holder.txtName.setText(item.getItemName());
		// An empty price shows nothing rather than a lone currency sign.
		holder.txtPrice.setText("".equals(item.getPrice()) ? ""
				: mContext.getString(R.string.Rs) + " " + item.getPrice());
		
		//if item has description, show it
		if (item.getDescription() != null) {

			if ("".equals(item.getDescription().trim())) {
				holder.txtDescription.setVisibility(View.GONE);
			} else {
				holder.txtDescription.setVisibility(View.VISIBLE);
				holder.txtDescription.setText(item.getDescription());
			}
		} else {
			holder.txtDescription.setVisibility(View.GONE);
		}

		//this is to show quantity selection dialog
		holder.txtQuantity.setTag(item);
		// The tapped view's tag gives the item, so the listener does not depend on the position
		// captured at bind time.
		holder.txtQuantity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AddMenuToCartDialog dialog = new AddMenuToCartDialog(mContext,
						(WidShopCartItem) v.getTag(), addToCartListener);
				dialog.show();
			}
		});

		holder.checkBoxIsInCart.setTag(item);
		holder.checkBoxIsInCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ticking only opens the dialog and unticks the box straight away. The box shows
				// ticked after the redraw only if Util.finalOrder then holds entries for the item.
				if (((CheckBox) v).isChecked()) {

					AddMenuToCartDialog dialog = new AddMenuToCartDialog(
							mContext, (WidShopCartItem) v.getTag(),
							addToCartListener);
					dialog.show();
					((CheckBox) v).setChecked(false);

				} else {
					// Unticking removes every cart entry with this item's id, not just one.
					removeItemsWithId(((WidShopCartItem) v.getTag()).getId());
				}
				// Redrawing makes every row derive its checkbox and quantity from Util.finalOrder
				// again.
				NewMenuCardLvAdapter.this.notifyDataSetChanged();
                addToCartListener.onItemAddedToCart(null);
            }
		});

		// Example: cart entries with this id and quantities 1 and 2 give "3" and a ticked box; no
		// entries give an empty field and an unticked box.
		int count = getTotalItemsCount(item.getId());
		if (count > 0) {
			holder.txtQuantity.setText("" + count);
			holder.checkBoxIsInCart.setChecked(true);
		} else {
			holder.txtQuantity.setText("");
			holder.checkBoxIsInCart.setChecked(false);
		}

		//show unit details
		if (item.getUnits() != null)
			holder.txtUnit.setText(item.getUnits());
		else
			holder.txtUnit.setText("unit");
		
        //show stock status if stock management
        //with units, sum the stock quantity of all unit prices
        //otherwise show the item stock quantity

		if (Util.isStockMgmt) {
			holder.txtAvailabilityStatus.setVisibility(View.VISIBLE);

			// Items with units sum the stock of every unit price. Example: 2, 0 and 3 give "In
			// Stock - (5 items left)" in green, while any total of 0 or less shows "Out Of Stock"
			// in red.
			if (item.isUnitAvailable()) {
				int totalAvailabality = 0;
				for (MenuPrice menuPrice : item.getItemPrice()) {
					totalAvailabality += menuPrice.getStockQuantity();
				}

				if (totalAvailabality > 0) {
					holder.txtAvailabilityStatus.setText("In Stock - ("
							+ totalAvailabality + " items left)");
					holder.txtAvailabilityStatus.setTextColor(mContext
							.getResources().getColor(R.color.green));
				} else {
					holder.txtAvailabilityStatus.setText("Out Of Stock");
					holder.txtAvailabilityStatus.setTextColor(mContext
							.getResources().getColor(R.color.red));
				}
			} else {
				// Without units, -1 shows "In Stock" with no count, and any other value of 0 or
				// less shows out of stock.
				if (item.getStockQuantity() <= 0
						&& item.getStockQuantity() != -1) {
					holder.txtAvailabilityStatus.setText("Out Of Stock");
					holder.txtAvailabilityStatus.setTextColor(mContext
							.getResources().getColor(R.color.red));
				} else {
					holder.txtAvailabilityStatus
							.setText("In Stock "
									+ (item.getStockQuantity() != -1 ? "- ("
											+ item.getStockQuantity()
											+ " items left)" : ""));
					holder.txtAvailabilityStatus.setTextColor(mContext
							.getResources().getColor(R.color.green));
				}
			}
		} else {
			holder.txtAvailabilityStatus.setVisibility(View.GONE);
			holder.txtAvailabilityStatus.setText("");
		}
		return view;
	}

	/**
	 * Sums the quantities of every Util.finalOrder entry with the given id; an empty cart or no
	 * match gives 0.
	 */
	public int getTotalItemsCount(long id) {

		int count = 0;

		for (ListIterator<WidShopCartItem> iterator = Util.finalOrder
				.listIterator(); iterator.hasNext();) {

			WidShopCartItem item = iterator.next();

			if (item.getId() == id) {

				count += item.getQuantity();
			}
		}

		return count;
	}

	private void removeItemsWithId(long id) {

		for (int i = 0; i < Util.finalOrder.size(); i++) {

			if (Util.finalOrder.get(i).getId() == id) {
				Util.finalOrder.remove(i);
				// Stepping back after a removal rechecks the index that the next element shifted
				// into. Example: ids [7, 7, 9] with id 7 remove index 0 twice and leave [9].
				i--;
			}
		}

	}

	static class ViewHolder {

		CheckBox checkBoxIsInCart;
		TextView txtName;
		TextView txtPrice;
		TextView txtDescription;
		TextView txtAvailabilityStatus;
		TextView txtQuantity;
		TextView txtUnit;

		public ViewHolder(View v) {

			checkBoxIsInCart = (CheckBox) v.findViewById(R.id.checkBoxIsInCart);
			txtName = (TextView) v.findViewById(R.id.txtName);
			txtPrice = (TextView) v.findViewById(R.id.txtPrice);
			txtDescription = (TextView) v.findViewById(R.id.txtDescription);
			txtAvailabilityStatus = (TextView) v
					.findViewById(R.id.txtAvailabilityStatus);
			txtQuantity = (TextView) v.findViewById(R.id.txtQuantity);
			txtUnit = (TextView) v.findViewById(R.id.txtUnit);
		}
	}
}
