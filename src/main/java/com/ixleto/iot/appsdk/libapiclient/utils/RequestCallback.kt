/*
 * Adapts the IoTCallback interface to a coroutine continuation, so a suspending caller receives
 * either outcome as one IoTSuspendResponse value.
 */
package com.ixleto.iot.appsdk.libapiclient.utils

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.callback.IoTSuspendResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes a suspended gateway request with its response or its error.
 */
class RequestCallback(private val continuation: Continuation<IoTSuspendResponse>) : IoTCallback {

    /**
     * A failure resumes the continuation with a null response and the error set.
     */
    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        continuation.resume(IoTSuspendResponse(request, null, exception))
    }

    /**
     * A response resumes the continuation with the error left null. Either way, the caller tells
     * the two outcomes apart by which field is set.
     */
    override fun onResponse(request: IoTRequest?, response: IoTResponse) {
        continuation.resume(IoTSuspendResponse(request, response, null))
    }
}
