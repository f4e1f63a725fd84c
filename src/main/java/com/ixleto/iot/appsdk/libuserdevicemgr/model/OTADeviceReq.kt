/*
 * Names the device and the firmware module that an OTA call targets.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class OTADeviceReq(val iotId: String, val moduleName: String)
