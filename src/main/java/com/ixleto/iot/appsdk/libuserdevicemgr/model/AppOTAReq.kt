package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * APP 升级检查: the app's module and the version it runs
 */
class AppOTAReq(val moduleName: String, val version: String)
