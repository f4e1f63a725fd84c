package com.ixleto.iot.appsdk.libcommon.model

/**
 * 设备的最小标识：iotId（可为空串）及 productKey + deviceName
 */
data class SampleDeviceInfo(
    val iotId: String,
    val productKey: String,
    val deviceName: String,
) {
    constructor(productKey: String, deviceName: String) : this("", productKey, deviceName)
}
