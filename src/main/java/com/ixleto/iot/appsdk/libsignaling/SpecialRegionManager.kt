package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache

object SpecialRegionManager: BaseRegionManager() {
    private val tag = SpecialRegionManager::class.java.simpleName

    override val logTag: String
        get() = tag


    /**
     * Each cache is built on first access and reused afterwards. Kotlin's default lazy is
     * synchronized, so concurrent first calls share one instance.
     */
    override val mRegionHistoryCache: RequestSampleCache
        get() = historyCacheLazy.value

    override val mRegionAllCache: RequestSampleCache
        get() = allCacheLazy.value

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
