package com.ixleto.iot.appsdk.libsignaling.model

/**
 * 设备在 [startTime, endTime] 毫秒内所在的域；endTime 为空表示至今
 */
data class DeviceRegionInfo(
    override var region: String? = null,
    override var gatewayHost: RegionInfo.GatewayHost? = null,
    var startTime: Long = 0L,
    var endTime: Long? = null,
) : RegionInfo(region, gatewayHost)
