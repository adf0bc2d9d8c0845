package com.et.fundoospace.components;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.et.fundoospace.FSApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;
import uk.co.senab.bitmapcache.CacheableImageView;

/**
 * Class will load the images from the given file path and convert into a
 * bitmap for further loading
 */
public class NetworkedCacheableImageView extends CacheableImageView {

	private final BitmapLruCache mCache = FSApplication.getApplication()
			.getBitmapCache();
	private NetworkedCacheableImageView.ImageUrlAsyncTask mCurrentTask;

	public NetworkedCacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns true only when the drawable came from the memory cache and is already set. False
	 * means a background load was started or the pool rejected it. The url is used as the cache
	 * key.
	 */
	public boolean loadImage(final String url, boolean full, int size) {

		boolean result = true;

		// Cancel any current running task
		if (mCurrentTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so an older load cannot overwrite
			// the image requested now.
			mCurrentTask.cancel(true);
		}

		// First try and get resource from cache
		BitmapDrawable wrapper = null;
		if (mCache != null) {
			wrapper = mCache.getFromMemoryCache(url);
		}

		if (wrapper != null) {
			// We successfully got a wrapper from the cache
			// and got and retained the bitmap drawable
			result = true;
			setImageDrawable(wrapper);
		} else {
			// Resource is not in cache, need to start task
			setImageDrawable(null);

			BitmapFactory.Options decodeOpts = null;
			if (!full) {
				// We're not loading a 'full image', so lets set density to
				// xhdpi
				decodeOpts = new BitmapFactory.Options();
				decodeOpts.inDensity = DisplayMetrics.DENSITY_XHIGH;
			}

			try {
				mCurrentTask = new ImageUrlAsyncTask(this, mCache, decodeOpts,
						size, !full,null);

				// On API 11 and later, loads go to the shared thread pool so several views load in
				// parallel.
				if (Build.VERSION.SDK_INT >= 11) {
					// SDK_INT >= 11
					SDK11.executeOnThreadPool(mCurrentTask, url);
				} else {
					// SDK_INT < 11
					mCurrentTask.execute(url);
				}

				result = false;
			} catch (RejectedExecutionException e) {
				// Thread pool has been exhausted!
				result = false;
			}
		}

		return result;
	}

