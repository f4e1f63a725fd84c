/*
 * Lets callers query a device data channel's state, attach its listener and destroy it.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

/**
 * 设备数据通道。
 */
interface IIoTDataChannel {
    val isValidChannel: Boolean

    fun isConnecting(): Boolean

    fun isSupport(): Boolean

    fun setOnDataChannelListener(onDataChannelListener: IoTOnDataChannelListener?)

    fun destroy()
}
