package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 我的设备及分享次数, paged; keyword null for all
 */
class GetSharedCountReq(val pageNo: Int, val pageSize: Int, val keyword: String?)
