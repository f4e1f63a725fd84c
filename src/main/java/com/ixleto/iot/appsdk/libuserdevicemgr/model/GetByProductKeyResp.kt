/*
 * Product key, name, nodeType and thumb, each null when absent.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 产品信息
 */
class GetByProductKeyResp {
    var productKey: String? = null
    var productName: String? = null
    var nodeType: String? = null
    var thumb: String? = null
}
