/*
 * Stand-in for Umeng analytics (com.umeng.analytics.AnalyticsConfig): the app's distribution
 * channel, read like the SDK does from the UMENG_CHANNEL meta-data of the app's manifest (null when
 * it has none). The closed SDK fails JVM verification and reaches the network.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AnalyticsConfig {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object channel = metaData == null ? null : metaData.get("UMENG_CHANNEL");
            return channel == null ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
