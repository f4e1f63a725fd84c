/*
 * Immutable record of one device: its identity, type, serial number, online state, coordinates
 * held as strings, and timestamps held as Long.
 */
package com.talmerex.robrtc.bean

data class Data(
    val createdTime: Long,
    val description: String,
    val deviceInfo: Any,
    val deviceName: String,
    val deviceSubTypeids: String,
    val deviceType: String,
    val id: Long,
    val iotId: String,
    val lastLocationTime: Long,
    val lastOfflineTime: Long,
    val lastOnlineTime: Long,
    val latitude: String,
    val longitude: String,
    val onlineMode: Boolean,
    val productKey: String,
    val serialNumber: String
)
