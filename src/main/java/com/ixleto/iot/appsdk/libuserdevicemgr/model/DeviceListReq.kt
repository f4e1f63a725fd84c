package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 设备列表分页请求; keyword filters by name, null for all
 */
class DeviceListReq(val pageNo: Int, val pageSize: Int, val keyword: String?)
