package com.ixleto.iot.appsdk.libplayback.model

/**
 * 录像查询结果；nextValid 为 true 时还有更早的录像，下一页以 nextEndTime - 1 为结束时间
 */
data class RecordQueryRsp(
    var recordFileList: MutableList<TimelineRecordInfo> = ArrayList(),
    var nextValid: Boolean = false,
    var nextEndTime: Long? = null,
)
