/*
 * Bind-by-token body: the device keys, the token and a client key, all nullable.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class UserBindDeviceByTokenReq(
    val productKey: String?,
    val deviceName: String?,
    val token: String?,
    val clientUniqueKey: String?
)
