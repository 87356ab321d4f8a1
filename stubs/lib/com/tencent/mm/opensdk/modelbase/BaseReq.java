/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.modelbase.BaseReq): a request sent to
 * WeChat; see com.tencent.mm.opensdk.openapi.WXAPIFactory.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /**
     * Whether the request's fields are valid to send.
     */
    public abstract boolean checkArgs();
}
