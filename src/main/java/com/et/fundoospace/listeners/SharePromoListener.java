/*
 * Requests sharing of a promotion passed as an untyped Object the receiver must cast.
 */
package com.et.fundoospace.listeners;

public interface SharePromoListener {
    public void onPromoShare(Object object);
}
