/*
 * Passes a request's outcome to the panel callback: false with the error on failure, true with the
 * raw response text on success.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper

/**
 * Hands the raw response text, or the error, to the panel callback.
 */
internal class DeviceStatusCallback(private val cb: PanelCallbackWrapper) : IoTCallback {
    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        cb.onComplete(false, exception)
    }

    override fun onResponse(request: IoTRequest?, response: IoTResponse) {
        // Only rawData is passed on; the rest of the response is dropped.
        cb.onComplete(true, response.rawData)
    }
}
