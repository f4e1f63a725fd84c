/*
 * Turns one response event into a DataChanelSigRsp. The first argument becomes the SignallingRsp,
 * or null if it is another type. The second becomes the body, or an empty array when it is missing
 * or not bytes.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

/**
 * 一次性应答监听：事件参数为 (SignallingRsp, body)。
 */
class SendCmdDataListener(private val listener: OnResultListener<DataChanelSigRsp>) : EventEmitter.EventCallback {
    override fun onEvent(vararg args: Any?) {
        listener.onResult(DataChanelSigRsp(args.getOrNull(0) as? SignallingRsp, args.getOrNull(1) as? ByteArray ?: ByteArray(0)))
    }
}
