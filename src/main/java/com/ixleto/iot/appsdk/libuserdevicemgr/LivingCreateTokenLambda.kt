/*
 * Creates a token through an authenticated gateway request to the living token-create path, then
 * reports the outcome to the given callback.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LivingCreateTokenResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LivingIOTCreateTokenReq

suspend fun livingCreateToken(params: LivingIOTCreateTokenReq, callback: IoTCallback) {
    GatewayAPIUtil.authRequest(
        "/client/living/awss/token/create",
        params,
        LivingCreateTokenResp::class.java,
        3
    ).apply {
        // A non-null error goes to onFailure with the request as it stands; otherwise the Elvis
        // branch passes request and response to onResponse.
        error?.let {
            callback.onFailure(request, it)
        } ?: callback.onResponse(request!!, response!!)
    }
}
