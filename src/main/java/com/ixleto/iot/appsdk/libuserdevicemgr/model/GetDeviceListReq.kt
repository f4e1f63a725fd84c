package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 查询扫码绑定订单的结果
 */
class GetDeviceListReq(
    val token: String?,
    val iotId: String?,
    val orderKey: String?,
    val orderName: String?,
    val queryTag: String?
)
