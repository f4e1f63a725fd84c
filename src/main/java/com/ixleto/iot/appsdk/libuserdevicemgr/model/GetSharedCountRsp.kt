/*
 * One page of owned devices with their share counts, empty by default.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class GetSharedCountRsp {
    var items: List<GetSharedCountRspItem> = ArrayList()
}
