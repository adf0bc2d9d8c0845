/*
 * No-argument notice that some part of the user interface has changed.
 */
package com.et.fundoospace.listeners;

public interface UIChangeListener {
    public void onUIChanged();
}
