package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 电量曲线查询: the device and the time range (epoch ms)
 */
class ElectricQuantityReq(val iotId: String, val beginTime: Long, val endTime: Long)
