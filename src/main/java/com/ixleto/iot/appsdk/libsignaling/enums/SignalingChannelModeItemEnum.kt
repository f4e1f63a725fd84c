/*
 * Channel kinds a signaling protocol reports from getCurrentChannel.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

enum class SignalingChannelModeItemEnum {
    USER_CHANNEL,
    DEVICE_CHANNEL,
    LAN_DEVICE_CHANNEL,
}
