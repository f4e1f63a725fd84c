package com.ixleto.iot.appsdk.libplayback.model

/**
 * 时间轴上的一段录像（毫秒）
 */
data class TimelineRecordInfo(var beginTime: Long = 0L, var endTime: Long = 0L)
