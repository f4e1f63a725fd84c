/*
 * Runs the authenticated /client/region/all request through RequestSampleCache in CACHE_FIRST
 * mode, with 300000L passed to the base class. The cache key ignores params.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionAllRsp

open class RegionAllCache :
    RequestSampleCache<IoTResponse>(RequestSampleCache.CacheMode.CACHE_FIRST, 300000L) {

    private val tag: String = "RegionAllCache"

    /**
     * The key is always the constant tag, so calls with different params share a single cache
     * entry.
     */
    override suspend fun getCacheKey(params: Map<*, *>): String = getNewTag()

    /**
     * The RegionAllRsp class is passed to authRequest; a null response is returned unchanged.
     */
    private suspend fun fetchAll(params: Map<*, *>): IoTResponse? {
        val req = GatewayAPIUtil.authRequest(
            "/client/region/all",
            params,
            RegionAllRsp::class.java
        )
        return req.response
    }

    override suspend fun doRequest(params: Map<*, *>): IoTResponse? = fetchAll(params)

    override fun getNewTag(): String = tag
}
