/*
 * Registers and unregisters this client with a push-notification service through authenticated
 * gateway requests. register fills client details into the caller's request object inside a
 * GlobalScope coroutine and then sends it. unregister sends no body. Each call wraps the optional
 * callback in an IoTCallbackWrapper before handing it to GatewayAPIUtil.
 */
package com.ixleto.iot.appsdk.libaccount

import android.os.Build

import com.ixleto.iot.appsdk.libaccount.model.PushRegisterReq
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SDKUtil
import com.ixleto.iot.appsdk.libcommon.utils.SystemUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 第三方推送接口
 */
object ThirdPushApi {

    @JvmStatic
    fun register(params: PushRegisterReq, ioTCallback: IoTCallback?) {
        val callback = IoTCallbackWrapper(ioTCallback)
        GlobalScope.launch {
            // The caller's params object is changed in place, so any values already in these three
            // fields are overwritten.
            params.clientAppVersion = SDKUtil.getSdkVersionName()
            // Joins the API level and the release string, e.g. SDK_INT 33 with RELEASE "13" gives
            // "33.13".
            params.clientOsVersion = "${Build.VERSION.SDK_INT}.${Build.VERSION.RELEASE}"
            params.clientExt = JsonUtils.toJsonString(SystemUtil.collectClientInfo())
            GatewayAPIUtil.authRequest("/client/pns/registerClient", params, callback, null)
        }
    }

    @JvmStatic
    fun unregister() {
        unregister(null)
    }

    @JvmStatic
    fun unregister(ioTCallback: IoTCallback?) {
        val callback = IoTCallbackWrapper(ioTCallback)
        GatewayAPIUtil.authRequest("/client/pns/unregisterClient", null, callback, null)
    }

    @Deprecated(
        message = "使用unregister(IoTCallback)替代",
        replaceWith = ReplaceWith(
            "unregister(ioTCallback)",
            "com.ixleto.iot.appsdk.libaccount.ThirdPushApi.unregister"
        )
    )
    @JvmStatic
    fun unregister(regId: String, ioTCallback: IoTCallback?) {
        unregister(ioTCallback)
    }
}
