/*
 * Receives the channel's open and close events, relayed from the SigConnection listener.
 */
package com.ixleto.iot.appsdk.libsignaling.hook

/**
 * 信令连接状态监听
 */
interface SignalingConnectionListener {
    fun onOpen(status: Int, message: String?)

    fun onClose(code: Int, reason: String?, remote: Boolean)
}
