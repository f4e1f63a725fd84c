/*
 * Fetches product thumbnails keyed by product key and caches them per user in cache-first mode.
 * Each doRequest adds new keys to an accumulated list, requests thumbs for the whole list, and
 * merges the fetched map over any map already cached for that user.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ProductThumbsRsp

/**
 * One shared instance, so every caller adds to the same accumulated key list.
 */
internal val requestSampleCache = ProductThumbCache()

internal class ProductThumbCache : RequestSampleCache<Map<String, String>>(
    RequestSampleCache.CacheMode.CACHE_FIRST,
    1800000L,
    60000L
) {

    private val cacheTag: String = "ProductThumbCache"

    // Every product key requested so far; each request asks for all of them
    private val pendingProductKeys = ArrayList<String>()

    @Suppress("UNCHECKED_CAST")
    override suspend fun doRequest(params: Map<*, *>): Map<String, String>? {
        val cacheKey = getCacheKey(params)
        val cacheThumbs = getCache(cacheKey) as Map<String, String>?
        (params?.get("productKeys") as List<*>?)?.forEach {
            val productKey = it as? String
            // Non-String entries and keys already in the list are skipped, so each key is held
            // once; a missing productKeys entry leaves the list unchanged.
            if (productKey != null && !pendingProductKeys.contains(productKey)) {
                pendingProductKeys.add(productKey)
            }
        }

        val param = mapOf(
            "productKeys" to pendingProductKeys
        )

        val thumbs = (GatewayAPIUtil.authRequest(
            "/client/net-bootable/product/thumbs",
            param,
            ProductThumbsRsp::class.java
        ).response?.data as? ProductThumbsRsp)?.thumbs

        if (cacheThumbs == null) {
            return thumbs
        }
        if (thumbs == null) {
            return cacheThumbs
        }
        // Fetched thumbs override cached ones with the same key: cached {a:1, b:2} plus fetched
        // {b:3} gives {a:1, b:3}.
        return cacheThumbs.toMutableMap().apply {
            putAll(thumbs)
        }
    }

    // Params are ignored here, so all requests by one user share a single cache entry.
    override suspend fun getCacheKey(map: Map<*, *>): String {
        return IoTUserInfoCenter.userId.toString()
    }

    override fun getNewTag(): String {
        return cacheTag
    }
}
