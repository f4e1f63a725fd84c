/*
 * A separate notification kind set, holding DEVICE_STATUS alone.
 */
package com.ixleto.iot.appsdk.libsignaling

enum class SpecialNotificationType {
    DEVICE_STATUS,
}
