package com.et.fundoospace.cacheutils;

/**
 * The background task the cache screens use to read and write their tables off the main thread:
 * the android.os.AsyncTask API (doInBackground on a worker thread; onPreExecute, onPostExecute and
 * onProgressUpdate on the main thread; execute runs tasks one after another,
 * executeOnExecutor(THREAD_POOL_EXECUTOR, ...) side by side).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
