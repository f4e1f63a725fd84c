/*
 * Response listing regions, each with its gateway host.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class RegionAllRsp(
    var regionList: List<RegionInfo>? = null,
)
