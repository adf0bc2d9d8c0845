/*
 * Lists merchants with a thumbnail, name, description and Approve and Preview buttons, and filters
 * them by name. Two list references are kept: arrayList is what the rows show, and arrTypeJSON is
 * the full list that filtering searches; both start as the same list. A filter pass builds matches
 * from arrTypeJSON, and publishResults swaps them into arrayList before refreshing. Button taps go
 * to the OnActionClickListener, which must be set before any tap.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PreviewMerchantsAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private LayoutInflater inflater;
    private OnActionClickListener onActionClickListener;
    /**
     * Rows currently shown; replaced by each filter result.
     */
    private ArrayList<TypeJSON> arrayList;
    /**
     * Full unfiltered list searched by the filter; taken as a copy of arrayList only if it is null
     * when filtering starts.
     */
    private ArrayList<TypeJSON> arrTypeJSON;

    /**
     * Callbacks for the two row buttons; onApproveClick also gets the row's ViewHolder so the
     * caller can update the public btnApprove after approving.
     */
    public interface OnActionClickListener {
        void onPreviewClick(int position, TypeJSON typeJSON);
        void onApproveClick(int position, TypeJSON typeJSON, ViewHolder viewHolder);
    }

    public PreviewMerchantsAdapter(Context context, ArrayList<TypeJSON> arrTypeJSON) {
        this.mContext = context;

        this.arrayList = arrTypeJSON;
        this.arrTypeJSON = arrTypeJSON;

        inflater = LayoutInflater.from(mContext);
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    /**
     * Replaces both the shown list and the filter source, so the next filter searches the new
     * list. Callers must call notifyDataSetChanged themselves.
     */
    public void setArrProducts(ArrayList<TypeJSON> arrProducts) {
        this.arrayList = arrProducts;
        this.arrTypeJSON = arrProducts;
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
        // Row ids come from each merchant's own id.
        return arrayList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final ViewHolder viewHolder;
        if(convertView == null) {
            // With a null parent, layout params on the root of the row layout are not applied.
            view = inflater.inflate(R.layout.each_my_businesses_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.imgBusinessList = (ImageView) view.findViewById(R.id.imgBusinessList);
            viewHolder.textMerchantName = (TextView) view.findViewById(R.id.text);
            viewHolder.textMerchantDesc = (TextView) view.findViewById(R.id.textDesc);
            viewHolder.btnApprove = (Button) view.findViewById(R.id.btnApprove);
            viewHolder.btnPreview = (Button) view.findViewById(R.id.btnPreview);
            view.setTag(viewHolder);
        }  else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final TypeJSON typeJSON = arrayList.get(position);

        Util.loadWithPicassoWithErrors(mContext, typeJSON.getThumbnailURL(), viewHolder.imgBusinessList);
        viewHolder.textMerchantName.setText(typeJSON.getName() != null ? typeJSON.getName() : "");
        viewHolder.textMerchantDesc.setText(typeJSON.getDescription() != null ? typeJSON.getDescription() : "");

        // Button text and background follow the approval flag; the text is what the click handler
        // later checks.
        if(typeJSON.getIsApproved()) {
            viewHolder.btnApprove.setText("Approved");
            viewHolder.btnApprove.setBackgroundResource(R.drawable.selectable_background_green);
        } else {
            viewHolder.btnApprove.setText("Approve");
            viewHolder.btnApprove.setBackgroundResource(R.drawable.selectable_background_all_states);
        }

        // Listeners are re-set on every bind so they capture this row's position and merchant, not
        // those from an earlier use of the recycled view.
        viewHolder.btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the shown text ignoring case, so a row drawn as approved only shows a
                // toast and never calls back again.
                if(viewHolder.btnApprove.getText().toString().equalsIgnoreCase("Approved")) {
                    Toast.makeText(mContext, "Merchant has already been approved", Toast.LENGTH_SHORT).show();
                } else {
                    onActionClickListener.onApproveClick(position, typeJSON, viewHolder);
                }
            }
        });

        viewHolder.btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClickListener.onPreviewClick(position, typeJSON);
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {

        // A new Filter is built on each call; by the Filter contract, performFiltering runs off
        // the UI thread and publishResults runs on it.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // The unchecked cast holds because both branches of performFiltering store an
                // ArrayList of TypeJSON in values.
                arrayList = (ArrayList<TypeJSON>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<TypeJSON> filteredArrList = new ArrayList<>();

                if (arrTypeJSON == null) {
                    arrTypeJSON = new ArrayList<>(arrayList);
                }

                // An empty or null query restores the full list; otherwise names are matched as
                // lower-case substrings, so "caf" matches "Blue Cafe", and merchants with no name
                // never match.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.count = arrTypeJSON.size();
                    filterResults.values = arrTypeJSON;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < arrTypeJSON.size(); i++) {
                        TypeJSON data = arrTypeJSON.get(i);
                        if (data.getName() != null && data.getName().toLowerCase().contains(constraint.toString()))  {
                            filteredArrList.add(data);
                        }
                    }

                    filterResults.count = filteredArrList.size();
                    filterResults.values = filteredArrList;
                }

                return filterResults;
            }
        };

        return filter;
    }

    /**
     * Public so listener code outside the adapter can reach btnApprove.
     */
    public static class ViewHolder {
        ImageView imgBusinessList;
        TextView textMerchantName;
        TextView textMerchantDesc;
        public Button btnApprove;
        Button btnPreview;
    }
}
