/*
 * Shows a user's past orders, one row per order with its date, name and price, and lets the user
 * email an order. The envelope icon on each row opens a dialog prefilled with the profile's email.
 * A valid address sends the order id through WebServiceHandler.sendEmail and closes the dialog; an
 * invalid one keeps the dialog open and shows a toast. The user and profile are read from
 * ETPreferenceManager once, when the adapter is built, and reused for every dialog and request.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.ShoppingHistoryJSON;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShoppingHistoryLvAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<ShoppingHistoryJSON> arrLstShopHis;
    /**
     * Formats a date as the day number above the short month name, split by the newline, in the
     * default locale.
     */
    private final SimpleDateFormat circleSdf = new SimpleDateFormat("dd\nMMM");
    private final UserVO userVo;
    private final ProfileVO profileVo;

    public ShoppingHistoryLvAdapter(Context context, ArrayList<ShoppingHistoryJSON> arrLstShopHis) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.arrLstShopHis = arrLstShopHis;

        // Read once here, so later changes to the stored user or profile are not seen by this
        // adapter.
        userVo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
        profileVo = ETPreferenceManager.getProfileVO(mContext.getApplicationContext());
    }

    @Override
    public int getCount() {
        return arrLstShopHis.size();
    }

    @Override
    public Object getItem(int position) {
        return arrLstShopHis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are order ids, not positions.
        return arrLstShopHis.get(position).getOrderId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.each_profile_shopping_lv_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShoppingHistoryJSON shi = arrLstShopHis.get(position);
        // getOrderDate is taken as epoch milliseconds by the Date constructor.
        holder.textViewDate.setText(circleSdf.format(new Date(shi.getOrderDate())));
        holder.textViewProductName.setText(shi.getOrderName());
        holder.textViewProductPrice.setText(mContext.getString(R.string.Rs) + " " + shi.getPrice());

        // The listener is replaced on each bind and captures this row's order, so a recycled row
        // emails the order it currently shows.
        holder.imageViewProductEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayEmailItemDialog(shi);
            }
        });

        return convertView;
    }

    /**
     * Builds the email dialog for one order. The positive button is registered with a null
     * listener here so that it exists once the dialog is shown.
     */
    public void displayEmailItemDialog(final ShoppingHistoryJSON shoppingHistoryJSON) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.dialog_email_this_order, null, false);
        LinearLayout linLayMain = (LinearLayout) view.findViewById(R.id.linLayMain);
        // Tapping the dialog's background hides the soft keyboard that was opened for the email
        // field.
        linLayMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                EditText emailEt = (EditText) view.findViewById(R.id.emailEt);
                imm.hideSoftInputFromWindow(emailEt.getWindowToken(), 0);
            }
        });

        builder.setView(view).setPositiveButton("Email", null)
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

        ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnailIv);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView shareTitleTextView = (TextView) view.findViewById(R.id.shareTitleTextView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        final EditText emailEt = (EditText) view.findViewById(R.id.emailEt);
        // The field starts with the profile's stored email, which the user may edit.
        emailEt.setText(profileVo.getEmail());

        titleTextView.setText(shoppingHistoryJSON.getOrderName());
        descriptionTextView.setText("Price: Rs " + shoppingHistoryJSON.getPrice());

        final AlertDialog d = builder.create();
        // Replace the positive button's click handling so the dialog stays open on invalid input
        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton only returns the button after the dialog has been shown, which is why
                // this lookup sits in onShow.
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The address is trimmed before both the check and the send, so
                        // surrounding spaces never reach the request.
                        if (!Util.isValidEmail(emailEt.getText().toString().trim())) {
                            Toast.makeText(mContext, mContext.getString(R.string.toast_empty_email), Toast.LENGTH_SHORT).show();
                        } else {
                            sendEmail(emailEt.getText().toString().trim(), shoppingHistoryJSON.getOrderId());
                            d.dismiss();
                        }
                    }
                });
            }
        });
        d.show();
    }

    /**
     * Sends the order by email through WebServiceHandler, using the user loaded at construction.
     * The outcome is shown only as a toast, and the result text is ignored.
     */
    public void sendEmail(String email, long orderId) {
        WebServiceHandler.sendEmail(mContext, userVo, email, orderId, new WebServiceListener() {

            @Override
            public void onResult(String result) {
                Toast.makeText(mContext, "Email has been sent.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(mContext, "Something went wrong, Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches a history row's subviews; getView stores it in the row's tag.
     */
    static class ViewHolder {
        TextView textViewDate;
        TextView textViewProductName;
        TextView textViewProductPrice;
        ImageView imageViewProductEmail;

        public ViewHolder(View view) {
            textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            textViewProductName = (TextView) view.findViewById(R.id.textViewProductName);
            textViewProductPrice = (TextView) view.findViewById(R.id.textViewProductPrice);
            imageViewProductEmail = (ImageView) view.findViewById(R.id.imageViewProductEmail);
        }
    }
}
