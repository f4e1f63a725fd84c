/*
 * Response listing a device's regions, each with its time range.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class RegionHistoryRsp(
    var regionList: List<DeviceRegionInfo>? = null,
)
