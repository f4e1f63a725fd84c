/*
 * Completes a suspended coroutine with the outcome of one cloud request: the response on success,
 * or null on failure, with the error itself discarded.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DeviceCurrentServiceCallback(private val continuation: Continuation<IoTResponse?>) :
    IoTCallback {

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        // A continuation from suspendCoroutine can be resumed only once, so each instance must
        // receive exactly one of onFailure or onResponse.
        continuation.resume(null)
    }

    override fun onResponse(request: IoTRequest, response: IoTResponse) {
        continuation.resume(response)
    }
}
