package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil

/**
 * 设备当前的云存储服务
 */
object CloudServiceMgr {

    /**
     * The response data stays as parsed JSON; DeviceCurrentServiceCacheMgr keeps the whole response.
     */
    fun deviceCurrentService(iotId: String, callback: IoTCallback) {
        GatewayAPIUtil.authRequest("/client/playback/service/current/get", mapOf("iotId" to iotId), callback, null)
    }
}
