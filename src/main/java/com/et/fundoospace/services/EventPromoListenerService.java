package com.et.fundoospace.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Listens for the user's new events while the app runs; started by the mailbox and its lists, and by
 * Util.checkForNewEvents. Starting it again while it runs does nothing more.
 */
public class EventPromoListenerService extends Service {

	public static void startEventListenerService(Context context) {
		context.startService(new Intent(context, EventPromoListenerService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
