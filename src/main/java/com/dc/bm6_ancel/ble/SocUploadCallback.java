/*
 * Logs a success message when the battery snapshot upload returns code 0. A null response or any
 * other code is ignored here, and the stored service reference is not read.
 */
package com.dc.bm6_ancel.ble;

import base.HttpCallback;
import base.RequestCallback;

import com.dc.bm6_ancel.mvp.model.HttpResponse;

import app.core.AppLogger;

public class SocUploadCallback extends HttpCallback {
    private final BleService service;

    public SocUploadCallback(BleService service, RequestCallback requestCallback) {
        super(requestCallback);
        this.service = service;
    }

    @Override
    public void onResponse(HttpResponse data) {
        if (data != null && data.getCode() == 0) {
            AppLogger.logError("----修改设备后,上传SOC设备信息成功 Success ----");
        }
    }
}
