/*
 * Failure counterpart of SendCmdDataListener for the same listener type. The timeout is passed to
 * EventEmitter.TimeoutTask, and run only ever delivers an error, never a result.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener

/**
 * 应答超时：通知 DATA_CHANNEL_SEND_TIMEOUT。
 */
class SendCmdDataTimeoutTask(private val listener: OnResultListener<DataChanelSigRsp>, timeoutMs: Long) :
    EventEmitter.TimeoutTask(timeoutMs) {
    override fun run() {
        listener.onError(IoTSDKError(ErrorCode.DATA_CHANNEL_SEND_TIMEOUT))
    }
}
