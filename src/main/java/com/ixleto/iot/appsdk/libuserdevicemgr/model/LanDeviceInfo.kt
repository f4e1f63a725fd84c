package com.ixleto.iot.appsdk.libuserdevicemgr.model

import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus

/**
 * A device found on the LAN. Its iotId is productKey + deviceName, as the cloud gives it, so LAN
 * and cloud entries of one device match.
 */
class LanDeviceInfo(
    deviceId: String?,
    productKey: String,
    deviceName: String,
    deviceStatus: DeviceStatus
) : DeviceInfo(deviceId ?: (productKey + deviceName), productKey, deviceName) {

    init {
        status = deviceStatus.status
    }

    /**
     * A device that answered the discovery, at the signaling address it gave. It is reached
     * directly, with no cloud binding, so the app's owner checks (owned "1") let it be watched and
     * controlled.
     */
    constructor(productKey: String, deviceName: String, signalAddressInfo: SignalAddressInfo?) :
            this(null, productKey, deviceName, DeviceStatus.ONLINE) {
        lanSignalAddressInfo = signalAddressInfo
        owned = "1"
    }

    override val isLanDevice: Boolean
        get() = true
}
