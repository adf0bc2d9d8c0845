/*
 * Supplies the rows of a horizontal list for one landing-page category, taking the items and the
 * category type from a LandingPageTypes object when built. getView inflates a layout chosen by the
 * category type, then binds the thumbnail and name and attaches a click handler to the share icon.
 * A tap reads the item back from the icon's tag, shows a blocking progress dialog and asks
 * WebServiceHandler for promo or channel details. The reply callback dismisses that dialog, parses
 * the JSON with Gson and passes the object to SharePromoListener. The pDialog field is shared
 * state between the click handler and those callbacks.
 */
package com.et.fundoospace.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.LandingPageTypes;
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

public class ItemsHlvAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<TypeJSON> arrLstItems;
    private int catType;
    private LayoutInflater inflater;
    /**
     * Holds the most recently shown dialog; a second tap before the first reply arrives replaces
     * this reference, and each callback dismisses whatever it points to when it runs.
     */
    private ProgressDialog pDialog;
    private SharePromoListener sharePromoListener;

    /**
     * The list and category type are read once here; getCount, getItem and getView all use the
     * list returned by getTypeList at construction.
     */
    public ItemsHlvAdapter(Context context, LandingPageTypes catItem, LayoutInflater inflater, SharePromoListener listener) {
        mContext = context;
        arrLstItems = catItem.getTypeList();
        catType = catItem.getType();
        this.inflater = inflater;
        sharePromoListener = listener;
    }

    @Override
    public int getCount() {
        return arrLstItems.size();
    }

    @Override
    public Object getItem(int position) {
        return arrLstItems.get(position);
    }

    /**
     * The row id is the item's own id rather than its position, so ids stay with items if their
     * order changes.
     */
    @Override
    public long getItemId(int position) {
        TypeJSON catItem = arrLstItems.get(position);
        return catItem.getId();
    }

    /**
     * Caches the three child views so recycled rows skip findViewById on every bind.
     */
    static class ViewHolder {
        ImageView imageViewItem;
        TextView textViewItemName;
        ImageView imgShare;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder view_holder;
        // Inflation happens only when there is no recycled row; promotions use the promo layout,
        // while new channels and hot items share one layout.
        if (convertView == null) {
            switch (catType) {
                case LandingPageTypes.TYPE_PROMOTIONS:
                    row = inflater.inflate(R.layout.each_promo_item_hlv_item, null);
                    break;

                case LandingPageTypes.TYPE_NEW_CHANNELS:
                    row = inflater.inflate(R.layout.each_item_hlv_item, null);
                    break;

                case LandingPageTypes.TYPE_FS_HOT:
                    row = inflater.inflate(R.layout.each_item_hlv_item, null);
                    break;

                default:
                    break;
            }
            view_holder = new ViewHolder();
            view_holder.imageViewItem = (ImageView) row.findViewById(R.id.imageViewItem);
            view_holder.imgShare = (ImageView) row.findViewById(R.id.imgShare);

            view_holder.textViewItemName = (TextView) row.findViewById(R.id.textViewItemName);
            row.setTag(view_holder);
        } else {
            view_holder = (ViewHolder) row.getTag();
        }
        // Binding runs on both paths, so a recycled row always shows the item at the current
        // position.
        TypeJSON catItem = arrLstItems.get(position);
        Util.loadWithPicassoWithErrors(mContext, catItem.getThumbnailURL(), view_holder.imageViewItem);
        view_holder.textViewItemName.setText(catItem.getName());
        // The item is stored on the icon itself so the click handler reads the item bound at click
        // time, not one captured when the row was first built.
        view_holder.imgShare.setTag(catItem);
        view_holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypeJSON catItem = (TypeJSON) v.getTag();
                // The branch follows the tapped item's own type, not the adapter's category type,
                // so one list could hold both kinds.
                switch (catItem.getType()) {

                    case TypeJSON.TYPE_CHANNEL: {
                        pDialog = ProgressDialog.show(mContext, "Fetching Merchant", "Please Wait...", true);
                        fetchChannelDetailsFromServerAndShare(catItem.getId());
                        break;
                    }

                    case TypeJSON.TYPE_PROMO: {
                        pDialog = ProgressDialog.show(mContext, "Fetching Data", "Please Wait...", true);
                        fetchPromoDetailsFromServerAndShare(catItem.getId());
                        break;
                    }

                    default:
                        break;
                }

            }
        });
        return row;
    }

    /**
     * Promo details need the stored user and the id of the stored city, both read from preferences
     * at tap time.
     */
    private void fetchPromoDetailsFromServerAndShare(long id) {
        UserVO userVO = ETPreferenceManager.getUserVO(mContext);
        City city = ETPreferenceManager.getCity(mContext);
        WebServiceHandler.getPromoDetails(mContext, userVO, city.getId(), id, new WebServiceListener() {
            @Override
            public void onResult(String result) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // The whole response body is parsed as an Adv; if no listener was given, the user
                // only sees a retry message.
                Adv adv = new Gson().fromJson(result, Adv.class);
                if (sharePromoListener != null) {
                    sharePromoListener.onPromoShare(adv);
                } else {
                    Toast.makeText(mContext, "Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorType, String data) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                Toast.makeText(mContext, "Error occurred while fetching data.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Channel details need only the stored user; no city is sent.
     */
    private void fetchChannelDetailsFromServerAndShare(long id) {
        UserVO userVO = ETPreferenceManager.getUserVO(mContext);
        WebServiceHandler.getChannelDetails(mContext, userVO, id, new WebServiceListener() {
            @Override
            public void onResult(String result) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // The parsed Channel goes to the same onPromoShare callback used for promos.
                Channel channel = new Gson().fromJson(result, Channel.class);
                sharePromoListener.onPromoShare(channel);
            }

            @Override
            public void onError(int status, String eventData) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                Toast.makeText(mContext, "Error occurred while fetching required data.", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