	/**
	 * Same flow as the url overload, but both the lookup and the store use keyName. Here mCache
	 * must be non-null.
	 */
	public boolean loadImage(final String url, String keyName, boolean full,
			int size) {

		boolean result = true;

		// Cancel any current running task
		if (mCurrentTask != null) {
			mCurrentTask.cancel(true);
		}

		// First try and get resource from cache
		BitmapDrawable wrapper = null;
		wrapper = mCache.getFromMemoryCache(keyName);

		if (wrapper != null) {
			// We successfully got a wrapper from the cache
			// and got and retained the bitmap drawable
			result = true;
			setImageDrawable(wrapper);
		} else {
			// Resource is not in cache, need to start task
			setImageDrawable(null);

			BitmapFactory.Options decodeOpts = null;
			if (!full) {
				// We're not loading a 'full image', so lets set density to
				// xhdpi
				decodeOpts = new BitmapFactory.Options();
				decodeOpts.inDensity = DisplayMetrics.DENSITY_XHIGH;
			}

			try {
				mCurrentTask = new ImageUrlAsyncTask(this, mCache, decodeOpts,
						size, !full,keyName);

				if (Build.VERSION.SDK_INT >= 11) {
					// SDK_INT >= 11
					SDK11.executeOnThreadPool(mCurrentTask, url);
				} else {
					// SDK_INT < 11
					mCurrentTask.execute(url);
				}

				result = false;
			} catch (RejectedExecutionException e) {
				// Thread pool has been exhausted!
				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns the photo decoded for the last matching contact, which is null if that contact has
	 * no photo. An empty name matches all contacts.
	 */
	public Bitmap getContactBitmap(String name) {
		Bitmap thumnail = null;

		ContentResolver contentResolver = getContext().getContentResolver();

		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		if (!TextUtils.isEmpty(name)) {
			uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
					Uri.encode(name));
		}

		// query time
		Cursor contactLookup = contentResolver.query(uri, new String[] {
				Phone._ID, Phone.DISPLAY_NAME }, null, null, Phone.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC");

		if (contactLookup != null && contactLookup.moveToFirst()) {
			do {
				Uri curContactUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, contactLookup.getLong(contactLookup
								.getColumnIndex(Phone._ID)));
				InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(
						getContext().getContentResolver(), curContactUri);
				thumnail = BitmapFactory.decodeStream(photo_stream);
				if (photo_stream != null) {
					try {
						photo_stream.close();
					} catch (IOException e) {
					}
				}
			} while (contactLookup.moveToNext());
		}
		if (contactLookup != null) {
			contactLookup.close();
		}
		return thumnail;
	}

	/**
	 * Holds the view weakly so a pending load does not keep a detached view alive.
	 */
	private static class ImageUrlAsyncTask extends
			AsyncTask<String, Void, CacheableBitmapDrawable> {

		private final WeakReference<ImageView> mImageViewRef;
		private final BitmapLruCache mCache;

		private BitmapFactory.Options mDecodeOpts;
		private int mSize;
		private String keyName;

		ImageUrlAsyncTask(ImageView imageView, BitmapLruCache cache,
				BitmapFactory.Options decodeOpts, int size, Boolean sample,String keyName) {
			mCache = cache;
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mDecodeOpts = decodeOpts;
			mSize = size;
			this.keyName = keyName;
		}

		@Override
		protected CacheableBitmapDrawable doInBackground(String... params) {

			CacheableBitmapDrawable result = null;

			try {
				// Return early if the ImageView has disappeared.
				if (mImageViewRef.get() == null) {
					return null;
				}

				String url = params[0];

				// A null keyName means the url is the key. The get here and the put below must use
				// the same key, or later lookups miss.
				if (keyName == null) {
					// Now we're not on the main thread we can check all caches
					result = mCache.get(url, null);
				} else {
					result = mCache.get(keyName, null);
				}

				if (result == null) {
					// The bitmap wasn't in the cache, so we'll load it
					Log.d("ImageUrlAsyncTask", "Downloading: " + url);
					if (mDecodeOpts == null) {
						mDecodeOpts = new BitmapFactory.Options();
					}
					// The first pass only fills outWidth and outHeight without allocating pixels,
					// so the sample size can be chosen before the real decode.
					mDecodeOpts.inJustDecodeBounds = true;
					// Reads the static context, which setContext must have set before any load
					// runs. Otherwise the outer catch logs the failure and the view gets null. A
					// fresh stream is opened for each pass because decoding consumes it.
					InputStream boundsStream = context.getContentResolver()
							.openInputStream(Uri.fromFile(new File(url)));
					try {
						BitmapFactory.decodeStream(boundsStream, null, mDecodeOpts);
					} finally {
						boundsStream.close();
					}
					mDecodeOpts.inSampleSize = calculateInSampleSize(
							mDecodeOpts, mSize, mSize);

					mDecodeOpts.inJustDecodeBounds = false;

					try {
						InputStream bitmapStream = context.getContentResolver()
								.openInputStream(Uri.fromFile(new File(url)));
						Bitmap bmp;
						try {
							bmp = BitmapFactory.decodeStream(bitmapStream, null,
									mDecodeOpts);
						} finally {
							bitmapStream.close();
						}
						if (url != null && bmp != null) {
							// Try and put the bitmap to the cache
							if (keyName == null)
								result = mCache.put(url, bmp);
							else
								result = mCache.put(keyName, bmp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Log.d("ImageUrlAsyncTask", "Got from Cache: " + url);
				}

			} catch (Exception e) {
				Log.e("ImageUrlAsyncTask", e.toString());
				result = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(CacheableBitmapDrawable result) {
			super.onPostExecute(result);

			// Try and get the ImageView from our WeakReference
			ImageView iv = mImageViewRef.get();
			// The view may have been collected while the load ran.
			if (iv != null) {
				iv.setImageDrawable(result);
			}
		}

		/**
		 * Scales by the shorter side. For example, 2000x1000 requested at 200x200 gives
		 * round(1000/200) = 5, and an image within bounds gives 1. The requested size must be
		 * positive.
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {

				// Calculate ratios of height and width to requested height and
				// width
				if (width > height) {
					inSampleSize = Math.round((float) height
							/ (float) reqHeight);
				} else {
					inSampleSize = Math
							.round((float) width / (float) reqWidth);
				}
			}
			return inSampleSize;
		}
	}

	/**
	 * Static, so it is shared by every instance and every task.
	 */
	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}
}
