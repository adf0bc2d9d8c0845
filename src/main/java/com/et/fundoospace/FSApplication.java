package com.et.fundoospace;

import android.app.Application;

import com.et.fundoospace.databases._EventDB;

import me.leolin.shortcutbadger.ShortcutBadger;
import uk.co.senab.bitmapcache.BitmapLruCache;

/**
 * The application: holds the bitmap cache of the image views and sets the launcher badge.
 */
public class FSApplication extends Application {

	private static FSApplication application;
	private BitmapLruCache mCache;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		mCache = new BitmapLruCache(getResources(), (int) (Runtime.getRuntime().maxMemory() / 8));
	}

	public static FSApplication getApplication() {
		return application;
	}

	public BitmapLruCache getBitmapCache() {
		return mCache;
	}

	public static int getNewEventCount() {
		return new _EventDB(application).getCountOfUnreadEvents();
	}

	public static void checkAndSetBadge() {
		int count = getNewEventCount();
		if (count > 0) {
			ShortcutBadger.applyCount(application, count);
		} else {
			ShortcutBadger.removeCount(application);
		}
	}
}
