package com.ixleto.iot.appsdk.libthing.model

/**
 * 属性值：value 为文本，time 为上报时间（毫秒），unit 取自物模型
 */
data class ThingPropertyValue(
    var value: String? = null,
    var time: Long? = null,
    var unit: String? = null,
)
