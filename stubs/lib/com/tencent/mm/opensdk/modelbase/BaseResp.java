/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.modelbase.BaseResp): WeChat's answer to
 * a request, handed to the app's IWXAPIEventHandler; see com.tencent.mm.opensdk.openapi.WXAPIFactory.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /**
     * ErrCode.ERR_OK when the user agreed; any other value is a refusal or a failure.
     */
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
