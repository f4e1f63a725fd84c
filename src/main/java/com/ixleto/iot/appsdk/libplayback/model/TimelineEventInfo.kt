package com.ixleto.iot.appsdk.libplayback.model

/**
 * 时间轴上的一条事件；pictureId 可交给 MsgGateway.getPictureById 取图
 */
data class TimelineEventInfo(
    var beginTime: Long = 0L,
    var endTime: Long = 0L,
    var eventType: String? = null,
    var pictureId: String? = null,
)
