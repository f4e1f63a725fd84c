package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 分享二维码: the whole object, as JSON, is the QR payload; expireTime is epoch milliseconds
 */
class GenerateShareQrCodeRsp {
    var qrKey: String = ""
    var expireTime: Long = 0
    var failList: List<ShareFailedDevice>? = null
}
