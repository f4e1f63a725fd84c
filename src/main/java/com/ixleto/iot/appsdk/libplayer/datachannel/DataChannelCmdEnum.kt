/*
 * Signalling commands sent over the data channel. Their reqIds 1001–1003 stay clear of the
 * business command ids.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

/**
 * 经数据通道发送的信令命令：reqId 为通道命令号（业务数据占用 1~1000），method 为信令方法名。
 */
enum class DataChannelCmdEnum(val reqId: Int, val method: String) {
    GET_SDCARD_PIC(1001, "GetSDCardPicture"),
    START_PANORAMIC_STITCHING(1002, "StartPanoramicStitching"),
    STOP_PANORAMIC_STITCHING(1003, "StopPanoramicStitching")
}
