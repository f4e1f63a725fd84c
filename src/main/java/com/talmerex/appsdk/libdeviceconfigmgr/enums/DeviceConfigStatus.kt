package com.talmerex.appsdk.libdeviceconfigmgr.enums

/**
 * 配网状态: PREPARE after prepareConfig, PREPARED once binding has started, then SUCCESS or FAILED
 */
enum class DeviceConfigStatus {
    PREPARE,
    PREPARED,
    SUCCESS,
    FAILED
}
