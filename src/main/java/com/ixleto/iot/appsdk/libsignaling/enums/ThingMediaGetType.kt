/*
 * Media get kinds, each with its type string.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

enum class ThingMediaGetType(val type: String) {
    PLAY("play"),
    DEV_PLAY("devPlay"),
    Push("push"),
}
