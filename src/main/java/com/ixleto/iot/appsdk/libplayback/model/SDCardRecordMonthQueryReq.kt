package com.ixleto.iot.appsdk.libplayback.model

/**
 * 设备 SD 卡月历查询：month 为 "yyyyMM"
 */
class SDCardRecordMonthQueryReq(val productKey: String, val deviceName: String, val month: String, val lensId: Int = 0)
