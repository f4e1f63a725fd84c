package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 固件版本检查: the module to check, and the version the app knows, both optional
 */
class OTACheckReq(val iotId: String, val moduleName: String?, val version: String?)
