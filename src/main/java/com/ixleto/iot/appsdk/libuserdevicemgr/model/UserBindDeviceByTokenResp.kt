/*
 * The bound device's iotId, productKey and deviceName, nullable until decoded.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class UserBindDeviceByTokenResp {
    var iotId: String? = null
    var productKey: String? = null
    var deviceName: String? = null
}
