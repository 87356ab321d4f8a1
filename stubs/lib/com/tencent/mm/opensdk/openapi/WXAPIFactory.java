/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory). The closed SDK
 * fails JVM verification and talks to the WeChat app. Here WeChat counts as installed when its
 * package (com.tencent.mm) is, registering needs it installed, and a request is sent only when it
 * is valid and the app id is registered. WeChat itself does not exist here: a test gives the
 * user's answer to a sign-in request with answerSignIn, which opens the app's
 * <package>.wxapi.WXEntryActivity with it, as WeChat does; handleIntent reads it back there.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_ERR_CODE = "wechat_stand_in_err_code";
    private static final String EXTRA_AUTH_CODE = "wechat_stand_in_auth_code";

    /** The app that sent the sign-in request still waiting for its answer, or null. */
    private static Context sPendingSignIn;

    /**
     * Stand-in hook: the user's answer to the sign-in request last sent, delivered once, the way
     * WeChat delivers it: errCode BaseResp.ErrCode.ERR_OK with the authorization code when the
     * user agreed, another errCode otherwise. False when no sign-in request is waiting.
     */
    public static synchronized boolean answerSignIn(int errCode, String code) {
        Context context = sPendingSignIn;
        sPendingSignIn = null;
        if (context == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        intent.putExtra(EXTRA_AUTH_CODE, code);
        context.startActivity(intent);
        return true;
    }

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
            if (registered && req instanceof SendAuth.Req) {
                synchronized (WXAPIFactory.class) {
                    sPendingSignIn = context;
                }
            }
            return registered;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
