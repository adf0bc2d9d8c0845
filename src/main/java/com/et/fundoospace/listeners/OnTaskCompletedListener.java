/*
 * Generic completion callback: the result is an untyped Object to cast, and failure carries no
 * detail.
 */
package com.et.fundoospace.listeners;

public interface OnTaskCompletedListener {
    public void onTaskCompleted(Object o);

    public void onTaskFailed();
}
