/*
 * Feeds a filterable list of mixed entries, each a TypeJSON with a thumbnail, a name, a
 * description and a share icon. Tapping share looks at the entry's type: for a channel or a promo
 * it shows a progress dialog, fetches full details by id through WebServiceHandler, parses the
 * JSON reply with Gson and passes the result to the SharePromoListener. Both callbacks of each
 * request dismiss the dialog held in pDialog, whether the request succeeded or failed. Filtering
 * keeps the full set in arrLstBcs and the shown rows in arrayList, and a case-insensitive name
 * search replaces arrayList.
 */
package com.et.fundoospace.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.Channel;
import com.et.fundoospace.http.vo.City;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.SharePromoListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FsHotLvAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Full set that every filter pass searches.
     */
    private ArrayList<TypeJSON> arrLstBcs;
    /**
     * Rows currently shown; it starts as the same list as arrLstBcs.
     */
    private ArrayList<TypeJSON> arrayList;
    private SharePromoListener sharePromoListener;
    /**
     * Dialog from the latest share tap, shared between the click handler and the server callbacks
     * that dismiss it.
     */
    private ProgressDialog pDialog;

    public FsHotLvAdapter(Context mContext, ArrayList<TypeJSON> arrLstBcs, SharePromoListener sharePromoListener) {
        this.mContext = mContext;
        this.arrLstBcs = arrLstBcs;
        this.arrayList = arrLstBcs;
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
        // Ids come from the entry itself, so they stay with it across filtering.
        return arrayList.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.each_fs_hot_lv_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TypeJSON data = arrayList.get(position);

        Util.loadWithPicassoWithErrors(mContext,data.getThumbnailURL(),holder.imgFsHot);

        holder.textFsHotName.setText(data.getName());
        holder.textFsHotDesc.setText(data.getDescription());

        // The entry rides on the share icon's tag, so the click uses whatever entry this recycled
        // row shows now.
        holder.imgShare.setTag(data);
        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TypeJSON item = (TypeJSON) view.getTag();

                // Types other than channel and promo get no dialog and no request.
                switch (item.getType()) {
                    case TypeJSON.TYPE_CHANNEL:
                        // The dialog is shown before the request starts so that it already exists
                        // when a callback dismisses it; the final true makes its progress
                        // indeterminate.
                        pDialog = ProgressDialog.show(mContext,
                                "Fetching Merchant",
                                "Please Wait...", true);
                        fetchChannelDetailsFromServerAndShare(item.getId());
                        break;
                    case TypeJSON.TYPE_PROMO:
                        pDialog = ProgressDialog.show(mContext,
                                "Fetching Data",
                                "Please Wait...", true);
                        fetchPromoDetailsFromServerAndShare(item.getId());
                        break;
                }

            }
        });

        return view;
    }

    private void fetchPromoDetailsFromServerAndShare(long id) {
        // Promo details are requested for the stored user and the city saved in preferences, so a
        // city must already be chosen before a promo is shared.
        UserVO userVo = ETPreferenceManager.getUserVO(mContext);
        City selected_city = ETPreferenceManager.getCity(mContext);
        WebServiceHandler.getPromoDetails(mContext, userVo, selected_city.getId(), id, new WebServiceListener() {
            @Override
            public void onResult(String str_result) {

                if (pDialog != null)
                    pDialog.dismiss();
                Gson gson = new Gson();
                // The reply is mapped onto Adv by field names; the Adv goes to the listener, and
                // with no listener set the user is asked to try again.
                Adv adv = gson.fromJson(str_result, Adv.class);
                if(sharePromoListener!=null)
                    sharePromoListener.onPromoShare(adv);
                else
                    Toast.makeText(mContext,"Please try again later.",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int responseCode, String err_message) {
                if (pDialog != null)
                    pDialog.dismiss();
                // The response code and server message are not shown; the user sees a fixed toast.
                Toast.makeText(mContext,"Error occurred while fetching data.",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchChannelDetailsFromServerAndShare(long id) {
        // Channel details need only the user and the channel id, with no city.
        UserVO userVo = ETPreferenceManager.getUserVO(mContext);
        WebServiceHandler.getChannelDetails(mContext, userVo, id, new WebServiceListener() {
            @Override
            public void onResult(String str_result) {

                if (pDialog != null)
                    pDialog.dismiss();
                Gson gson = new Gson();
                // The reply is parsed as a Channel and passed to the same onPromoShare used for
                // promos.
                Channel channel = gson.fromJson(str_result, Channel.class);
                sharePromoListener.onPromoShare(channel);
            }

            @Override
            public void onError(int responseCode, String err_message) {
                if (pDialog != null)
                    pDialog.dismiss();
                Toast.makeText(mContext,"Error occurred while fetching required data.",Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class ViewHolder {
        ImageView imgFsHot;
        ImageView imgShare;
        TextView textFsHotName;
        TextView textFsHotDesc;

        public ViewHolder(View parent) {
            imgFsHot = (ImageView) parent.findViewById(R.id.imgFsHot);
            imgShare = (ImageView) parent.findViewById(R.id.imgShare);
            textFsHotName = (TextView) parent.findViewById(R.id.textFsHotName);
            textFsHotDesc = (TextView) parent.findViewById(R.id.textFsHotDesc);
        }
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replacing arrayList and then notifying redraws the list from the new rows, while
                // the full set in arrLstBcs stays as it was.
                arrayList = (ArrayList<TypeJSON>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<TypeJSON> FilteredArrList = new ArrayList<TypeJSON>();

                if (arrLstBcs == null) {
                    arrLstBcs = new ArrayList<TypeJSON>(arrayList); // saves the original data in arrLstBcs
                }

                /********
                 *
                 * If constraint(CharSequence that is received) is null or empty returns
                 * the arrLstBcs(Original) values else does the Filtering
                 * and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = arrLstBcs.size();
                    results.values = arrLstBcs;
                } else {
                    // Only names are searched, case-insensitively: the query "COFF" keeps an entry
                    // named "Coffee House" and drops one that mentions coffee only in its
                    // description.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < arrLstBcs.size(); i++) {
                        TypeJSON data = arrLstBcs.get(i);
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
