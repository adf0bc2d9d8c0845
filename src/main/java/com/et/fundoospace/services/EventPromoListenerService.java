package com.et.fundoospace.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Notifier;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

/**
 * Fetches the user's new events; started by the mailbox and its lists, and by
 * Util.checkForNewEvents. Each start asks the server for the events waiting for this user, unless
 * a fetch is still under way. New events are stored in the inbox, notified, and announced by the
 * EVENT_RECEIVED broadcast that the mailbox lists and home listen for.
 */
public class EventPromoListenerService extends Service {

	public static final String EVENT_RECEIVED = "com.et.fundoospace.EVENT_RECEIVED";

	private boolean fetching;

	public static void startEventListenerService(Context context) {
		context.startService(new Intent(context, EventPromoListenerService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		fetchNewEvents();
		return START_STICKY;
	}

	private void fetchNewEvents() {
		if (fetching) {
			return;
		}
		fetching = true;
		WebServiceHandler.getEventPost(getApplicationContext(), ETPreferenceManager.getUserVO(getApplicationContext()),
				null, null, new WebServiceListener() {
					@Override
					public void onResult(String response) {
						fetching = false;
						Event[] events = new Gson().fromJson(response, Event[].class);
						if (events != null && events.length > 0) {
							received(events);
						}
					}

					@Override
					public void onError(int responseCode, String errorMessage) {
						// NO_RECORD: nothing new
						fetching = false;
					}
				});
	}

	private void received(Event[] events) {
		_EventDB eventDB = new _EventDB(getApplicationContext());
		for (Event event : events) {
			eventDB.insertEvent(event);
		}
		new Notifier(getApplicationContext()).notifyEvents(events);
		sendBroadcast(new Intent(EVENT_RECEIVED));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
