package com.ixleto.iot.appsdk.libapiclient

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * In-memory cache in front of a request, one entry per getCacheKey(params).
 *
 * CACHE_FIRST returns an entry younger than cacheTime and requests otherwise; CACHE_ONLY keeps an
 * entry until it is replaced or cleared. forceRefresh always requests. With refreshTime > 0, a
 * CACHE_FIRST entry older than refreshTime is still returned, and refreshed in the background. A
 * null result is returned but not cached.
 */
abstract class RequestSampleCache<T>(
    private val cacheMode: CacheMode = CacheMode.CACHE_FIRST,
    private val cacheTime: Long = DEFAULT_CACHE_TIME,
    private val refreshTime: Long = 0L,
) {
    enum class CacheMode {
        CACHE_FIRST,
        CACHE_ONLY,
    }

    private class Entry<T>(val value: T, val time: Long)

    private val caches = ConcurrentHashMap<String, Entry<T>>()
    private val refreshing = ConcurrentHashMap.newKeySet<String>()

    protected val TAG: String
        get() = getNewTag()

    abstract suspend fun doRequest(params: Map<*, *>): T?

    abstract suspend fun getCacheKey(params: Map<*, *>): String

    abstract fun getNewTag(): String

    suspend fun request(params: Map<*, *>, forceRefresh: Boolean = false): T? {
        val key = getCacheKey(params)
        val entry = caches[key]
        if (!forceRefresh && entry != null) {
            val age = System.currentTimeMillis() - entry.time
            if (cacheMode == CacheMode.CACHE_ONLY || age < cacheTime) {
                if (cacheMode == CacheMode.CACHE_FIRST && refreshTime in 1 until age && refreshing.add(key)) {
                    GlobalScope.launch(Dispatchers.IO) {
                        try {
                            fetch(key, params)
                        } catch (e: Throwable) {
                            IoTLogger.w(TAG, "refresh $key", e)
                        } finally {
                            refreshing.remove(key)
                        }
                    }
                }
                return entry.value
            }
        }
        return fetch(key, params)
    }

    private suspend fun fetch(key: String, params: Map<*, *>): T? {
        val value = doRequest(params)
        if (value != null) {
            caches[key] = Entry(value, System.currentTimeMillis())
        }
        return value
    }

    /**
     * The cached value for key, however old it is
     */
    fun getCache(key: String): T? {
        return caches[key]?.value
    }

    /**
     * Replaces the entry for key; null removes it
     */
    fun updateCache(key: String, value: T?) {
        if (value == null) {
            caches.remove(key)
        } else {
            caches[key] = Entry(value, System.currentTimeMillis())
        }
    }

    companion object {
        private const val DEFAULT_CACHE_TIME = 60_000L
    }
}
