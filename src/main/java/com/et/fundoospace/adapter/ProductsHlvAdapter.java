/*
 * Binds a list of cart-item records to product cards showing image, name, description and price.
 * Rows read arrProducts at bind time, and setArrProducts only swaps the reference, so the caller
 * must call notifyDataSetChanged after it to redraw.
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
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class ProductsHlvAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<WidShopCartItem> arrProducts;

    public ProductsHlvAdapter(Context mContext, ArrayList<WidShopCartItem> arrCurrentProducts) {
        this.mContext = mContext;
        this.arrProducts = arrCurrentProducts;

        inflater = LayoutInflater.from(mContext);
    }

    public void setArrProducts(ArrayList<WidShopCartItem> arrProducts) {
        this.arrProducts = arrProducts;
    }

    @Override
    public int getCount() {
        return arrProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return arrProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return arrProducts.get(position).getId();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;

        if(convertView == null) {
            // With a null parent, layout params on the row root are not applied.
            view = inflater.inflate(R.layout.each_product_hlv_item, null);
            viewHolder = new ViewHolder();

            viewHolder.imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
            viewHolder.textProductName = (TextView) view.findViewById(R.id.textProductName);
            viewHolder.textProductDesc = (TextView) view.findViewById(R.id.textProductDesc);
            viewHolder.textProductPrice = (TextView) view.findViewById(R.id.textProductPrice);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        WidShopCartItem product = arrProducts.get(position);
        // The image is loaded through the shared Util helper from the item's file path.
        Util.loadWithPicassoWithErrors(mContext, product.getFilePath(), viewHolder.imgProduct);
        viewHolder.textProductName.setText(product.getItemName());
        viewHolder.textProductDesc.setText(product.getDescription());
        // Price text stays blank only for an empty price string; any other price gets the
        // R.string.Rs text and a space in front, so "250" shows as that text followed by "250".
        viewHolder.textProductPrice.setText("".equals(product.getPrice()) ? "" : mContext.getString(R.string.Rs) + " " + product.getPrice());

        return view;
    }

    /**
     * Cached row views, stored in the row's tag when it is first inflated.
     */
    static class ViewHolder {
        ImageView imgProduct;
        TextView textProductName;
        TextView textProductDesc;
        TextView textProductPrice;
    }
}
