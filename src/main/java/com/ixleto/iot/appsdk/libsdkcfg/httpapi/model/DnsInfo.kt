package com.ixleto.iot.appsdk.libsdkcfg.httpapi.model

/**
 * One service address of a data centre, e.g. ("gateway", "gw.host", "https").
 */
data class DnsInfo(
    var name: String = "",
    var domain: String = "",
    var protocol: String = "",
)
