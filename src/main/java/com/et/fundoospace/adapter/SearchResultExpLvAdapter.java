/*
 * Shows search results as an expandable list in which each group is a zone from searchResultList
 * and each child is one merchant from that zone's merchant list. Group rows show the zone name
 * with a merchant count and an arrow that follows the expanded state. Child rows show merchant
 * details and two icons. The pin icon opens the merchant's coordinates on a map through Util; the
 * contact icon splits the merchant's comma-separated mobile numbers into a popup list whose rows
 * dial the chosen number. Rows are recycled through view holders kept in each row view's tag, so
 * every bind must reset all fields and listeners.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.SearchZoneJSON;
import com.et.fundoospace.util.Util;
import com.michael.easydialog.EasyDialog;

import java.util.ArrayList;

public class SearchResultExpLvAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Zones in display order; group positions index straight into this list, and a null list makes
     * the adapter report zero groups.
     */
    private ArrayList<SearchZoneJSON> searchResultList;

    public SearchResultExpLvAdapter(Context context, ArrayList<SearchZoneJSON> searchResultList) {
        this.mContext = context;
        this.searchResultList = searchResultList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Relies on the list view asking only for positions below getChildrenCount, which is zero
        // when the zone's merchant list is null.
        return this.searchResultList.get(groupPosition).getMerchantList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions within the group, which matches hasStableIds returning
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final MerchantJSON merchant = (MerchantJSON) getChild(groupPosition, childPosition);

        SearchResultViewHolder holder;
        // A row is inflated only when the list offers no recycled view; the holder caches the
        // subviews so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.search_result_item, null);
            holder = new SearchResultViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (SearchResultViewHolder) convertView.getTag();

        holder.txtMerchantName.setText(merchant.getName());
        // With no rating the view is hidden, and its text is cleared so a recycled row can't keep
        // another merchant's value; a rating of 3.75 shows as 3.8.
        if (merchant.getChannelRating() != null) {
            holder.txtRating.setVisibility(View.VISIBLE);
            holder.txtRating.setText(String.format("%.1f", merchant.getChannelRating()));
        } else {
            holder.txtRating.setVisibility(View.GONE);
            holder.txtRating.setText("");
        }
        // Joins address and opening hours and drops either one when null: address "MG Road" with
        // hours "9-5" gives "MG Road Open Hrs : 9-5", while a missing address gives " Open Hrs :
        // 9-5" with a leading space.
        holder.txtMerchantAddress.setText((merchant.getAddress() != null ? merchant.getAddress() : "") + (merchant.getOpeningHours() != null ? " Open Hrs : " + merchant.getOpeningHours() : ""));
        holder.txtMerchantSpeciality.setText(merchant.getSpeciality());
        holder.txtMerchantDesc.setText(merchant.getDescription());

        // The merchant is stored on the button tag and read back in the click handler, so the
        // listener acts on the merchant bound last to this recycled row.
        holder.imgBtnPin.setTag(merchant);
        holder.imgBtnPin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MerchantJSON merchant = (MerchantJSON) v.getTag();
                if (merchant != null) {
                    // Both coordinates are needed for the map; if either is missing, the same
                    // toast is shown as for a missing merchant.
                    if (merchant.getLatitude() != null && merchant.getLongitude() != null) {
                        Util.showLocationOnMap(mContext, merchant.getLatitude(), merchant.getLongitude(), merchant.getName());
                    } else {
                        Toast.makeText(mContext, "Location not provided by Merchant", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Location not provided by Merchant", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.imgBtnContact.setTag(merchant);
        holder.imgBtnContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MerchantJSON merchant = (MerchantJSON) v.getTag();
                if (merchant != null) {
                    // A null or empty number string is turned away here because
                    // showPhoneNumbersPinDialog splits it without checking.
                    if (merchant.getMobileNumber() != null && !"".equals(merchant.getMobileNumber())) {
                        showPhoneNumbersPinDialog(v, merchant);
                    } else {
                        Toast.makeText(mContext, "Phone Number not provided by Merchant", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Phone Number data not loaded yet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    /**
     * Builds and shows a popup anchored to the tapped contact icon that lists each phone number;
     * tapping a row dials that number through Util.
     */
    private void showPhoneNumbersPinDialog(View v, MerchantJSON merchantInfo) {
        // Numbers are comma separated with optional spaces: "111, 222" yields "111" and "222";
        // trailing empty pieces are dropped by split, but an inner ",," leaves an empty entry.
        String[] arrPhoneNumbers = merchantInfo.getMobileNumber().split(",");
        ArrayList<String> arrLstPhoneNumbers = new ArrayList<>();
        for (String number : arrPhoneNumbers) {
            arrLstPhoneNumbers.add(number.trim());
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_phone_numbers, null, false);
        ListView listViewPhoneNumbers = (ListView) view.findViewById(R.id.listViewPhoneNumbers);
        listViewPhoneNumbers.setAdapter(new PhoneNumbersLvAdapter(mContext, arrLstPhoneNumbers));
        listViewPhoneNumbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is read back from the adapter, so the dialled string is the
                // trimmed number shown in the list.
                Util.dialPhoneNumber(mContext, (String) parent.getAdapter().getItem(position));
            }
        });

        // location[1] is the anchor's top edge in screen pixels, compared below with the screen
        // centre to choose the side the popup opens on.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int y = location[1];

        // Show the dialog above the anchor when it sits in the lower half of the screen
        new EasyDialog(mContext).setLayout(view).
            setBackgroundColor(mContext.getResources().getColor(R.color.transparent_black_percent_80)).
            setLocationByAttachedView(v).
            setGravity(y > Util.getCenterOfScreen(mContext) ? EasyDialog.GRAVITY_TOP : EasyDialog.GRAVITY_BOTTOM).
            setAnimationAlphaShow(600, 0.0f, 1.0f).
            setAnimationAlphaDismiss(600, 1.0f, 0.0f).
            setTouchOutsideDismiss(true).
            setMatchParent(false).
            setMarginLeftAndRight(196, 8).
            setOutsideColor(mContext.getResources().getColor(R.color.my_transperant)).
            show();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A zone whose merchant list is null counts as having no children, so it can still be
        // shown and expanded.
        if (this.searchResultList.get(groupPosition).getMerchantList() != null)
            return (this.searchResultList.get(groupPosition).getMerchantList().size());
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.searchResultList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (this.searchResultList != null ? this.searchResultList.size() : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SearchZoneJSON subCat = (SearchZoneJSON) getGroup(groupPosition);

        ZoneViewHolder holder;
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.search_zone_header, null);
            holder = new ZoneViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ZoneViewHolder) convertView.getTag();

        // The arrow points down while the group is expanded and up while it is collapsed. It is
        // set on every bind because the row may be recycled from a group in the other state.
        if (isExpanded)
            holder.imgGroupIndicator.setImageResource(R.drawable.icon_arrow_down);
        else
            holder.imgGroupIndicator.setImageResource(R.drawable.icon_arrow_up);

        // Zone name followed by its merchant count, e.g. "Central (3)", with 0 for a null list.
        holder.txtZoneName.setText(subCat.getZoneName() + " (" + (subCat.getMerchantList() != null ? subCat.getMerchantList().size() : 0) + ")");

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ZoneViewHolder {
        TextView txtZoneName;
        ImageView imgGroupIndicator;

        public ZoneViewHolder(View v) {
            imgGroupIndicator = (ImageView) v.findViewById(R.id.imgGroupIndicator);
            txtZoneName = (TextView) v.findViewById(R.id.txtZoneName);
        }
    }

    /**
     * Caches the subviews of a merchant row; getChildView stores it in the row's tag and refills
     * it on every bind.
     */
    static class SearchResultViewHolder {
        TextView txtMerchantName;
        TextView txtRating;
        TextView txtMerchantAddress;
        TextView txtMerchantSpeciality;
        TextView txtMerchantDesc;
        ImageView imgBtnPin, imgBtnContact;

        public SearchResultViewHolder(View v) {
            txtMerchantName = (TextView) v.findViewById(R.id.txtMerchantName);
            txtRating = (TextView) v.findViewById(R.id.txtRating);
            txtMerchantAddress = (TextView) v.findViewById(R.id.txtMerchantAddress);
            txtMerchantSpeciality = (TextView) v.findViewById(R.id.txtMerchantSpeciality);
            txtMerchantDesc = (TextView) v.findViewById(R.id.txtMerchantDesc);
            imgBtnPin = (ImageView) v.findViewById(R.id.imgBtnPin);
            imgBtnContact = (ImageView) v.findViewById(R.id.imgBtnContact);
        }
    }

}
