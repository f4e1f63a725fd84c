/*
 * Completes the panel callback with success when the emitter fires this event, ignoring the event
 * arguments and passing a request id as the result.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import kotlin.jvm.internal.Ref

/**
 * The property push matched the watch: the set succeeded.
 */
internal class SetPropertiesOnceCallback(
    private val cb: PanelCallbackWrapper,
    private val requestId: Ref.ObjectRef<String>,
    private val request: IoTRequest
) : EventEmitter.EventCallback {
    override fun onEvent(vararg args: Any?) {
        // The id held in requestId is used first, and request.id only while that element is still
        // null.
        cb.onComplete(true, requestId.element ?: request.id)
    }
}
