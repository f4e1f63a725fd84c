package com.ixleto.iot.appsdk.liblanlink

import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr

/**
 * Hands the state of one LAN signaling connection to the connect-state listener of
 * LanDeviceLinkMgr: true when it opens, false when it closes. It leaves the channel on close, so
 * each connectDevice call has its own.
 */
internal class ConnectionMessageListener : SignalingConnectionListener {
    override fun onOpen(status: Int, message: String?) {
        LanDeviceLinkMgr.connectStateListener?.onResult(true)
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        LanLinkSignalingDeviceMgr.removeConnectionMessageListener(this)
        LanDeviceLinkMgr.connectStateListener?.onResult(false)
    }
}
