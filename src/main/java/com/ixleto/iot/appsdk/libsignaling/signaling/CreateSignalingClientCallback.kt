/*
 * Builds the user channel's SigConnection from the address JSON fetched over HTTP. It hands the
 * client back through the Ref, then opens the latch the waiting thread blocks on.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.callback.ICallback
import com.ixleto.iot.appsdk.libapiclient.request.IRequest
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import rtcx.im.sdk.SigConnection

/**
 * Makes the user channel's client from the fetched address list (JSON) and opens the latch; an
 * empty address leaves the client null.
 */
class CreateSignalingClientCallback(
    private val latch: CountDownLatch,
    private val client: Ref.ObjectRef<SigConnection>
) : ICallback {

    override fun onResponse(request: IRequest?, response: String) {
        // Empty text leaves client.element unset, so the waiter finds no client.
        if (!TextUtils.isEmpty(response)) {
            client.element = SigConnection.createClient(
                SignalingUserChannel.encodeAddress(response),
                IoTUserInfoCenter.userId.toString(),
                DirectoryMgrUtils.getAppCacheDir(),
                ""
            )
        }
        // Counted down on success and on failure alike, so the waiter isn't held until a timeout.
        latch.countDown()
    }

    override fun onFailure(request: IRequest?, exception: IoTSDKError) {
        // Failure only opens the latch; the error itself is dropped.
        latch.countDown()
    }
}
