/*
 * Stand-in for Umeng common (com.umeng.commonsdk.UMConfigure). The closed SDK fails JVM
 * verification and starts threads that reach the vendor's servers; here it only logs.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMConfigure";

    public static void preInit(Context context, String appkey, String channel) {
        Log.d(TAG, "preInit channel " + channel);
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d(TAG, "init device type " + deviceType);
    }
}
