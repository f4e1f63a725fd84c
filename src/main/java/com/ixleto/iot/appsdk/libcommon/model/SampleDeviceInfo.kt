/*
 * Holds the fields that identify a device. It is open for subclasses and Serializable.
 */
package com.ixleto.iot.appsdk.libcommon.model

import java.io.Serializable

/**
 * 设备的最小标识：iotId（可为空串）及 productKey + deviceName
 */
open class SampleDeviceInfo(
    var iotId: String,
    var productKey: String,
    var deviceName: String,
) : Serializable {
    /**
     * For a device known only by productKey and deviceName, iotId is set to an empty string.
     */
    constructor(productKey: String, deviceName: String) : this("", productKey, deviceName)
}
