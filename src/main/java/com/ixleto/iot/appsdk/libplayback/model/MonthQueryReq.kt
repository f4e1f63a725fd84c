package com.ixleto.iot.appsdk.libplayback.model

/**
 * 月历查询：month 为 "yyyyMM"
 */
class MonthQueryReq(val iotId: String, val month: String)
