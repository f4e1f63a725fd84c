/*
 * Lists device-adding modes; constructor arguments are not kept as properties.
 */
package com.talmerex.appsdk.libdeviceconfigmgr.enums

enum class DeviceAddType(type: Int, label: String) {
    DEMO_SCAN(-1, "扫码添加"),
    SCAN(1, "扫码添加"),
    WIRED(2, "有线添加")
}
