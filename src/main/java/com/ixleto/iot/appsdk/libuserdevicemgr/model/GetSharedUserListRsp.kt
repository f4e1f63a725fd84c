/*
 * One page of a device's share records, starting as an empty list.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class GetSharedUserListRsp {
    var items: List<DeviceSharedUser> = ArrayList()
}
