/*
 * Holds the sub-devices a gateway reports: each entry's identity, online flag and raw thing
 * properties, exposed as public JVM fields with empty or zero defaults.
 */
package com.ixleto.iot.appsdk.liblanlink.model

/**
 * data of a gateway's THING_GET_SUB_DEVICE_LIST answer.
 */
class GetSubDevResponse {
    @JvmField
    var subDevList: List<SubDev> = emptyList()

    class SubDev {
        @JvmField
        var productKey: String = ""

        @JvmField
        var deviceName: String = ""

        /**
         * 1 online
         */
        @JvmField
        var online: Int = 0

        @JvmField
        var tslProperty: Any? = null
    }
}
