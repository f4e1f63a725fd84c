/*
 * Caches gateway thing-info responses per device, keyed by the iotId entry of the request params.
 * doRequest fetches /client/thing/info/get as ThingInfo, and refreshCache passes that same key to
 * the inherited updateCache with a null value.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libthing.model.ThingInfo

class ThingInfoCache : RequestSampleCache<IoTResponse>() {
    @JvmField
    val cacheName = "ThingInfoCache"

    suspend fun refreshCache(params: Map<*, *>) {
        // The cast throws if iotId is missing or is not a String.
        val iotId = params["iotId"] as String
        updateCache(iotId, null)
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse {
        return GatewayAPIUtil.authRequest(
            "/client/thing/info/get",
            params,
            ThingInfo::class.java
        ).response
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        return params["iotId"] as String
    }

    override fun getNewTag(): String {
        return cacheName
    }
}
