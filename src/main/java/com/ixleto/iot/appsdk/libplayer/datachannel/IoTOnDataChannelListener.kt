/*
 * Receives status, business payloads and send-buffer amounts; signalling traffic goes to
 * OnSignalDataChannelListener instead.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

/**
 * 数据通道回调：状态变化、收到的业务数据（cmdId 1~1000）、发送缓冲量。
 */
interface IoTOnDataChannelListener {
    fun onStatusChange(status: DataChannelStateEnum, code: Int)

    fun onData(cmdId: Int, body: ByteArray)

    fun onDataBuffered(previousAmount: Long)
}
