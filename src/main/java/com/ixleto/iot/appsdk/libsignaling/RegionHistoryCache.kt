/*
 * Runs the authenticated /client/thing/region/history request through RequestSampleCache in
 * CACHE_FIRST mode with 15000L passed to the base class. Entries are keyed per device by iotId.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionHistoryRsp

open class RegionHistoryCache :
    RequestSampleCache<IoTResponse>(RequestSampleCache.CacheMode.CACHE_FIRST, 15000L) {

    private val tag: String = "RegionHistoryCache"

    /**
     * Precondition: params must hold a String under iotId. A missing or null value makes the cast
     * throw, and a non-String value fails the cast as well.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String = params["iotId"] as String

    private suspend fun fetchHistory(params: Map<*, *>): IoTResponse? {
        val req = GatewayAPIUtil.authRequest(
            "/client/thing/region/history",
            params,
            RegionHistoryRsp::class.java,
            3
        )
        return req.response
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? = fetchHistory(params)

    override fun getNewTag(): String = tag
}
