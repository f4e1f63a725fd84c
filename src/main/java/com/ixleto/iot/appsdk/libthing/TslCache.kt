/*
 * Fetches a product's TSL model from the gateway, parsed as ThingTSL, and caches it in the
 * CACHE_ONLY mode passed to RequestSampleCache. The response is returned as it is, null included.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libthing.model.ThingTSL

class TslCache : RequestSampleCache<IoTResponse>(RequestSampleCache.CacheMode.CACHE_ONLY) {
    private val cacheTag = "TSLCache"

    override fun getNewTag(): String {
        return cacheTag
    }

    override suspend fun doRequest(
        paramRequest: Map<*, *>,
    ): IoTResponse? {
        val response = GatewayAPIUtil.authRequest(
            "/client/thing/tsl/getByProductKey",
            paramRequest,
            ThingTSL::class.java
        )

        return response.response
    }

    override suspend fun getCacheKey(
        paramRequest: Map<*, *>
    ): String {
        val productKey = paramRequest["productKey"] as String
        val deviceName = paramRequest["deviceName"] as String
        // The key is the two strings joined with nothing between them, so productKey "pk" and
        // deviceName "d1" give "pkd1". If either entry is missing from the map, its cast throws.
        return productKey + deviceName
    }

}
