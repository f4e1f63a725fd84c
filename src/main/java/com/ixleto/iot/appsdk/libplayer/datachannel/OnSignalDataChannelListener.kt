/*
 * SigCmdDataChannel calls onResponseData when a received header has both method and code, and
 * onReceiveData when it has method alone.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

/**
 * 经数据通道收到的信令：设备发起的请求、对本端请求的应答；body 为随信令的二进制数据。
 */
interface OnSignalDataChannelListener {
    fun onReceiveData(data: SignallingDeviceReqParams, body: ByteArray)

    fun onResponseData(data: SignallingRsp, body: ByteArray)
}
