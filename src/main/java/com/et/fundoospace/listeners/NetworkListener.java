/*
 * Connection-failure and progress callbacks, inherited by both the download and upload listeners.
 */
package com.et.fundoospace.listeners;

public interface NetworkListener {

    void onConnectionFailed();

    void inProgress(long progress);

}
