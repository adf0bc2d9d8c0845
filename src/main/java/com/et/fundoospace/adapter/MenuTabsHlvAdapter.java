/*
 * Feeds a horizontal row of category tabs from a WidItem list, one text view per category. The tab
 * at selectionPos gets the click colour and all the others get the primary colour. Callers change
 * the selection with setSelectionPos, which does not redraw by itself. Each getView records the
 * tab's measured width by position in a map that getMapViewWidth exposes.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.WidItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * This class is adapter for menu category tabs
 * 
 */

public class MenuTabsHlvAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<WidItem> arrLstItems;
	private LayoutInflater inflater;
	private int selectionPos;
	/**
	 * Measured width of each tab keyed by position, overwritten each time that position is bound.
	 */
	private HashMap<Integer, Integer> mapViewWidth = new HashMap<Integer, Integer>();

	public MenuTabsHlvAdapter(Context mContext,
			ArrayList<WidItem> arrLstItems, int selectionPos) {

		this.mContext = mContext;
		this.arrLstItems = arrLstItems;
		this.inflater = LayoutInflater.from(mContext);
		this.selectionPos = selectionPos;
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

		return arrLstItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;

		if (convertView == null) {

			// Inflated without a parent, so layout parameters from the tab layout's root are not
			// applied.
			view = inflater.inflate(R.layout.tabs_text, null);
			holder = new ViewHolder();

			holder.txtCategoryName = (TextView) view
					.findViewById(R.id.txtCategoryName);
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}

		WidItem item = arrLstItems.get(position);

		holder.txtCategoryName.setText(item.getName());

		// Example: with selectionPos 2 only the third tab is highlighted; a value matching no
		// position highlights none.
		if (position == selectionPos) {
			view.setBackgroundColor(mContext.getResources().getColor(
					R.color.color_btn_click));
		} else {
			view.setBackgroundColor(mContext.getResources().getColor(
					R.color.color_primary));
		}

		// A newly inflated view that has not been laid out reports 0, and a recycled view reports
		// the width from its last layout, not its width for this position.
		mapViewWidth.put(position, view.getMeasuredWidth());

		return view;
	}

	static class ViewHolder {
		TextView txtCategoryName;
	}

	public int getSelectionPos() {
		return selectionPos;
	}

	public void setSelectionPos(int selectionPos) {
		this.selectionPos = selectionPos;
	}

	public HashMap<Integer, Integer> getMapViewWidth() {
		return mapViewWidth;
	}

}
