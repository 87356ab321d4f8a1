/*
 * Receives the result intent from the WeChat SDK. onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this handler. onResp posts a MsgEvent
 * on the default EventBus and closes the activity. An intent the API does not handle closes the
 * activity at once.
 */
package com.dc.bm6_ancel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat's reply to the sign-in request (BatteryUtils.loginWechat): event 1 with the
 * authorization code when the user agreed, event 2 otherwise. MainActivity signs in with the code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent pointing at the newest result.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Success needs both an authorization response and ERR_OK. Any other response type or
        // error code, such as a user cancel or denial, posts the failure event instead.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new MsgEvent<>(Events.WEICHAT_AUTH_SUCCESS, ((SendAuth.Resp) resp).code));
        } else {
            EventBus.getDefault().post(new MsgEvent<>(Events.WEICHAT_AUTH_FAIL));
        }
        finish();
    }
}
