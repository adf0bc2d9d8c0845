/*
 * Feeds a list view with deal rows, each showing an image loaded through Util, a name, a
 * description and a share icon that hands the row's Deal to a SharePromoListener. Two list
 * references are kept: arrLstDeals holds the full set and arrayList holds what is shown. The shown
 * list starts as the same list and is replaced by the filter with a subset whose names match.
 * getCount, getItem, getItemId and getView all read arrayList, so they follow the latest published
 * filter result.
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
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.listeners.SharePromoListener;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DealsLvAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Full, unfiltered set; every filter pass searches this list, never the shown one.
     */
    private ArrayList<Deal> arrLstDeals;
    /**
     * Rows currently shown; publishResults replaces it wholesale.
     */
    private ArrayList<Deal> arrayList;
    private SharePromoListener sharePromoListener;

    public DealsLvAdapter(Context mContext, ArrayList<Deal> arrLstDeals, SharePromoListener sharePromoListener) {
        this.mContext = mContext;
        this.arrLstDeals = arrLstDeals;
        // Both fields start as the same list, so before any filtering the view shows every deal.
        this.arrayList = arrLstDeals;
        inflater = LayoutInflater.from(mContext);
        this.sharePromoListener = sharePromoListener;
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
        // Row ids come from the deal's own id, so they stay tied to the deal when filtering moves
        // it to another position.
        return arrayList.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            // A row is inflated only when no recycled view is offered; the ViewHolder tagged on it
            // spares repeated findViewById lookups when the view is reused.
            view = inflater.inflate(R.layout.each_deals_lv_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Deal data = arrayList.get(position);

        Util.loadWithPicassoForDeals(mContext,data.getFilePath(),holder.imgDeals);
        holder.textDealsName.setText(data.getName());
        holder.textDealsDesc.setText(data.getDescription());

        // The deal travels on the share icon's tag, so a click reads the deal bound to this row at
        // click time.
        holder.imgShare.setTag(data);
        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Deal data = (Deal) view.getTag();
                sharePromoListener.onPromoShare(data);
            }
        });

        return view;
    }

    static class ViewHolder {
        ImageView imgDeals;
        ImageView imgShare;
        TextView textDealsName;
        TextView textDealsDesc;

        public ViewHolder(View view) {
            imgDeals = (ImageView) view.findViewById(R.id.imgDeals);
            imgShare = (ImageView) view.findViewById(R.id.imgShare);
            textDealsName = (TextView) view.findViewById(R.id.textDealsName);
            textDealsDesc = (TextView) view.findViewById(R.id.textDealsDesc);
        }
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after filtering; swapping arrayList and then notifying makes the list
                // redraw from the new subset while arrLstDeals keeps every deal.
                arrayList = (ArrayList<Deal>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Deal> FilteredArrList = new ArrayList<Deal>();

                if (arrLstDeals == null) {
                    arrLstDeals = new ArrayList<Deal>(arrayList); // saves the original data in arrLstDeals
                }

                /********
                 *
                 * If constraint(CharSequence that is received) is null or empty returns
                 * the arrLstDeals(Original) values else does the Filtering
                 * and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = arrLstDeals.size();
                    results.values = arrLstDeals;
                } else {
                    // Matching is a case-insensitive substring test on the name only: with the
                    // query "PIZ", a deal named "Cheese Pizza" is kept, while one whose
                    // description alone mentions pizza is not.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < arrLstDeals.size(); i++) {
                        Deal data = arrLstDeals.get(i);
                        if (data.getName().toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(data);
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
