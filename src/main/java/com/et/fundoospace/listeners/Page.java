/*
 * Fourteen page codes numbered 0 to 13 without gaps. Because they are plain ints, a new code must
 * not reuse an existing value, or the two pages become indistinguishable.
 */
package com.et.fundoospace.listeners;

public interface Page {
    int PROFILE = 0;
    int HOME = 1;
    int CATEGORIES = 2;
    int BOOK_A_CAB = 3;
    int CHECK_APPOINTMENT = 4;
    int DEALS = 5;
    int MY_BUSINESSES = 6;
    int CORPORATE_BUSINESS = 7;
    int SUGGEST_MERCHANT = 8;
    int REWARD_POINTS = 9;
    int QR_BARCODE_SCANNER = 10;
    int ABOUT_US = 11;
    int FEEDBACK = 12;
    int SHARE_APP = 13;
}
