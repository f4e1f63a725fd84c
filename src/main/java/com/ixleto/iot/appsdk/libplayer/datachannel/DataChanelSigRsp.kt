package com.ixleto.iot.appsdk.libplayer.datachannel

import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp

/**
 * 数据通道上的信令应答及随附的二进制数据。
 */
class DataChanelSigRsp(val signallingRsp: SignallingRsp?, val body: ByteArray)
