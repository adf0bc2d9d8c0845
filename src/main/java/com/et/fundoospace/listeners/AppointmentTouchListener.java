package com.et.fundoospace.listeners;

import android.content.Context;

/**
 * Reports a tap on a row of an appointment list with the row's view and adapter position, as
 * RecyclerSlotItemClickListener does for slots.
 */
public class AppointmentTouchListener extends RecyclerSlotItemClickListener {

    public AppointmentTouchListener(Context context, OnItemClickListener listener) {
        super(context, listener);
    }
}
