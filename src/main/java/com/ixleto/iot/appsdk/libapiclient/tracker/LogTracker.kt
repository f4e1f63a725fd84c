/*
 * Implements Tracker by writing one log line for each stage of a request, tagged with the request
 * id. Send, real send and response are logged at debug level and failure at error level.
 */
package com.ixleto.iot.appsdk.libapiclient.tracker

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestWrapper
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

/**
 * 把请求过程写入日志
 */
class LogTracker : Tracker {
    override fun onSend(request: IoTRequest) {
        IoTLogger.d(TAG, "send ${request.id} ${request.url}")
    }

    override fun onRealSend(wrapper: IoTRequestWrapper) {
        // Logs the body params of the payload actually sent. Because this is debug output,
        // IoTLogger hides it once its level is 2 or higher.
        IoTLogger.d(TAG, "realSend ${wrapper.request.id} ${wrapper.request.url} params=${wrapper.body.params}")
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        // Logs the path rather than the full url, together with the response code and the raw
        // response data.
        IoTLogger.d(TAG, "response ${request.id} ${request.path} code=${response.code} ${response.rawData}")
    }

    override fun onFailure(request: IoTRequest, error: IoTSDKError) {
        // Passes the error as the throwable, so its stack trace goes into the log along with the
        // request id and url.
        IoTLogger.e(TAG, "failure ${request.id} ${request.url}", error)
    }

    companion object {
        private const val TAG = "LogTracker"
    }
}
