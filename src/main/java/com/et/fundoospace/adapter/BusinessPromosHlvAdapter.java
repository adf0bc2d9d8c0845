/*
 * Shows a list of WidItem categories held by reference, one row each with an image requested from
 * the item's URL and the item's name. Rows are recycled through a ViewHolder kept in each view's
 * tag, and every lookup indexes that same list by position.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.WidItem;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

/**
 * Adapter for the categories of a business promo, each showing the category's image and name.
 */
public class BusinessPromosHlvAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<WidItem> arrLstItems;

	/**
	 * The list is kept, not copied, so getCount and getView always read its current size and
	 * contents.
	 */
	public BusinessPromosHlvAdapter(Context context, ArrayList<WidItem> arrLstItems) {
		mContext = context;
		this.arrLstItems = arrLstItems;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrLstItems.size();
	}

	@Override
	public Object getItem(int position) {
		return arrLstItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A category's id may be missing, so rows are identified by position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Inflated without a parent, so the root does not take its layout params from the list;
		// the holder caches both child views for later binds.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.each_bus_promo_hlv_item, null);

			viewHolder = new ViewHolder();
			viewHolder.imgPromo = (ImageView) convertView.findViewById(R.id.imgPromo);
			viewHolder.textPromoName = (TextView) convertView.findViewById(R.id.textPromoName);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		WidItem item = arrLstItems.get(position);

		// Image and name are set on every bind, so a recycled row carries no leftover content from
		// its previous category.
		Util.loadWithPicassoWithErrors(mContext, item.getImgURL(), viewHolder.imgPromo);
		viewHolder.textPromoName.setText(item.getName());

		return convertView;
	}

	static class ViewHolder {
		ImageView imgPromo;
		TextView textPromoName;
	}
}
