/*
 * Lists a merchant's phone numbers, one text row per string, from a list held by reference and
 * indexed by position. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.et.fundoospace.R;

import java.util.ArrayList;

/**
 * The phone numbers of a merchant, one row each; getItem gives the number as listed, which the
 * callers dial.
 */
public class PhoneNumbersLvAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> arrLstPhoneNumbers;

    public PhoneNumbersLvAdapter(Context mContext, ArrayList<String> arrLstPhoneNumbers) {
        this.arrLstPhoneNumbers = arrLstPhoneNumbers;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return arrLstPhoneNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        return arrLstPhoneNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Numbers carry no id of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            // Inflated against the parent for its layout params but not attached; the list view
            // attaches it.
            view = inflater.inflate(R.layout.each_phone_number_lv_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The number is shown exactly as stored, with no formatting.
        holder.textPhoneNumber.setText(arrLstPhoneNumbers.get(position));

        return view;
    }

    static class ViewHolder {
        TextView textPhoneNumber;

        public ViewHolder(View view) {
            textPhoneNumber = (TextView) view.findViewById(R.id.textPhoneNumber);
        }
    }
}
