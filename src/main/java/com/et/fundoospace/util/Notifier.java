/*
 * Builds and posts the app's status-bar notifications and removes them again by fixed integer ids.
 * The constructor reads the sound and vibrate preferences once, so a settings change reaches only
 * Notifier objects created after it. notifyEvents posts a message summary, notifyPromo a promotion
 * alert, notifyEventsExpired a sending-failed alert and fancyNotify a fixed text, each under its
 * own id. Posting again under an id replaces the notification already shown with that id. The
 * cancel methods remove notifications by the same ids, so the ids used for notify and cancel must
 * stay in step.
 */
package com.et.fundoospace.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.et.fundoospace.FSApplication;
import com.et.fundoospace.R;
import com.et.fundoospace.activity.MailBoxActivity;
import com.et.fundoospace.activity.MainActivity;
import com.et.fundoospace.activity.UserLoginActivity;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.databases._PromoDB;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.managers.ContactManager;
import com.et.fundoospace.managers.ETPreferenceManager;

import java.util.ArrayList;

/**
 * Notification manager class, this class will handle all the notification tasks
 * of application
 *
 */
public class Notifier {

    /**
     * Ids handed to NotificationManager.notify and cancel; a notification posted under an id
     * replaces any earlier one with that id, and cancel needs the same id to remove it.
     */
    private static final int APP_ID_EVENT = 5;
    private static final int APP_ID_CHAT = 6;
    private static final int UPDATE_CITY_ID = 12;
    private static final int APP_ID_PROMO = 7;
    private static final int APP_ID_LOW_MEMORY = 8;
    private static final int APP_ID_EXPIRED_EVENT = 9;
    private static final int APP_ID_CREDIT = 10;
    private static final int MULTIPLE_CHAT = 13;
    private static final int MULTIPLE_CHAT_WITH_SINGLE_USER = 14;
    /**
     * Summary text, reset to empty and rebuilt on every multi-event call of notifyEvents.
     */
    private String notifyMsg;
    private boolean mSound = true;

    /**
     * Number of events in the current multi-event batch whose isChatEvent() is 1; reset to 0 at
     * the start of that branch.
     */
    private int chatEventCount;
    private NotificationManager notificationManager;
    private Context context;
    private boolean mVibrate;
    private boolean isPresent = false;
    private String name;

    /**
     * Sound and vibrate flags are copied here once and reused by every notify method of this
     * instance.
     */
    public Notifier(Context con) {
        context = con;
        notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        mSound = ETPreferenceManager.isSoundEnabled(con);
        mVibrate = ETPreferenceManager.isVibrateEnabled(con);
    }

