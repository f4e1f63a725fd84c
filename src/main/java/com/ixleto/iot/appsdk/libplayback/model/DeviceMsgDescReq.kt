package com.ixleto.iot.appsdk.libplayback.model

/**
 * 查询产品的消息类型描述
 */
class DeviceMsgDescReq(val productKey: String)
