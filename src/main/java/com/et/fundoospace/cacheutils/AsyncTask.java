package com.et.fundoospace.cacheutils;

/**
 * The app's own AsyncTask, with the API of android.os.AsyncTask (doInBackground, onPostExecute,
 * execute, executeOnExecutor and the static THREAD_POOL_EXECUTOR), which it runs on.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
