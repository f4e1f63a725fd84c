package com.ixleto.iot.appsdk.libplayback.model

/**
 * 云录像查询：[beginTime, endTime] 毫秒内至多 pageSize 段，新的在前
 */
class RecordQueryReq(val iotId: String, val beginTime: Long, val endTime: Long, val pageSize: Int)
