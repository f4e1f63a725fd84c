/*
 * Singleton that plugs the special-gateway history and all-region caches into BaseRegionManager.
 * Each cache is created lazily on first access, and every later getter call returns that same
 * instance.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse

object SpecialRegionManager: BaseRegionManager() {
    private val tag = SpecialRegionManager::class.java.simpleName

    override fun getLogTag(): String = tag


    override fun getMRegionHistoryCache(): RequestSampleCache<IoTResponse> = historyCacheLazy.value

    override fun getMRegionAllCache(): RequestSampleCache<IoTResponse> = allCacheLazy.value

    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first calls still create only one
     * cache.
     */
    private val historyCacheLazy = lazy {
        return@lazy newHistoryCache()
    }

    private val allCacheLazy = lazy {
        return@lazy newAllCache()
    }

    private fun newAllCache(): SpecialRegionAllCache {
        return SpecialRegionAllCache()
    }

    private fun newHistoryCache(): SpecialRegionHistoryCache {
        return SpecialRegionHistoryCache()
    }
}
