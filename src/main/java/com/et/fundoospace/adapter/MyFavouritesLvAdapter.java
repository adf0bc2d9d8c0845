/*
 * Shows the user's favourites from a FavouriteJSON list, one row per entry with a name, a
 * description and a thumbnail. Rows are recycled through a holder stored as the view's tag. The
 * thumbnail is loaded through the Util helper using the application context. Ids come from each
 * favourite's own id.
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
import com.et.fundoospace.entity.FavouriteJSON;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

/**
 * 
 * This class is adapter for favourites listview
 * 
 * @usage used to show favourites of user in a list
 * 
 */

public class MyFavouritesLvAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<FavouriteJSON> arrLstFav;

	public MyFavouritesLvAdapter(Context mContext,
			ArrayList<FavouriteJSON> arrLstFav) {

		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.arrLstFav = arrLstFav;
	}

	@Override
	public int getCount() {

		return arrLstFav.size();
	}

	@Override
	public Object getItem(int position) {

		return arrLstFav.get(position);
	}

	@Override
	public long getItemId(int position) {

		return arrLstFav.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;

		if (convertView == null) {

			// Inflated without a parent, so layout parameters from the row layout's root are not
			// applied.
			view = inflater.inflate(R.layout.each_my_fav_place_lv_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}

		FavouriteJSON fav = arrLstFav.get(position);

		holder.textFavName.setText(fav.getName());
		holder.textFavDesc.setText(fav.getDescription());

		// A recycled row reuses its ImageView, so every bind requests this row's thumbnail URL
		// again rather than relying on the earlier image.
		Util.loadWithPicassoWithErrors(mContext.getApplicationContext(), fav.getThumbnailURL(), holder.imgFavLogo);

		return view;
	}

	/**
	 * Looks up the row's three child views once, so binding a recycled row needs no further
	 * lookups.
	 */
	static class ViewHolder {

		public ViewHolder(View view) {

			textFavName = (TextView) view.findViewById(R.id.textFavName);

			textFavDesc = (TextView) view.findViewById(R.id.textFavDesc);

			imgFavLogo = (ImageView) view.findViewById(R.id.imgFavLogo);
		}

		TextView textFavName;
		TextView textFavDesc;
		ImageView imgFavLogo;
	}
}
