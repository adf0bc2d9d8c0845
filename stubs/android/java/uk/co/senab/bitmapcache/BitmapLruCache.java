// Stand-in for the bitmap cache library (uk.co.senab.bitmapcache, not served): an in-memory LRU
// cache of decoded bitmaps, with the members the app calls.
package uk.co.senab.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

public class BitmapLruCache {

	private final Resources resources;
	private final LruCache<String, CacheableBitmapDrawable> memoryCache;

	public BitmapLruCache(Resources resources, int maxBytes) {
		this.resources = resources;
		memoryCache = new LruCache<String, CacheableBitmapDrawable>(maxBytes) {
			@Override
			protected int sizeOf(String key, CacheableBitmapDrawable value) {
				return value.getBitmap().getByteCount();
			}
		};
	}

	public CacheableBitmapDrawable getFromMemoryCache(String key) {
		return key == null ? null : memoryCache.get(key);
	}

	/**
	 * This stub ignores options and reads only memory, unlike the library, which also checks its
	 * disk cache if enabled.
	 */
	public CacheableBitmapDrawable get(String key, BitmapFactory.Options options) {
		return getFromMemoryCache(key);
	}

	public CacheableBitmapDrawable put(String key, Bitmap bitmap) {
		CacheableBitmapDrawable drawable = new CacheableBitmapDrawable(resources, bitmap);
		memoryCache.put(key, drawable);
		return drawable;
	}
}
