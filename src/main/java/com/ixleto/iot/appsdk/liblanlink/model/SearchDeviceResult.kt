package com.ixleto.iot.appsdk.liblanlink.model

/**
 * data of a discovery answer: where the device's signaling listens, and who it is.
 * Public fields, as fastjson fills them (isGateway keeps its JSON name).
 */
class SearchDeviceResult {
    @JvmField
    var netInfo = NetInfo()

    @JvmField
    var deviceInfo = SearchDeviceInfo()

    class NetInfo {
        @JvmField
        var protocol: String? = null

        @JvmField
        var sigPort: Int = 0
    }

    class SearchDeviceInfo {
        @JvmField
        var productKey: String = ""

        @JvmField
        var deviceName: String = ""

        /**
         * 1 for a gateway
         */
        @JvmField
        var isGateway: Int = 0

        /**
         * The device's thing properties, a JSON object
         */
        @JvmField
        var tslProperty: Any? = null
    }
}
