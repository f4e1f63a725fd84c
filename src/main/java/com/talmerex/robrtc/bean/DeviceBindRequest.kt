/*
 * Single-field request carrying a device serial number.
 */
package com.talmerex.robrtc.bean

data class DeviceBindRequest(val serialNumber: String)
