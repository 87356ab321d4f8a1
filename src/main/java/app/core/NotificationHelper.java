/*
 * Builds and posts notifications with the app icons, big-text expansion, vibration and the default
 * notification sound. sendNotification uses the PendingIntent from
 * BatteryUtils.createMainPendingIntent, while sendNotificationWithIntent takes any intent; both
 * use buildNotification and post under the given id. The NotificationManager is fetched once per
 * helper and then reused.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;

import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;

/**
 * 通知管理工具类
 */
public class NotificationHelper {
    public NotificationManager notificationManager;
    public final Context context;

    public NotificationHelper() {
        context = MyApp.getInstance();
    }

    public static NotificationHelper create() {
        return new NotificationHelper();
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * 创建一个通知builder
     */
    public final Notification.Builder buildNotification(String title, String text, PendingIntent pendingIntent) {
        // The big-text style shows the whole text when expanded; the collapsed view uses the same
        // title and text.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();//设置通知展开内容
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(text);
        // On Android 8 and later the channel's settings take over priority, vibration and sound
        // from the values set here.
        return new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)//小图标
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_big))//大图标
                .setPriority(Notification.PRIORITY_MAX)//设置优先级
                .setContentTitle(title)//标题
                .setContentText(text)//内容
                .setAutoCancel(true)//可点击清除
                .setShowWhen(true)//显示通知时间
                .setStyle(bigTextStyle)//展开内容
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI) //系统默认铃声
                .setContentIntent(pendingIntent);
    }

    public void sendNotification(String title, String text, int notificationId) {
        PendingIntent mainPendingIntent = BatteryUtils.createMainPendingIntent();
        sendNotificationWithIntent(title, text, mainPendingIntent, notificationId);
    }

    public void sendNotificationWithIntent(String title, String text, PendingIntent pendingIntent, int notificationId) {
        Notification.Builder builder = buildNotification(title, text, pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, so a channel with that id must already exist or
            // Android 8 and later will not show the notification.
            builder.setChannelId(context.getPackageName());//设置渠道ID
        }
        // Posting again with the same id replaces the earlier notification instead of adding
        // another.
        getNotificationManager().notify(notificationId, builder.build());
    }

}
