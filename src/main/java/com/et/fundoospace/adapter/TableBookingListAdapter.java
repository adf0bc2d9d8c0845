/*
 * Lists DisplayAppointmentJSON bookings in a RecyclerView. Each row shows the booking name, a date
 * and a time, both derived from the same appointment value, and the table count. Rows are inflated
 * in onCreateViewHolder and filled in onBindViewHolder.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.DisplayAppointmentJSON;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class TableBookingListAdapter extends RecyclerView.Adapter<TableBookingListAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<DisplayAppointmentJSON> mItems;

    public TableBookingListAdapter(Context context, ArrayList<DisplayAppointmentJSON> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so its layout params apply, and false leaves attaching the view to
        // RecyclerView.
        return new ViewHolder(mInflater.inflate(
                R.layout.table_booking_list_item,
                parent,
                false
        ));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.customerName.setText(mItems.get(position).getBookingName());
        // getAppointmentDate is a numeric string, and Long.parseLong throws NumberFormatException
        // if it is empty or non-numeric. The same parsed value feeds both the date here and the
        // time on the next line.
        holder.appointmentDate.setText(Util.getDateString(Long.parseLong(mItems.get(position).getAppointmentDate())));
        holder.tableBookingTime.setText(Util.getShortReadableTime(Long.parseLong(mItems.get(position).getAppointmentDate())));
        // The public tableCount field is turned into text by concatenation, so a count of 3 is
        // shown as " : 3".
        String tableCount = "" +mItems.get(position).tableCount;
        holder.noOfTables.setText(" : "+ tableCount);

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView customerName;
        TextView appointmentDate;
        TextView tableBookingTime;
        TextView noOfTables;

        public ViewHolder(View view) {
            super(view);
            customerName = (TextView)view.findViewById(R.id.customerName);
            appointmentDate = (TextView)view.findViewById(R.id.tableBookingDate);
            tableBookingTime = (TextView)view.findViewById(R.id.tableBookingTime);
            noOfTables = (TextView)view.findViewById(R.id.noOfTables);
        }
    }
}
