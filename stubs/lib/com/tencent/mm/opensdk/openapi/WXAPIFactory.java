/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory). The closed SDK
 * fails JVM verification and talks to the WeChat app. Here WeChat counts as installed when its
 * package (com.tencent.mm) is, registering needs it installed, and a request is sent only when it
 * is valid and the app id is registered. WeChat itself does not exist here, so no answer ever
 * comes back (the app has no WXEntryActivity to receive one anyway).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context.getApplicationContext(), appId);
    }

    private static final class WXApiImpl implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered = false;

        WXApiImpl(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId != null) {
                this.appId = appId;
            }
            registered = isWXAppInstalled() && this.appId != null;
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs()) {
                Log.e("WXAPIFactory", "sendReq checkArgs fail");
                return false;
            }
            if (!isWXAppInstalled()) {
                return false;
            }
            if (!registered) {
                registerApp(appId);
            }
            return registered;
        }
    }
}
