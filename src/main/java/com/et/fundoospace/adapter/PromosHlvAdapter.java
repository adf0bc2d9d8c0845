/*
 * Shows promotions from a list as cards with a thumbnail and name, reusing row views through a
 * holder kept in each view's tag. The list is set only in the constructor, so changes appear only
 * when made to that same list instance and followed by notifyDataSetChanged.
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
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class PromosHlvAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Adv> arrLstAdv;

    public PromosHlvAdapter(Context mContext, ArrayList<Adv> arrLstAdv) {
        this.mContext = mContext;
        this.arrLstAdv = arrLstAdv;

        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return arrLstAdv.size();
    }

    @Override
    public Object getItem(int position) {
        return arrLstAdv.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each promotion's own id.
        return arrLstAdv.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;

        // The first use of a row inflates the layout and caches its two views; later binds reuse
        // them.
        if(convertView == null) {
            view = inflater.inflate(R.layout.each_bus_promo_hlv_item, null);
            viewHolder = new ViewHolder();

            viewHolder.imgPromo = (ImageView) view.findViewById(R.id.imgPromo);
            viewHolder.textPromoName = (TextView) view.findViewById(R.id.textPromoName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Adv promo = arrLstAdv.get(position);
        // Both fields are set on every bind, since a recycled view still holds the previous
        // promotion.
        Util.loadWithPicassoWithErrors(mContext, promo.getThumbnailURL(), viewHolder.imgPromo);
        viewHolder.textPromoName.setText(promo.getName());

        return view;
    }

    static class ViewHolder {
        ImageView imgPromo;
        TextView textPromoName;
    }
}
