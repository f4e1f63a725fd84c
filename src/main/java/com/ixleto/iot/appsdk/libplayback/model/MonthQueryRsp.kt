package com.ixleto.iot.appsdk.libplayback.model

/**
 * 月历查询结果：有内容的日期（1..31）
 */
data class MonthQueryRsp(var dayList: List<Int>? = null)
