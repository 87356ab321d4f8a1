/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.modelmsg.SendAuth): the sign-in (OAuth)
 * request and its answer; see com.tencent.mm.opensdk.openapi.WXAPIFactory.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        private static final int LENGTH_LIMIT = 1024;

        public String scope;
        public String state;

        @Override
        public boolean checkArgs() {
            if (scope == null || scope.length() == 0 || scope.length() > LENGTH_LIMIT) {
                return false;
            }
            return state == null || state.length() <= LENGTH_LIMIT;
        }
    }

    /**
     * WeChat's answer to Req: on agreement, the authorization code the app signs in with.
     */
    public static class Resp extends BaseResp {
        public String code;
    }
}
