/*
 * Paged device-list query where only pageNo has no default.
 */
package com.talmerex.robrtc.bean

/**
 * With no other arguments, keyword is empty, onlineMode is -1 and pageSize is 100.
 */
data class DeviceListRequest(
    val keyword: String = "",
    val onlineMode: Int = -1,
    val pageNo: Int,
    val pageSize: Int = 100
)
