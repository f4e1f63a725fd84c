package com.ixleto.iot.appsdk.liblanlink

import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr

/**
 * Hands the state of the LAN signaling connection to the connect-state listener of
 * LanDeviceLinkMgr: true when it opens, false when it fails or the device drops it. A close the
 * app made itself (release) is not reported. Only the listener of the latest connectDevice call
 * reports; earlier ones leave the channel on their next event.
 */
internal class ConnectionMessageListener : SignalingConnectionListener {
    init {
        latest = this
    }

    override fun onOpen(status: Int, message: String?) {
        if (isStale()) return
        LanDeviceLinkMgr.connectStateListener?.onResult(true)
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        if (isStale() || !remote) return
        LanDeviceLinkMgr.connectStateListener?.onResult(false)
    }

    private fun isStale(): Boolean {
        if (latest === this) return false
        LanLinkSignalingDeviceMgr.removeConnectionMessageListener(this)
        return true
    }

    companion object {
        @Volatile
        private var latest: ConnectionMessageListener? = null
    }
}
