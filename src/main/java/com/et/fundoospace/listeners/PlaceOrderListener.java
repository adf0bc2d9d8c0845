/*
 * No-argument callback fired when the place-order action is clicked.
 */
package com.et.fundoospace.listeners;

public interface PlaceOrderListener {
    public void onPlaceOrderClicked();
}