    /**
     * Posts a notification that opens UserLoginActivity with menu_type 7 on top of its declared
     * parent stack; it uses APP_ID_CHAT, so cancelChat and cancelAll also remove it.
     */
    public void fancyNotify() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        // Creates a pending intent that will start the UserLoginActivity
        Intent resultIntent = new Intent(context.getApplicationContext(), UserLoginActivity.class);
        resultIntent.putExtra("menu_type", 7);
        // UserLoginActivity activity will be opened on top of its parent stack
        TaskStackBuilder taskStackBuider = TaskStackBuilder.create(context.getApplicationContext());
        taskStackBuider.addParentStack(UserLoginActivity.class);
        taskStackBuider.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT keeps an existing pending intent with request code 0 but swaps in
        // this intent's extras.
        PendingIntent resultPendingIntent = taskStackBuider.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getString(R.string.fundoospace))
                .setContentText("...Yellowwwwww Weirdooo Wooorld...");

        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mNotificationId is a unique integer your app uses to identify the
        // notification. For example, to cancel the notification, you can pass
        // it to NotificationManager.cancel(notificationId).
        mNotificationManager.notify(APP_ID_CHAT, builder.build());
    }

    /**
     * Sums up a batch of new events in one notification under APP_ID_EVENT; an event counts as a
     * chat event when isChatEvent() returns 1, and chat events are left out of the wording.
     */
    public void notifyEvents(Event[] newEvents) {
        // The badge is refreshed first, so it is updated even when a single chat event makes the
        // method return without posting.
        FSApplication.checkAndSetBadge();
        // Both branches below replace this object with one from NotificationCompat.Builder, which
        // is why sound, vibrate and auto-cancel are applied again there.
        Notification notification = new Notification(R.mipmap.ic_launcher, context.getString(R.string.new_message),
                System.currentTimeMillis());
        if (mSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (mVibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // An empty array goes to the else branch: chatEventCount stays 0, so 0 - 0 is not 1, and 0
        // equals 0 gives the new-messages text with a count of 0.
        if (newEvents.length == 1) {

            // A lone chat event returns here, so no notification is posted for it.
            if (!(newEvents[0].isChatEvent() == 1)) {
                Intent intent = new Intent(context, MailBoxActivity.class);
                intent.putExtra("start_context", Constants.VIEW_EVENT_FROM_NOTIFICATION);
                intent.putExtra("event_id", newEvents[0].getEventId());
                intent.putExtra("chat_event", newEvents[0].isChatEvent());

                // The title is the contact's display name looked up by the sender's number, and
                // the same name fills the body text.
                String name = ContactManager.getInstance(context).getContactDisplayNameByNumber(newEvents[0].getEventFrom());

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
                // MainActivity will be open from History of MailBoxActivity
                builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(name)
                        .setContentText(context.getString(R.string._has_sent_a_message_, name));
                // The back stack is MainActivity under MailBoxActivity, so pressing Back from the
                // mail box lands on the main screen.
                TaskStackBuilder taskStackBuider = TaskStackBuilder.create(context.getApplicationContext());
                Intent homeActivityIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                taskStackBuider.addNextIntent(homeActivityIntent);
                taskStackBuider.addNextIntent(intent);
                // FLAG_ONE_SHOT lets the pending intent be sent only once.
                PendingIntent resultPendingIntent = taskStackBuider.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(resultPendingIntent);
                notification = builder.build();
                notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
                if (mSound) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                if (mVibrate) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

            } else {
                return;
            }
        } else {
            // Example: 5 events with 2 chat events leave 3 others, so the text is the new-messages
            // string with 3; 4 events with 3 chat events leave exactly 1, so that sender is named.
            chatEventCount = 0;
            notifyMsg = "";
            for (Event event : newEvents) {
                if (event.isChatEvent() == 1) {
                    chatEventCount += 1;
                }
            }
            // Exactly one non-chat event: the loop below stops on no early exit, but only that one
            // event passes the test, so its sender names the text.
            if (newEvents.length - chatEventCount == 1) {
                for (Event event : newEvents) {
                    if (event.isChatEvent() != 1) {
                        notifyMsg = context.getString(R.string._has_sent_a_message_,
                                ContactManager.getInstance(context).getContactDisplayNameByNumber(event.getEventFrom()));
                    }
                }
            } else {
                // All events are chat events; the count shown is then the whole batch, e.g. 3 chat
                // events give 3.
                if (newEvents.length == chatEventCount) {
                    notifyMsg = context.getString(R.string.received_new_messages, newEvents.length);
                } else {
                    notifyMsg = context.getString(R.string.received_new_messages, newEvents.length - chatEventCount);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            // Unlike the single-event case, this intent carries no event id, so the mail box opens
            // without a chosen event.
            Intent intent = new Intent(context, MailBoxActivity.class);
            String name = context.getString(R.string.fundoospace);
            // MainActivity will be open from History of MailBoxActivity
            builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(name).setContentText(notifyMsg);
            TaskStackBuilder taskStackBuider = TaskStackBuilder.create(context.getApplicationContext());
            Intent homeActivityIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            taskStackBuider.addNextIntent(homeActivityIntent);
            taskStackBuider.addNextIntent(intent);
            PendingIntent resultPendingIntent = taskStackBuider.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(resultPendingIntent);
            notification = builder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            if (mSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (mVibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

        }
        // Reached by both the single non-chat path and the multi-event path; the early return
        // above skips it.
        notificationManager.notify(APP_ID_EVENT, notification);

    }

    /**
     * Sends the promoreceived broadcast and posts a promotion alert under APP_ID_PROMO; the alert
     * is the constructor-built Notification with sound, vibrate and auto-cancel only.
     */
    public void notifyPromo(Adv[] promoList, int oldPromos, int type) {

        Notification notification = new Notification(R.mipmap.ic_launcher, context.getString(R.string.new_promo),
                System.currentTimeMillis());
        if (mSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (mVibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (promoList.length == 1) {

            Intent broadCastIntent = new Intent("com.et.fundoospace.promoreceived");
            context.sendBroadcast(broadCastIntent);

            // A single promotion is posted without the try block used in the multi-promotion
            // branch.
            notificationManager.notify(APP_ID_PROMO, notification);

        } else {

            _PromoDB promoDB = new _PromoDB(context);
            ArrayList<Adv> paidPromos = promoDB.getAllPromo();
            // Number of stored promotions beyond oldPromos, e.g. 7 stored and 4 old give 3.
            int count = paidPromos.size() - oldPromos;
            Intent broadCastIntent = new Intent("com.et.fundoospace.promoreceived");
            context.sendBroadcast(broadCastIntent);
            try {
                // Any exception from posting is printed and swallowed, so the broadcast already
                // sent still stands.
                notificationManager.notify(APP_ID_PROMO, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /*
     * Cancel the old notification
     */
    public void cancelAll() {
        // Clears the event, chat, single-user multi-chat and promotion notifications; the
        // expired-event notification is not in this set and stays until tapped or cleared.
        notificationManager.cancel(APP_ID_EVENT);
        notificationManager.cancel(APP_ID_CHAT);
        notificationManager.cancel(MULTIPLE_CHAT_WITH_SINGLE_USER);
        notificationManager.cancel(APP_ID_PROMO);
    }

    public void cancelChat() {
        notificationManager.cancel(APP_ID_CHAT);
    }

    public void cancelMultipleChat() {
        notificationManager.cancel(MULTIPLE_CHAT_WITH_SINGLE_USER);
    }

    public void cancelPromos() {
        notificationManager.cancel(APP_ID_PROMO);
    }

    /**
     * Posts a sending-failed alert under APP_ID_EXPIRED_EVENT; a count above 1 uses the formatted
     * plural text, and 1, 0 or a negative count use the singular text.
     */
    public void notifyEventsExpired(int expiredEventCount) {

        String contentText = "";

        // This object exists to collect the sound and vibrate defaults, which are then passed to
        // the builder through setDefaults.
        Notification notification = new Notification(R.mipmap.ic_launcher, context.getString(R.string.fundoospace),
                System.currentTimeMillis());
        if (mSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (mVibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The pending intent wraps this Intent, which names no component or action.
        Intent homeIntent = new Intent();
        if (expiredEventCount > 1) {
            // Example: 3 expired events format the plural string with 3.
            contentText = context.getString(R.string._message_sending_failed_, expiredEventCount);
        } else {
            contentText = context.getString(R.string.message_sending_failed_);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new NotificationCompat.Builder(context.getApplicationContext()).setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(context.getString(R.string.fundoospace)).setContentTitle(context.getString(R.string.fundoospace))
                .setContentText(contentText).setContentIntent(pendingIntent).setDefaults(notification.defaults)
                .setAutoCancel(true).build();
        // Posting again under the same id replaces an earlier sending-failed alert rather than
        // stacking a new one.
        notificationManager.notify(APP_ID_EXPIRED_EVENT, notification);
    }
}
