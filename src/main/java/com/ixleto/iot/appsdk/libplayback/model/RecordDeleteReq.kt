package com.ixleto.iot.appsdk.libplayback.model

/**
 * 删除 [beginTime, endTime] 毫秒内的云录像
 */
data class RecordDeleteReq(val iotId: String, val beginTime: Long, val endTime: Long)
