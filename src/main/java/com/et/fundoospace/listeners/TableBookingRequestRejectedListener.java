/*
 * No-argument signal that a table booking request was rejected.
 */
package com.et.fundoospace.listeners;

public interface TableBookingRequestRejectedListener {
    void onTableBookingRequestRejected();
}
