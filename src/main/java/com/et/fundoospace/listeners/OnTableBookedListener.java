/*
 * Reports whether a table got booked through a single boolean flag.
 */
package com.et.fundoospace.listeners;

public interface OnTableBookedListener {
    public void onTableBooked(boolean isTableBooked);
}
