/*
 * Queue of advertisement ids kept in its own table, reached through a lazily created shared
 * instance.
 */
package com.et.fundoospace.advertisement;

import android.content.Context;

public class AdvDownloadQueue extends AdvQueue {
    private static final String ADV_TABLE = "download_adv";
    private static AdvDownloadQueue advDownloadQueue;

    public AdvDownloadQueue(Context con) {
        super(con, ADV_TABLE);
    }

    public static AdvDownloadQueue getInstance(Context context) {
        // The first caller's context is the one kept, and later calls ignore their argument.
        if (null == advDownloadQueue) {
            advDownloadQueue = new AdvDownloadQueue(context);
        }
        return advDownloadQueue;
    }
}
