/*
 * Re-resolves the destination's signalling address in its device region and discards the result.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import kotlin.jvm.internal.Ref

suspend fun UpdateRegionCoroutine(
    manager: BaseSignalingDeviceMgr,
    dstId: Ref.ObjectRef<String>,
    deviceContext: BaseSignalingDeviceMgr.DeviceContext?
) {
    manager.resolveAddress(
        dstId.element,
        deviceContext?.region
    )
}
