/*
 * Quick-bind body: productKey, deviceName and origin, all nullable.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class QuickBindDeviceReq(val productKey: String?, val deviceName: String?, val origin: String?)
