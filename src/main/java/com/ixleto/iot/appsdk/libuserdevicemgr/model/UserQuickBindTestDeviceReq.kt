/*
 * Test-device quick bind requires both productKey and deviceName, as non-null values.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class UserQuickBindTestDeviceReq(val productKey: String, val deviceName: String)
