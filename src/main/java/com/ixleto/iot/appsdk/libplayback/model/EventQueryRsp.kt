package com.ixleto.iot.appsdk.libplayback.model

/**
 * 事件查询结果；nextValid 为 true 时还有更早的事件，下一页以 nextEndTime - 1 为结束时间
 */
data class EventQueryRsp(
    var eventList: MutableList<TimelineEventInfo> = ArrayList(),
    var nextValid: Boolean = false,
    var nextEndTime: Long? = null,
)
