/*
 * Singleton that supplies BaseRegionManager with one RegionAllCache and one RegionHistoryCache.
 * Each cache is built on first access and reused afterwards.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse

object RegionManager : BaseRegionManager() {
    const val TAG = "RegionManager"

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create a single
     * cache.
     */
    private val historyCacheLazy =
        lazy { createHistoryCache() }
    private val allCacheLazy =
        lazy { createAllCache() }

    override fun getMRegionAllCache(): RequestSampleCache<IoTResponse> = allCacheLazy.value
    override fun getMRegionHistoryCache(): RequestSampleCache<IoTResponse> = historyCacheLazy.value

    /**
     * Each lazy calls its factory once; calling a factory directly returns a new instance that the
     * getters never use.
     */
    fun createAllCache() = RegionAllCache()
    fun createHistoryCache() = RegionHistoryCache()

    override fun getLogTag(): String = TAG
}
