/*
 * Starts an AsyncTask on the shared thread pool executor, which needs API 11 or higher.
 */
package com.et.fundoospace.components;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SDK11 {
	public static <P> void executeOnThreadPool(AsyncTask<P, ?, ?> task,
			P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
