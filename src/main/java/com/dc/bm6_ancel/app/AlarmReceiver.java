/*
 * Posts an alarm notification, with its title and tip text from resources, through
 * NotificationHelper whenever any broadcast reaches this receiver.
 */
package com.dc.bm6_ancel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dc.bm6_ancel.R;

import app.core.NotificationHelper;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper helper = NotificationHelper.create();
        helper.sendNotification(context.getString(R.string.text_notification_title_ack), context.getString(R.string.notification_alarm_tip), 4);
    }
}
