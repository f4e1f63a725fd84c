package com.ixleto.iot.appsdk.libsignaling.signaling

import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.callback.ICallback
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.http.SignalingAPIImpl

object SignalingAddressFetcher {

    /**
     * Requests the user signaling server address, reports it to the callback
     * and caches it when it is not empty.
     */
    suspend fun fetch(callback: ICallback?) {
        val serverUrl = SignalingAPIImpl.assignUserSignalingAddress("sig")
        // The callback always receives a non-null string: an empty one on failure. It runs before
        // the result is cached.
        callback?.onResponse(null, serverUrl ?: "")
        if (!TextUtils.isEmpty(serverUrl)) {
            // TextUtils.isEmpty returns true for null, so serverUrl is non-null on this branch.
            SharedPreferenceUtil.putString("SP_KEY_SIGNALING", serverUrl!!)
        } else {
            IoTLogger.e(SignalingUserChannel.TAG, "getSignalingServer failed")
        }
    }
}
