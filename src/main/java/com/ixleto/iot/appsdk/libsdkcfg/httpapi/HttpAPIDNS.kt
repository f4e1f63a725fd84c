/*
 * Looks up where the gateway, STUN and web H5 services live from a data-center endpoint, then
 * writes the answers into the shared static fields of IoTServiceHostMgr. fetchDns asks by region
 * when a region id is already known and by country otherwise. It stores the returned region id, so
 * later calls switch to the by-region request. getDNSRetry repeats fetchDns with a growing delay.
 * getSpecialDNS fills a separate set of SPECIAL_ fields through another request helper. fetchDns
 * prefers SPECIAL_SERVICE_STUN when picking the STUN server, so calling getSpecialDNS first
 * changes which server the media player gets.
 */
package com.ixleto.iot.appsdk.libsdkcfg.httpapi

import com.ixleto.iot.appsdk.libapiclient.callback.IoTSuspendResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libsdkcfg.MediaPlayerInit
import com.ixleto.iot.appsdk.libsdkcfg.PlatformEvnEnum
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsInfo
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsResp

object HttpAPIDNS {
    private val SERVICE_NAMES = listOf("gateway", "stun", "webH5")

    suspend fun fetchDns(info: DnsInfo, country: Country): IoTSuspendResponse {
        val regionId = IoTServiceHostMgr.REGION_ID
        // A negative REGION_ID means no region is known yet, so the lookup goes by country; once a
        // response carries a regionId, the next call uses the by-region endpoint.
        var returnData = if (regionId < 0) {
            fetchDnsByCountry(info, country)
        } else {
            var domain = buildRequestDomain(info)
            var protocol = info.protocol
            var params = LinkedHashMap<String, Any>()
            params["services"] = SERVICE_NAMES
            params.put("regionId", regionId)
            var response = GatewayAPIUtil.noAuthRequest(
                protocol,
                domain,
                "/client/datacenter/getByRegionId",
                params,
                DnsResp::class.java,
                5000L
            )
            response
        }
        // If the response is null or its data is not a DnsResp, no shared state changes, but the
        // raw response is still returned so callers can inspect the failure.
        var dnsResp = returnData.response?.data as? DnsResp
        if (dnsResp != null) {
            dnsResp.regionId?.let { IoTServiceHostMgr.REGION_ID = it.toInt() }
            val addressList = dnsResp.addresses
            for (a in addressList) {
                when (a.name) {
                    "gateway" -> {
                        IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = a.domain
                        IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = a.protocol
                    }
                    "stun" -> IoTServiceHostMgr.SERVICE_STUN = "${a.protocol}:${a.domain}"
                    "webH5" -> {
                        IoTServiceHostMgr.SERVICE_WEB_H5 = "${a.protocol}://${a.domain}"
                    }
                    else -> continue
                }
            }
            // A special STUN address set earlier by getSpecialDNS takes precedence over the one
            // just resolved; if neither is set, the STUN server is left as it was.
            var specialStun = IoTServiceHostMgr.SPECIAL_SERVICE_STUN
            if (specialStun.isNotEmpty() && specialStun.length > 0) {
                MediaPlayerInit.initStunServer(specialStun)
            } else {
                var stun = IoTServiceHostMgr.SERVICE_STUN
                if (!stun.isNullOrEmpty() && stun.isNotEmpty()) {
                    MediaPlayerInit.initStunServer(stun)
                }
            }

        }
        return returnData
    }

    private fun buildRequestDomain(dataCenterInfo: DnsInfo): String {
        var dataCenterDomain = dataCenterInfo.domain

        // valueOf throws IllegalArgumentException if the uppercased platformEnv matches no
        // PlatformEvnEnum constant.
        var env = PlatformEvnEnum.valueOf(IoTCfgCenter.platformEnv.uppercase())
        // 仅在生产环境使用此方式
        if (env == PlatformEvnEnum.PROD) {
            if (IoTCfgCenter.dataCenterDomainWithAK) {
                // For example, appKey "k1" and domain "dc" give "k1.dc".
                dataCenterDomain = "${IoTCfgCenter.appKey}.${dataCenterDomain}"
            }
        }
        return dataCenterDomain
    }


    private suspend fun fetchDnsByCountry(info: DnsInfo, country: Country): IoTSuspendResponse {
        var domain = buildRequestDomain(info)
        var protocol = info.protocol
        // The by-country request identifies the device by its unique id and the country
        // abbreviation instead of a region id.
        var clientUniqueKey = IoTCfgCenter.mobileUniqueId
        var params = LinkedHashMap<String, Any>()
        params["services"] = SERVICE_NAMES
        params["clientUniqueKey"] = clientUniqueKey
        params["domainAbbreviation"] = country.domainAbbreviation
        var response = GatewayAPIUtil.noAuthRequest(
            protocol,
            domain,
            "/client/datacenter/get",
            params,
            DnsResp::class.java,
            5000L
        )
        return response
    }

    suspend fun getDNSRetry(
        dataCenterInfo: DnsInfo, country: Country,
        maxRetry: Int
    ): IoTSuspendResponse {
        // The loop keeps calling fetchDns until the response field is non-null or maxRetry calls
        // have been made. The wait grows by one second per attempt: maxRetry 3 waits 1s and then
        // 2s between three calls. Any maxRetry of 1 or less still makes exactly one call.
        var retry = 0
        while (true) {
            var response = fetchDns(dataCenterInfo, country)
            retry++
            if (response.response != null || retry >= maxRetry) {
                return response
            } else {
                kotlinx.coroutines.delay(1000L * retry)
            }
        }
    }

    suspend fun getSpecialDNS(
        dataCenterInfo: DnsInfo,
        regionId: Int
        , maxRetry: Int
    ): IoTSuspendResponse {
        // Uses the given domain without the app-key prefix and leaves retrying to
        // SpecialGatewayAPIUtil through maxRetry. Only SPECIAL_ fields are written, and a webH5
        // entry is ignored.
        var params = LinkedHashMap<String, Any>()

        params["services"] = SERVICE_NAMES
        params.put("regionId", regionId)
        var response = SpecialGatewayAPIUtil.noAuthRequest(
            dataCenterInfo.protocol,
            dataCenterInfo.domain,
            "/client/datacenter/getByRegionId",
            params,
            DnsResp::class.java,
            5000L,
            maxRetry
        )
        var dnsResp = response.response?.data as? DnsResp
        if (dnsResp != null) {
            dnsResp.regionId?.let { IoTServiceHostMgr.SPECIAL_REGION_ID = it.toInt() }
            val addressList = dnsResp.addresses
            for (a in addressList) {
                when (a.name) {
                    "gateway" -> {
                        IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_DOMAIN = a.domain
                        IoTServiceHostMgr.SPECIAL_SERVICE_GATEWAY_PROTOCOL = a.protocol
                    }
                    "stun" -> IoTServiceHostMgr.SPECIAL_SERVICE_STUN = "${a.protocol}:${a.domain}"
                    else -> continue
                }
            }
            // The STUN server is reconfigured only when a non-empty special STUN address exists
            // after parsing.
            var specialStun = IoTServiceHostMgr.SPECIAL_SERVICE_STUN
            if (specialStun.isNotEmpty() && specialStun.length > 0) {
                MediaPlayerInit.initStunServer(specialStun)
            }
        }
        return response
    }

}
