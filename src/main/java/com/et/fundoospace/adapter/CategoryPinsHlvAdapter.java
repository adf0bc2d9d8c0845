package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.CategoryJSON;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

/**
 * The category pins of the home page: each category's pin image and name, over a list held by
 * reference. Positions match the list, so a click's position indexes the same list.
 */
public class CategoryPinsHlvAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<CategoryJSON> arrLstCategories;

    public CategoryPinsHlvAdapter(Context mContext, ArrayList<CategoryJSON> arrLstCategories) {
        this.mContext = mContext;
        this.arrLstCategories = arrLstCategories;

        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return arrLstCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return arrLstCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return arrLstCategories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;

        if(convertView == null) {
            view = inflater.inflate(R.layout.each_category_pin_hlv_item, null);
            viewHolder = new ViewHolder();

            viewHolder.imgCategoryPin = (ImageView) view.findViewById(R.id.imgCategoryPin);
            viewHolder.textCategoryName = (TextView) view.findViewById(R.id.textCategoryName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CategoryJSON category = arrLstCategories.get(position);
        // Loaded on every bind so a recycled pin never keeps the previous category's picture.
        Util.loadWithPicassoWithErrors(mContext, category.getPinURL(), viewHolder.imgCategoryPin);
        viewHolder.textCategoryName.setText(category.getCategoryName());

        return view;
    }

    static class ViewHolder {
        ImageView imgCategoryPin;
        TextView textCategoryName;
    }
}
