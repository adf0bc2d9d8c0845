/*
 * No-argument callback signalling that a review has been posted.
 */
package com.et.fundoospace.listeners;

public interface ReviewPostedListener {
    public void onReviewPosted();
}
