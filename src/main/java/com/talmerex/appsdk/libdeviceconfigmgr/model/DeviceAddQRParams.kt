/*
 * Holds Wi-Fi credentials for QR adding; the two-argument constructor sets pwdType to Open.
 */
package com.talmerex.appsdk.libdeviceconfigmgr.model

import com.talmerex.appsdk.libdeviceconfigmgr.enums.WiFiPwdTypeEnum

class DeviceAddQRParams (
    val ssid: String,
    val wifiPwd: String,
    val pwdType: WiFiPwdTypeEnum,
) {
    constructor(ssid: String, wifiPwd: String) : this(ssid, wifiPwd, WiFiPwdTypeEnum.Open)
}
