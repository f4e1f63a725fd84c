package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * 设备 SDK 能力, code as listed in the device's deviceSdkAbility property
 */
enum class DeviceSDKAbilityEnum(val code: Int) {
    SDK_ABILITY_P2P_TALK(1),
    SDK_ABILITY_DATA_CHANNEL(2),
    SDK_ABILITY_JOIN_LENS_STREAM(3)
}
