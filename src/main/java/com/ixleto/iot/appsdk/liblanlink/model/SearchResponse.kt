package com.ixleto.iot.appsdk.liblanlink.model

/**
 * A device's discovery answer ("rtcx.discover.ack"); data is read as a SearchDeviceResult.
 */
class SearchResponse {
    @JvmField
    var id: String? = null

    @JvmField
    var method: String? = null

    @JvmField
    var data: Any? = null
}
