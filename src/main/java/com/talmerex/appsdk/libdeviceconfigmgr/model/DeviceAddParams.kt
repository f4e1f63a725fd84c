/*
 * Serializable add-device request; timeoutSecond defaults to 600 seconds and can be null.
 */
package com.talmerex.appsdk.libdeviceconfigmgr.model

import java.io.Serializable

class DeviceAddParams (
    var productKey: String = "",
    var deviceName: String = "",
    var origin: String? = null
) : Serializable {

    var timeoutSecond: Int? = 10 * 60

}
