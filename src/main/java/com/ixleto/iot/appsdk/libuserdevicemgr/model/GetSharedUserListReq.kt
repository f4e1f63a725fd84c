package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 设备的被分享用户, paged
 */
class GetSharedUserListReq(val iotId: String, val pageNo: Int, val pageSize: Int)
