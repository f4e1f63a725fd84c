package com.ixleto.iot.appsdk.libplayback.model

/**
 * 云端事件查询：[beginTime, endTime] 毫秒内至多 pageSize 条，新的在前；eventTypes 为空时不按类型筛选
 */
class EventQueryReq(val iotId: String, val beginTime: Long, val endTime: Long, val pageSize: Int) {
    var eventTypes: List<String>? = null
}
