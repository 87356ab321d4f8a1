/*
 * Finishes every open activity through ActivityUtils when this broadcast arrives.
 */
package com.dc.bm6_ancel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;

public class LanguageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityUtils.finishAllActivities();
    }
}
