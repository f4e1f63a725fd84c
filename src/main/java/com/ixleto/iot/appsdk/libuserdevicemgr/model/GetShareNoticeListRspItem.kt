package com.ixleto.iot.appsdk.libuserdevicemgr.model

import com.alibaba.fastjson.annotation.JSONField

/**
 * One share batch; isReceiver is nonzero when the batch was shared with this user. shareDevices
 * is filled by the caller from queryShareRecordByBatch.
 */
class GetShareNoticeListRspItem {
    var batchId: Long = 0
    var gmtCreate: Long = 0
    var initiatorAlias: String? = null
    @set:JSONField(name = "isReceiver")
    var isReceiver: Int = 0
    var batchInfo: BatchInfo? = null
    var shareDevices: List<QueryShareRecordByBatchRspItem>? = null

    class BatchInfo {
        var recordCount: Int = 0
    }
}
