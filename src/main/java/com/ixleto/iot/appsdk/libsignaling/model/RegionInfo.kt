/*
 * A region name with its gateway host, which DeviceRegionInfo extends with a time range.
 */
package com.ixleto.iot.appsdk.libsignaling.model

/**
 * 域信息：域名及该域的服务网关
 */
open class RegionInfo(
    open var region: String? = null,
    open var gatewayHost: GatewayHost? = null,
) {
    class GatewayHost(
        var protocol: String? = null,
        var domain: String? = null,
    )
}
