/*
 * Binds a device by QR-code quick bind through an authenticated gateway request, then forwards the
 * outcome to the callback wrapper.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ScanQuickBindResp

suspend fun quickBindDevice(
    req: QuickBindDeviceReq,
    callbackWrapper: IoTCallbackWrapper
) {
    GatewayAPIUtil.authRequest(
        "/client/qrcode/quick/bind",
        req,
        ScanQuickBindResp::class.java,
        3
    ).apply {
        // A non-null error goes to onFailure; otherwise the Elvis branch passes request and
        // response to onResponse.
        error?.let {
            callbackWrapper.onFailure(request, it)
        } ?: callbackWrapper.onResponse(request!!, response!!)
    }
}
