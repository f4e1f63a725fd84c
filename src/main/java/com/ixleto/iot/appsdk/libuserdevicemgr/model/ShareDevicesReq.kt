package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 分享设备给账号; receiverType "EMAIL" or "MOBILE"
 */
class ShareDevicesReq(
    val iotIdList: List<String>,
    val account: String,
    val receiverType: String,
    val permissionList: List<String>,
    val description: String?
)
