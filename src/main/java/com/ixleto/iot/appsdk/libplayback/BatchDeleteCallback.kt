/*
 * Bridges a result listener to a coroutine continuation: a result resumes it with that value, and
 * any error resumes it with null instead of an exception.
 */
package com.ixleto.iot.appsdk.libplayback

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class BatchDeleteCallback constructor(
    private val continuation: Continuation<Any?>
) : OnResultListener<Any> {

    override fun onError(error: IoTSDKError) {
        continuation.resume(null)
    }

    override fun onResult(result: Any) {
        continuation.resume(result)
    }
}
