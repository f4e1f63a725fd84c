package com.ixleto.iot.appsdk.libplayback.model

/**
 * 查询产品的事件类型描述
 */
class DeviceEventDescReq(val productKey: String)
