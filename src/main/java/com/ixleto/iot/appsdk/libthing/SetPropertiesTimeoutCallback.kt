/*
 * Extends EventEmitter.TimeoutTask with the device's propertiesTimeout; when it runs, it logs the
 * event held in realEvent and completes the panel callback with a REQUEST_FAILED_ERROR
 * IoTSDKError.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import kotlin.jvm.internal.Ref

/**
 * No property push within the device's propertiesTimeout: the set fails.
 */
internal class SetPropertiesTimeoutCallback(
    private val realEvent: Ref.ObjectRef<String>,
    device: CloudPanelDevice,
    private val cb: PanelCallbackWrapper
) : EventEmitter.TimeoutTask(device.propertiesTimeout) {
    override fun run() {
        // realEvent is read when the task runs, so the log shows whatever value is stored there by
        // then.
        IoTLogger.w("SetPropertiesTimeoutCallback", "no property push for ${realEvent.element}")
        cb.onComplete(false, IoTSDKError(IoTSDKError.REQUEST_FAILED_ERROR, "set properties timeout"))
    }
}
