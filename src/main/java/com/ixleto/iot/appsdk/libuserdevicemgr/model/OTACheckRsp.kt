package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 可升级固件; no data when the device is up to date
 */
class OTACheckRsp {
    var moduleName: String? = null
    var currentVersion: String? = null
    var firmwareVersion: String? = null
}
