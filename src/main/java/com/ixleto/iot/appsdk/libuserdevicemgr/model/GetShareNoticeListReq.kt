package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 分享消息, paged; type "BATCH" gives one notice per share batch
 */
class GetShareNoticeListReq(val pageNo: Int, val pageSize: Int, val type: String)
