package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * OTA 升级进度: step 0..100 and status "IDLE", "UPGRADING" or "SUCCEEDED"
 */
class OTAProgressRsp {
    var step: Int = 0
    var status: String? = null
}
