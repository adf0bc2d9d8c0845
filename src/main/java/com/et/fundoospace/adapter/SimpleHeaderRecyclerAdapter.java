/*
 * Shows a header view made by the caller, then one text row per string. Positions are shifted by
 * one: position 0 is the header, and position p shows the string at index p - 1. The view type
 * chosen in getItemViewType decides which holder is made and whether a bind sets any text.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A header view at the top, then a plain text row per string.
 */
public class SimpleHeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_ITEM = 1;

	private LayoutInflater inflater;
	private ArrayList<String> items;
	private View headerView;

	public SimpleHeaderRecyclerAdapter(Context context, ArrayList<String> items, View headerView) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.headerView = headerView;
	}

	@Override
	public int getItemCount() {
		// The extra one is the header, so an empty list still shows the header.
		return items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_HEADER) {
			// The header holder wraps the caller's view itself rather than an inflated one.
			return new HeaderViewHolder(headerView);
		}
		return new ItemViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header holders get nothing on bind. Example: position 3 shows items.get(2).
		if (holder instanceof ItemViewHolder) {
			((ItemViewHolder) holder).textView.setText(items.get(position - 1));
		}
	}

	static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View view) {
			super(view);
		}
	}

	static class ItemViewHolder extends RecyclerView.ViewHolder {
		TextView textView;

		public ItemViewHolder(View view) {
			super(view);
			textView = (TextView) view.findViewById(android.R.id.text1);
		}
	}
}
