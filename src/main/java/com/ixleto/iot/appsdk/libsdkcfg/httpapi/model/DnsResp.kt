package com.ixleto.iot.appsdk.libsdkcfg.httpapi.model

/**
 * The data centre's reply: its region and the addresses of the services asked for.
 */
data class DnsResp(
    var regionId: Long? = null,
    var addresses: List<DnsInfo> = emptyList(),
)
