/*
 * Sends one authenticated query to the quick-bind order path and translates the generic
 * IoTCallback into GetDeviceListCallback, so the caller also receives response.data already cast
 * to GetDeviceListResp. Each call queries once; polling means calling again.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetDeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetDeviceListResp

/**
 * 查询扫码绑定订单: which devices the quick-bind order has bound so far
 */
object GetDeviceListApi {

    interface GetDeviceListCallback {
        fun onFailure(request: IoTRequest?, exception: IoTSDKError?)

        fun onResponse(request: IoTRequest?, response: IoTResponse?, getDeviceListResp: GetDeviceListResp?)
    }

    @JvmStatic
    fun getDeviceList(req: GetDeviceListReq, callback: GetDeviceListCallback) {
        GatewayAPIUtil.authRequest(
            "/client/qrcode/quick/order/get",
            req,
            object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    // Failures pass through unchanged, with the same request and error.
                    callback.onFailure(request, exception)
                }

                override fun onResponse(request: IoTRequest?, response: IoTResponse) {
                    // as? gives null when data is missing or of another type, and onResponse still
                    // fires with the raw response.
                    callback.onResponse(request, response, response.data as? GetDeviceListResp)
                }
            },
            GetDeviceListResp::class.java
        )
    }
}
