package com.ixleto.iot.appsdk.libthing.enums

import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum

/**
 * An ability the device reports as ability.code in the JSON integer array of propertyEnum.
 */
enum class ThingAbilityEnum(val propertyEnum: ThingPropertyEnum, val ability: DeviceSDKAbilityEnum) {
    P2P_TALK(ThingPropertyEnum.deviceSdkAbility, DeviceSDKAbilityEnum.SDK_ABILITY_P2P_TALK),
    DATA_CHANNEL(ThingPropertyEnum.deviceSdkAbility, DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL),
    JOIN_LENS_STREAM(ThingPropertyEnum.deviceSdkAbility, DeviceSDKAbilityEnum.SDK_ABILITY_JOIN_LENS_STREAM),
}
