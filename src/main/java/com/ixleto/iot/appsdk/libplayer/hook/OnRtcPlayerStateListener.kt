/*
 * Implementers handle the Int form; the enum overload forwards IoTRtcConstants.value to it, so
 * both forms arrive in one method.
 */
package com.ixleto.iot.appsdk.libplayer.hook

import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants

/**
 * RTC 通道状态回调，state 为 IoTRtcConstants 的 value。
 */
interface OnRtcPlayerStateListener {
    fun onStateChanged(state: Int, code: Int)

    fun onStateChanged(state: IoTRtcConstants, code: Int) {
        onStateChanged(state.value, code)
    }
}
