/*
 * Media protocols, each with its type string and SD card scheme; RTC is the only one.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

enum class ThingMediaGetProtocol(val type: String, val sdcardScheme: String) {
    RTC("rtc", "rtc"),
}
