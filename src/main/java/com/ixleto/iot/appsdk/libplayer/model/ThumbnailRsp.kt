package com.ixleto.iot.appsdk.libplayer.model

/**
 * SD 卡图片应答，picSize 为应答体中图片的字节数。
 */
class ThumbnailRsp {
    var picSize: Int = 0
}
