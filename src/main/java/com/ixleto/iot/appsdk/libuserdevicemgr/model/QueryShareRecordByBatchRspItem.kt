package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * One share record of a batch; status is a DeviceShareStatusEnum value
 */
class QueryShareRecordByBatchRspItem {
    var recordId: Long = 0
    var deviceName: String = ""
    var receiverAlias: String? = null
    var status: Int = 0
}
