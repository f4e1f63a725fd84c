package com.ixleto.iot.appsdk.libplayer.datachannel

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter

/**
 * 全景拼接时设备推来图片的事件监听（OperateByDataChannel.addEventListener）。
 */
interface PanoramicStitchingOnImgArrived : EventEmitter.EventCallback
