package com.ixleto.iot.appsdk.libplayback.model

/**
 * 类型到描述文字
 */
data class DeviceDescRsp(var descMap: Map<String, String>? = null)
