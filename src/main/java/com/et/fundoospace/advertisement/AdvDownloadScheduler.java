/*
 * Holds a static hook for scheduling advertisement downloads.
 */
package com.et.fundoospace.advertisement;

import android.content.Context;

public class AdvDownloadScheduler {
    public static void scheduleDownloads(Context context) {
    }
}
