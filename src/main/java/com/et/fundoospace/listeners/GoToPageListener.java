/*
 * Requests navigation to a page identified by an integer index.
 */
package com.et.fundoospace.listeners;

public interface GoToPageListener {
    public void onPageSelected(int page);
}
