package com.et.fundoospace.cacheutils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own AsyncTask, with android.os.AsyncTask's API and behaviour on every platform
 * version: onPreExecute runs on the calling thread, doInBackground on a worker thread and
 * onPostExecute on the main thread. execute runs the tasks one after another; executeOnExecutor
 * with THREAD_POOL_EXECUTOR runs them side by side.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final int CORE_POOL_SIZE = 2;
	private static final int MAXIMUM_POOL_SIZE = 8;
	private static final int KEEP_ALIVE_SECONDS = 1;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "cacheutils.AsyncTask #" + mCount.getAndIncrement());
			thread.setDaemon(true);
			return thread;
		}
	};

	/** Runs tasks in parallel. */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), sThreadFactory);

	/** Runs tasks one at a time, in the order they were executed; used by execute. */
	public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

	private boolean mExecuted;

	private static class SerialExecutor implements Executor {
		private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
		private Runnable mActive;

		@Override
		public synchronized void execute(final Runnable r) {
			mTasks.offer(new Runnable() {
				@Override
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			if (mActive == null) {
				scheduleNext();
			}
		}

		private synchronized void scheduleNext() {
			if ((mActive = mTasks.poll()) != null) {
				THREAD_POOL_EXECUTOR.execute(mActive);
			}
		}
	}

	/** Runs on a worker thread with the parameters given to execute. */
	protected abstract Result doInBackground(Params... params);

	/** Runs on the calling thread before doInBackground. */
	protected void onPreExecute() {
	}

	/** Runs on the main thread with what doInBackground returned. */
	protected void onPostExecute(Result result) {
	}

	/** Runs the task after the ones executed before it; a task executes only once. */
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
		synchronized (this) {
			if (mExecuted) {
				throw new IllegalStateException("Cannot execute task: the task has already been executed");
			}
			mExecuted = true;
		}
		onPreExecute();
		exec.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
