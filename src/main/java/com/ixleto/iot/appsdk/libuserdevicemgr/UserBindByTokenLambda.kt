/*
 * Binds a device by token through an authenticated gateway request, then hands the outcome to the
 * callback.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenResp

suspend fun userBindByToken(req: UserBindDeviceByTokenReq, callback: IoTCallback) {
    GatewayAPIUtil.authRequest(
        "/client/awss/token/user/bind",
        req,
        UserBindDeviceByTokenResp::class.java,
        3
    ).apply {
        // A non-null error goes to onFailure; otherwise the Elvis branch passes request and
        // response to onResponse.
        error?.let {
            callback.onFailure(request, it)
        } ?: callback.onResponse(request!!, response!!)
    }
}
