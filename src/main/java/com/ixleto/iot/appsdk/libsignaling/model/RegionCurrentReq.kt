/*
 * Request for the current region of the named services; iotId may be null.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class RegionCurrentReq(
    val iotId: String?,
    val serviceNameList: List<String>,
)
