/*
 * Receives the stages of a gateway request: its send, the real send with the built payload, and
 * then either a response or a failure.
 */
package com.ixleto.iot.appsdk.libapiclient.tracker

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestWrapper
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

/**
 * 请求过程跟踪
 */
interface Tracker {
    fun onSend(request: IoTRequest)

    /**
     * Unlike onSend, this gets the wrapper, which carries the callback and the payload body that
     * went out.
     */
    fun onRealSend(wrapper: IoTRequestWrapper)

    fun onResponse(request: IoTRequest, response: IoTResponse)

    fun onFailure(request: IoTRequest, error: IoTSDKError)
}
