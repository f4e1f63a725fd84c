/*
 * Page request for the records of one share batch, by batchId.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class QueryShareRecordByBatchReq(val batchId: Long, val pageNo: Int, val pageSize: Int)
