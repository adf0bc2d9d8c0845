/*
 * No-argument signal that a cab booking request has been posted.
 */
package com.et.fundoospace.listeners;

public interface BookingCabRequestPostedListener {
    void onBookingRequestPosted();
}
