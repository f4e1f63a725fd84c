/*
 * Holds one page of device entries together with its page number, page size and overall total.
 */
package com.talmerex.robrtc.bean

data class DeviceListResponse(
    val data: List<Data>,
    val pageNo: Int,
    val pageSize: Int,
    val total: Int
)
