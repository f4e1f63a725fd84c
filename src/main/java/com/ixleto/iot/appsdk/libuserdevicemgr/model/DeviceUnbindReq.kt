/*
 * Unbind request body carrying only the device's iotId.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class DeviceUnbindReq(val iotId: String)
