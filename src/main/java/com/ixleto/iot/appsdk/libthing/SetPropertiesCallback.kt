package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import kotlin.jvm.internal.Ref

/**
 * Result of the cloud property set. Without a watch (the value was unchanged) it completes the
 * set here; with one, the property push completes it and a failure drops the watch.
 */
internal class SetPropertiesCallback(
    private val realEvent: Ref.ObjectRef<String>,
    private val cb: PanelCallbackWrapper,
    private val device: CloudPanelDevice,
    private val items: Map<String, Any>,
    private val requestId: Ref.ObjectRef<String>,
    private val useWatch: Ref.BooleanRef,
    private val lensId: Int?
) : IoTCallback {

    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
        realEvent.element?.let { device.eventEmitter.off(it) }
        cb.onComplete(false, exception)
    }

    override fun onResponse(request: IoTRequest?, response: IoTResponse) {
        requestId.element = request?.id
        if (useWatch.element) return
        for ((identifier, value) in items) {
            device.updateLocalProperty(lensId, identifier, value)
        }
        cb.onComplete(true, requestId.element)
    }
}
