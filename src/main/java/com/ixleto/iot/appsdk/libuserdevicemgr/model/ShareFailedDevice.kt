/*
 * code defaults to 0 and iotId to null until they are decoded.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 分享失败的设备及错误码
 */
class ShareFailedDevice {
    var iotId: String? = null
    var code: Int = 0
}
