package com.ixleto.iot.appsdk.libplayback.model

/**
 * 查询设备 SD 卡 [beginTime, endTime] 毫秒内的录像
 */
class SDCardRecordQueryReq(
    val productKey: String,
    val deviceName: String,
    val beginTime: Long,
    val endTime: Long,
    val lensId: Int = 0,
)
