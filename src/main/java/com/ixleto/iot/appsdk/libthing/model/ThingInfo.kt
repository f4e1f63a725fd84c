/*
 * Holds iotId, productKey and sn, each an empty string by default.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingInfo(
    var iotId: String = "",
    var productKey: String = "",
    var sn: String = "",
)
