/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). The closed SDK fails JVM
 * verification and reports to the vendor's servers, which can't be reached here, so events only
 * go to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    /**
     * Crash reports would go to the vendor's servers; nothing is collected here.
     */
    public static void setCatchUncaughtExceptions(boolean enable) {
        Log.d(TAG, "catch uncaught exceptions " + enable);
    }
}
