/*
 * Lists recently viewed entries with a name, description, formatted view time and thumbnail. Row
 * views are found once in the ViewHolder constructor and reused through the view's tag.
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
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecentlyViewedLvAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<TypeJSON> arrLstRecentlyViewed;

    /**
     * Day, abbreviated month and year, then 12-hour time with an AM/PM marker, in the default
     * locale. One instance serves all rows; SimpleDateFormat is not thread-safe, so it must be
     * used from one thread only, as getView is.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");

    public RecentlyViewedLvAdapter(Context mContext, ArrayList<TypeJSON> arrLstRecentlyViewed) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.arrLstRecentlyViewed = arrLstRecentlyViewed;
    }

    @Override
    public int getCount() {
        return arrLstRecentlyViewed.size();
    }

    @Override
    public Object getItem(int position) {
        return arrLstRecentlyViewed.get(position);
    }

    @Override
    public long getItemId(int position) {
        return arrLstRecentlyViewed.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;

        if(convertView == null) {
            view = inflater.inflate(R.layout.each_recently_viewed_lv_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TypeJSON rv = arrLstRecentlyViewed.get(position);

        holder.textName.setText(rv.getName());
        holder.textDesc.setText(rv.getDescription());

        String timeStamp = "";
        try {
            // The timestamp goes to new Date, which reads it as milliseconds since the epoch; any
            // exception leaves the time text empty, so a recycled row never keeps an old time.
            timeStamp = sdf.format(new Date(rv.getTimestamp()));
        } catch (Exception ex) {ex.printStackTrace();}
        holder.textTimestamp.setText(timeStamp);

        Util.loadWithPicassoWithErrors(mContext.getApplicationContext(), rv.getThumbnailURL(), holder.imgLogo);

        return view;
    }

    /**
     * Looks up the four row views once so later binds skip findViewById.
     */
    static class ViewHolder {

        TextView textName;
        TextView textDesc;
        TextView textTimestamp;
        ImageView imgLogo;

        public ViewHolder(View view) {
            textName = (TextView) view.findViewById(R.id.textName);
            textDesc = (TextView) view.findViewById(R.id.textDesc);
            textTimestamp = (TextView) view.findViewById(R.id.textTimestamp);
            imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
        }
    }
}
