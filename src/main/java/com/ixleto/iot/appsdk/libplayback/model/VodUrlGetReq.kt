package com.ixleto.iot.appsdk.libplayback.model

/**
 * 取 [beginTime, endTime] 毫秒内录像的点播地址；lensId 为空时取镜头 0
 */
class VodUrlGetReq(val iotId: String, val beginTime: Long, val endTime: Long, val lensId: Int? = null)
