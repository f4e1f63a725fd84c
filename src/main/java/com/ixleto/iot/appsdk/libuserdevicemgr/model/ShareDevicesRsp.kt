/*
 * Lists the devices whose share failed, each with an error code.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class ShareDevicesRsp {
    var failList: List<ShareFailedDevice>? = null
}
