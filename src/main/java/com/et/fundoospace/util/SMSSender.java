/*
 * Sends text messages through the default SmsManager; sendInviteSMS builds an invitation from the
 * user's stored name and sends it through sendSMS.
 */
package com.et.fundoospace.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.et.fundoospace.managers.ETPreferenceManager;

public class SMSSender {


    public static void sendSMS(Context context, String number, String message) {

        String SENT = "SMS_SENT";

        // A SMS_SENT broadcast fires when sending ends; no delivery intent is passed, so no
        // delivery report is requested.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(number, null, message, sentPI, null);
    }


    public static void sendInviteSMS(Context context, String phone){

        String senderName = ETPreferenceManager.getNameData(context);
        String inviteText = " wants you to install this app. Download it now from http://downloads.example/get/d";
        // The stored name comes first, so the fixed text must begin with a space.
        String message = senderName + inviteText;
        sendSMS(context, phone, message);
    }


}
