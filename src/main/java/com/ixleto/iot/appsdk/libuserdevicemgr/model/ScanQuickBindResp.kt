/*
 * Its orderKey, orderName and queryTag fill the matching GetDeviceListReq fields.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 扫码绑定订单, polled through GetDeviceListApi
 */
class ScanQuickBindResp {
    var orderKey: String? = null
    var orderName: String? = null
    var queryTag: String? = null
}
