/*
 * Stand-in for Umeng push (com.umeng.message.UmengMessageHandler). The SDK hands each arriving
 * message to handleMessage; a notification message becomes the Notification that getNotification
 * builds (the app overrides it), posted through the NotificationManager. No push channel exists
 * here, so a test delivers a message with
 * PushAgent.getInstance(context).getMessageHandler().handleMessage(context, message).
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    private static int sNotificationId = 0;

    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.DISPLAY_TYPE_NOTIFICATION.equals(msg.display_type)) {
            dealWithNotificationMessage(context, msg);
        } else {
            dealWithCustomMessage(context, msg);
        }
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        if (notification == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(++sNotificationId, notification);
    }

    /**
     * A custom (not displayed) message; the app handles none.
     */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /**
     * The notification for a message; none unless overridden.
     */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
