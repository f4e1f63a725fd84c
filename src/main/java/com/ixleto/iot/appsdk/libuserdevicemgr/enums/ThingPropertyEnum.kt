/*
 * Each entry's identifier equals its own name, and DeviceInfo reads LensCount and DeviceWorkMode
 * from thingProperties by that identifier.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/**
 * 物模型属性标识符
 */
enum class ThingPropertyEnum(val identifier: String) {
    CapsList("CapsList"),
    LensCount("LensCount"),
    VideoCodec("VideoCodec"),
    AudioCodec("AudioCodec"),
    SubVideoCodec("SubVideoCodec"),
    SubAudioCodec("SubAudioCodec"),
    TalkAudioCodec("TalkAudioCodec"),
    TalkVideoCodec("TalkVideoCodec"),
    powerstate("powerstate"),
    BatteryPercentage("BatteryPercentage"),
    DeviceWorkMode("DeviceWorkMode"),
    CodecList("CodecList"),
    PtzAngle("PtzAngle"),
    /**
     * ThingAbilityEnum reads all its abilities from this property.
     */
    deviceSdkAbility("deviceSdkAbility")
}
