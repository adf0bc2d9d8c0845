/*
 * Backs a filterable list of business channels. getCount, getItem, getItemId and getView all read
 * arrayList, which starts as the same list object the caller passed in and is later replaced by
 * the filter with a new list of matches. performFiltering builds that result from arrLstChannels
 * on the filter's worker thread, and publishResults installs it on the main thread and redraws the
 * list. An empty query puts back the caller's own list, so any changes the caller has made to it
 * show again.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for business channels that can be narrowed by name through getFilter();
 * arrLstChannels is the caller's list (filled in place by the caller) and arrayList holds what is
 * currently shown.
 */
public class BusinessChannelsLvAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<MerchantJSON> arrLstChannels;
    private ArrayList<MerchantJSON> arrayList;

    /**
     * Both fields point at the one caller list until a filter result replaces arrayList; nothing
     * is copied here.
     */
    public BusinessChannelsLvAdapter(Context mContext, ArrayList<MerchantJSON> arrLstChannels) {
        this.mContext = mContext;
        this.arrLstChannels = arrLstChannels;
        this.arrayList = arrLstChannels;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the channel's own id rather than its position, so a channel keeps its
        // id while the filtered list shifts around it.
        return arrayList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated with the parent's
        // layout params but not attached, and its holder is kept in the tag; a recycled row reuses
        // that holder and skips the view lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.each_business_channels_lv_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MerchantJSON data = arrayList.get(position);

        // Every field is set on every bind, with a null name or description shown as an empty
        // string, so a recycled row keeps no text from the channel it showed before.
        Util.loadWithPicassoWithErrors(mContext, data.getLogoURL(), holder.imgChannelLogo);
        holder.textChannelName.setText(data.getName() != null ? data.getName() : "");
        holder.textChannelDesc.setText(data.getDescription() != null ? data.getDescription() : "");

        return view;
    }

    static class ViewHolder {
        ImageView imgChannelLogo;
        TextView textChannelName;
        TextView textChannelDesc;

        public ViewHolder(View view) {
            imgChannelLogo = (ImageView) view.findViewById(R.id.imgChannelLogo);
            textChannelName = (TextView) view.findViewById(R.id.textChannelName);
            textChannelDesc = (TextView) view.findViewById(R.id.textChannelDesc);
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on every call; it shares nothing with earlier filters except the
        // adapter's fields.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, so the list swap and the redraw happen where the list
                // view reads arrayList.
                arrayList = (ArrayList<MerchantJSON>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<MerchantJSON> filteredArrList = new ArrayList<MerchantJSON>();

                if (arrLstChannels == null) {
                    arrLstChannels = new ArrayList<MerchantJSON>(arrayList);
                }

                // An empty constraint shows the caller's list itself again; otherwise a
                // case-insensitive substring match on the name.
                if (constraint == null || constraint.length() == 0) {
                    results.count = arrLstChannels.size();
                    results.values = arrLstChannels;
                } else {
                    // Example: typing "Book" gives "book", which matches a channel named "City
                    // Books" and skips one whose name is null.
                    String query = constraint.toString().toLowerCase();
                    // The loop walks a copy taken at this point rather than the caller's list
                    // itself.
                    List<MerchantJSON> source = new ArrayList<MerchantJSON>(arrLstChannels);
                    for (MerchantJSON data : source) {
                        if (data.getName() != null && data.getName().toLowerCase().contains(query)) {
                            filteredArrList.add(data);
                        }
                    }
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
