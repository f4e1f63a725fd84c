/*
 * One page of share-batch notices, empty by default.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class GetShareNoticeListRsp {
    var data: List<GetShareNoticeListRspItem> = ArrayList()
}
