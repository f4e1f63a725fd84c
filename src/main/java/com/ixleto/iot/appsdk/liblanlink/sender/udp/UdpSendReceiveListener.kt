/*
 * Adapts a byte-array result listener to a string listener by decoding each UDP payload as UTF-8
 * before passing it on. Errors pass through unchanged.
 */
package com.ixleto.iot.appsdk.liblanlink.sender.udp

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.utils.ByteUtils

internal class UdpSendReceiveListener(private val listener: OnResultListener<String?>): OnResultListener<ByteArray?> {

    override fun onResult(result: ByteArray?) {
        if (result != null) {
            val strData = ByteUtils.byteArrayToString(result, 0, result.size, "utf-8")

            if (strData != null) {
                listener.onResult(strData)
            } else {
                // A failed decode is reported as an error with code -1. A null payload is
                // forwarded as a null result instead, so the two cases stay distinct downstream.
                onError(IoTSDKError(-1, "byte to string error"))
            }
        } else listener.onResult(null)
    }

    override fun onError(error: IoTSDKError) {
        listener.onError(error)
    }
}
