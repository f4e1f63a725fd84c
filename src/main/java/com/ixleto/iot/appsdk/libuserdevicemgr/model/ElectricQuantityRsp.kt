package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 电量曲线: the battery percentages the device reported in the range, oldest first
 */
class ElectricQuantityRsp {
    var iotId: String? = null
    var timeline: List<Point>? = null

    class Point {
        var time: Long = 0
        var value: Int = 0
    }
}
