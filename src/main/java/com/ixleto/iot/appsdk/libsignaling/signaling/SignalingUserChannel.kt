/*
 * Supplies the user signalling channel and creates its connection client from a server address
 * that is either cached in shared preferences or fetched in the background. The creating thread
 * blocks on a latch until the callback supplies a client or fifteen seconds pass, so the result
 * may be null. clearCache drops the cached address, so the next creation fetches again.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rtcx.im.sdk.SigConnection

object SignalingUserChannel : AbstractSignalingProtocol() {
    val TAG = "SignalingUserChannel"

    override fun createSignalingClient(): SigConnection? {
        var signalInterface: Ref.ObjectRef<SigConnection> = Ref.ObjectRef()
        val countDownLatch = CountDownLatch(1)
        val callback =CreateSignalingClientCallback(countDownLatch, signalInterface)
        val signalInfoJSONString =
            SharedPreferenceUtil.getString("SP_KEY_SIGNALING", "")
        val isInitAddressServer = TextUtils.isEmpty(signalInfoJSONString)

        // A cached address is handed straight to the callback on this thread; only an empty cache
        // starts a fetch whose result the callback receives.
        if (!isInitAddressServer) {
            //直接
            callback.onResponse(null, signalInfoJSONString)
        } else {
            //初始化
            IoTLogger.i(TAG, "init user Signaling server")
            GlobalScope.launch(Dispatchers.IO) {
                SignalingAddressFetcher.fetch(callback)
            }
        }

        try {
            // An interruption is printed and then ignored, so the method carries on with whatever
            // the reference holds.
            countDownLatch.await(15L, TimeUnit.SECONDS)
        } catch (ie: InterruptedException) {
            ie.printStackTrace()
        }

        // After a cached address is used, a fetch with no callback runs in the background; it does
        // not change the client returned here.
        if (!isInitAddressServer) {
            //更新信令服务器地址
            IoTLogger.i(TAG, "update user Signaling server")
            GlobalScope.launch(Dispatchers.IO) {
                SignalingAddressFetcher.fetch(null)
            }
        }

        return signalInterface.element
    }

    override fun getToken(): String {
        return IoTUserInfoCenter.token
    }

    override fun clearCache() {
        SharedPreferenceUtil.remove("SP_KEY_SIGNALING")
    }

    override fun getCurrentChannel(): SignalingChannelModeItemEnum {
        return SignalingChannelModeItemEnum.USER_CHANNEL
    }

    override fun getTag(): String {
        return TAG
    }
}
