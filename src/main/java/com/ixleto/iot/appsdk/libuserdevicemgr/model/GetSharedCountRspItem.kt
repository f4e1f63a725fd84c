package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * An owned device and how many live shares it has
 */
class GetSharedCountRspItem {
    var iotId: String = ""
    var deviceName: String = ""
    var shareCount: Int = 0
}
