/*
 * Resolves the signalling address for a destination user and writes it into the shared reference
 * so the waiting caller can read it. It saves any returned region under dstValue, then counts down
 * the latch.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

suspend fun ResolveAddressCoroutine(
    resolveAddressResp: Ref.ObjectRef<SignalingAddressResp>, // 为了修改这个外部变量的值
    manager: BaseSignalingDeviceMgr,
    dstUserId: Ref.ObjectRef<String?>,
    deviceContext: BaseSignalingDeviceMgr.DeviceContext?,
    dstValue: String?,
    done: CountDownLatch
) {
    resolveAddressResp.element = manager.resolveAddress(
        dstUserId.element,
        deviceContext?.region
    )
    if (resolveAddressResp.element?.region != null) {
        // dstValue must be non-null whenever a region comes back.
        manager.saveDstUserIdRegion(
            dstValue!!,
            resolveAddressResp.element!!.region!!,
            dstUserId.element
        )
    }
    done.countDown()
}
