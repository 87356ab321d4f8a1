/*
 * Stand-in for Umeng push (com.umeng.message.api.UPushRegisterCallback): the answer to
 * PushAgent.register (not in the only served push version; see PushAgent).
 */
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
