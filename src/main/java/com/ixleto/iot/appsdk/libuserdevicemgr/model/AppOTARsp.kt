package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 可升级的 APP 版本; no data when the app is up to date
 */
class AppOTARsp {
    var moduleName: String? = null
    var version: String? = null
}
