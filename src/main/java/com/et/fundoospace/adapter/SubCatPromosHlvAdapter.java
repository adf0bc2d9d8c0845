/*
 * Feeds a list of WidSubCategoryItem promos, one row per item. Each row shows an image loaded
 * through Util.loadWithPicassoWithErrors and the item's subcategory name. Rows are inflated once
 * and their two views are kept in a ViewHolder tag for reuse. setArrLstItems only swaps the list
 * reference, so views reflect the new list when the adapter is next redrawn.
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
import com.et.fundoospace.entity.WidSubCategoryItem;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class SubCatPromosHlvAdapter extends BaseAdapter {
	
	  private LayoutInflater inflater;
	  private Context mContext;
	  private ArrayList<WidSubCategoryItem> arrLstItems;
	  
	  public SubCatPromosHlvAdapter(Context context, ArrayList<WidSubCategoryItem> arrLstItems) {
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
	    // Row ids come from the item's own getId rather than from its position.
	    return arrLstItems.get(position).getId();
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	   ViewHolder viewHolder;

	    if (convertView == null) {
	    	// Inflates only when there is no recycled row; otherwise the holder is taken back from
	    	// the tag.
	    	convertView = inflater.inflate(R.layout.each_bus_promo_hlv_item, null);

	    	viewHolder = new ViewHolder();
	      viewHolder.imgPromo = (ImageView) convertView.findViewById(R.id.imgPromo);
	      viewHolder.textPromoName   = (TextView) convertView.findViewById(R.id.textPromoName);

	      convertView.setTag(viewHolder);
	    } else {
	    	viewHolder = (ViewHolder) convertView.getTag();
	    }

	    // The item is read after the holder is ready, and both views are rewritten so recycled
	    // rows lose their old content.
	    WidSubCategoryItem item = arrLstItems.get(position);

	    Util.loadWithPicassoWithErrors(mContext, item.getImgURL(), viewHolder.imgPromo);
	    viewHolder.textPromoName.setText(item.getSubCategoryName());

	    return convertView;
	  }
	  
	  static class ViewHolder {
			ImageView   imgPromo;
		  TextView    textPromoName;
		}

	public ArrayList<WidSubCategoryItem> getArrLstItems() {
		return arrLstItems;
	}

	public void setArrLstItems(ArrayList<WidSubCategoryItem> arrLstItems) {
		// The list is replaced without a change notification.
		this.arrLstItems = arrLstItems;
	}
	
	

}
