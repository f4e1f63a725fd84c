/*
 * One page of a batch's share records, empty by default.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class QueryShareRecordByBatchRsp {
    var data: List<QueryShareRecordByBatchRspItem> = ArrayList()
}
