package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 被分享用户: one share record of a device
 */
class DeviceSharedUser {
    var recordId: Long = 0
    var receiverAlias: String? = null
    var permissionList: List<String> = ArrayList()
}
