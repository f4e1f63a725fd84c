package com.ixleto.iot.appsdk.libplayback.model

/**
 * 批量删除事件；事件以开始时间（毫秒）为 id
 */
data class EventBatchDeleteReq(val iotId: String, val eventIds: List<Long>)
