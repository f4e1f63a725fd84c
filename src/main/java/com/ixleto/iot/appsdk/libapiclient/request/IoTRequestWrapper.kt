package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback

/**
 * 实际发出的请求、其回调与请求体，交给 Tracker
 */
data class IoTRequestWrapper(
    val request: IoTRequest,
    val callback: IoTCallback?,
    val body: IoTRequestPayload,
)
