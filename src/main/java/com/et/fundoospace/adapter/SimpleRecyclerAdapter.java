/*
 * Binds each string of a list held by reference to a row inflated from the platform's simple
 * one-line list item layout, reusing the rows the RecyclerView recycles.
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
 * A list of plain text rows, one per string.
 */
public class SimpleRecyclerAdapter extends RecyclerView.Adapter<SimpleRecyclerAdapter.ViewHolder> {

	private LayoutInflater inflater;
	private ArrayList<String> items;

	public SimpleRecyclerAdapter(Context context, ArrayList<String> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every row uses the same layout, so a single view type is enough.
		return new ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The position is the list index directly, with no offset.
		holder.textView.setText(items.get(position));
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textView;

		public ViewHolder(View view) {
			super(view);
			// text1 is the id of the text view inside simple_list_item_1.
			textView = (TextView) view.findViewById(android.R.id.text1);
		}
	}
}
