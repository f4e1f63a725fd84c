/*
 * Wraps one GET_DEVICE_PIC service call on a given signaling protocol, always addressed to lens 0,
 * and passes the reply to ThumbnailInvokeListener for parsing and caching.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

internal class GetDevicePicRequest(private val protocol: AbstractSignalingProtocol,
                                   private val deviceInfo: DeviceInfo,
                                   private val params: Map<String, Any?>,
                                   private val listener: ThumbnailInvokeListener
) {

    fun invoke() {
        // Nothing is sent until invoke is called, and each call sends a new request.
        protocol.invokeThingService(
            deviceInfo.productKey,
            deviceInfo.deviceName,
            0,
            ThingInvokeServiceType.GET_DEVICE_PIC.identifier,
            params,
            listener
        )
    }
}
