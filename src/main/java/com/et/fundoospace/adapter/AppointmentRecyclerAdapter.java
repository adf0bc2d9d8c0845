/*
 * Lists booked appointments in a RecyclerView, one row per AppointmentJSON, showing the booking
 * name, the main mobile number and a short readable time. The time is made by parsing the
 * appointment date string as a long and passing it to Util.getShortReadableTime. A date that isn't
 * a whole number makes Long.parseLong throw a NumberFormatException while the row is bound. The
 * adapter uses the constructor's list as it is, so changes show only after the caller notifies the
 * adapter.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.AppointmentJSON;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class AppointmentRecyclerAdapter  extends RecyclerView.Adapter<AppointmentRecyclerAdapter.ViewHolder> {
    //region @Instance fields
    private LayoutInflater mInflater;
    private ArrayList<AppointmentJSON> mItems;
    //endregion

    //region @Constructor
    public AppointmentRecyclerAdapter(Context context, ArrayList<AppointmentJSON> items){
        this.mInflater = LayoutInflater.from(context);
        this.mItems =items;
    }
    //endregion

    //region @Overridden methods
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // parameters, and the RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.appointment_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.patientName.setText(mItems.get(position).getBookingName());
        holder.patientMobile.setText(mItems.get(position).getMainMobileNumber());
        holder.patientTime.setText(Util.getShortReadableTime(Long.parseLong(mItems.get(position).getAppointmentDate())));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
    //endregion

    //region @Static inner class
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView patientName;
        TextView patientMobile;
        TextView patientTime;

        public ViewHolder(View view){
            super(view);
            patientName = (TextView)view.findViewById(R.id.patientName);
            patientMobile = (TextView)view.findViewById(R.id.patientMobile);
            patientTime = (TextView)view.findViewById(R.id.appointmentTime);
        }
    }

    //endregion
}
