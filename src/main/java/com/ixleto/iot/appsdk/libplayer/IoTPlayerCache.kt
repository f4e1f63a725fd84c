/*
 * Keeps a bounded list of media players, keyed by device key and optional lens ID, so a player can
 * be reused instead of rebuilt. Entries hold players through SoftReferences in insertion order,
 * and when the list is full the front entry is evicted first. Every public operation except
 * setMaxCacheSize locks on the object itself. Releasing an entry stops its player and detaches the
 * listener. getPlayer hands a player out by removing its entry without releasing it, and a logout
 * event empties the cache.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import java.lang.ref.SoftReference

object IoTPlayerCache {

    /**
     * Equality compares the key, the lens ID and the SoftReference object itself. SoftReference
     * uses identity equality, so two references to the same player make unequal entries.
     */
    class CacheEntry(
        val deviceUniqueKey: String,
        val lensId: Int?,
        private var mediaPlayer: SoftReference<IoTMediaPlayer>?
    ) {
        fun getMediaPlayer(): SoftReference<IoTMediaPlayer>? {
            return mediaPlayer
        }

        fun clearMediaPlayer() {
            mediaPlayer = null
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CacheEntry) return false
            if (deviceUniqueKey != other.deviceUniqueKey) return false
            if (lensId != other.lensId) return false
            if (mediaPlayer != other.mediaPlayer) return false
            return true
        }

        override fun hashCode(): Int {
            var result = deviceUniqueKey.hashCode()
            result = 31 * result + (lensId?.hashCode() ?: 0)
            result = 31 * result + (mediaPlayer?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "PlayerCache(deviceUniqueKey=$deviceUniqueKey, lensId=$lensId, mediaPlayer=$mediaPlayer)"
        }
    }

    private const val TAG = "IoTPlayerCache"
    /**
     * addPlayer evicts when the list holds this many entries; changing it does not trim existing
     * entries.
     */
    private var maxCacheSize = 5
    private val cachedPlayers = ArrayList<CacheEntry>()

    /**
     * This runs on first use of the object, so the logout handler is only registered once
     * something has touched the cache.
     */
    init {
        IoTDispatcher.on(
            "EVENT_USER_LOGOUT",
            object : EventEmitter.EventCallback {
                override fun onEvent(vararg args: Any?) {
                    clearAll()
                }
            })
    }

    /**
     * Returns every entry for the key whose player is still reachable, ignoring lensId or
     * playerType when either is null. For example, key A with lens null matches both A/1 and A/2.
     */
    private fun findEntries(
        deviceUniqueKey: String,
        lensId: Int?,
        playerType: IoTPlayerTypeEnum?
    ): ArrayList<CacheEntry> {
        val result = ArrayList<CacheEntry>()
        cachedPlayers.forEach { cache ->
            var isFound =
                cache.deviceUniqueKey == deviceUniqueKey && cache.getMediaPlayer()?.get() != null
            if (isFound && lensId != null) {
                isFound = cache.lensId == lensId
            }

            if (isFound && playerType != null) {
                isFound = cache.getMediaPlayer()?.get()?.getPlayerType() == playerType
            }
            if (isFound) {
                result.add(cache)
            }
        }
        return result
    }

    /**
     * The listener is detached as well as the player stopped. An already collected player just has
     * its reference cleared.
     */
    private fun releaseEntry(entry: CacheEntry) {
        IoTLogger.d(
            TAG,
            "releaseCache. deviceUniqueKey=${entry.deviceUniqueKey}"
        )

        entry.getMediaPlayer()?.get()?.also {
            it.stop()
            it.setPlayerListener(null)
        }

        entry.clearMediaPlayer()
    }

    fun clearAll() {
        synchronized(this) {
            IoTLogger.d(
                TAG, "clearAll ${cachedPlayers.size}"
            )
            cachedPlayers.forEach {
                releaseEntry(it)
            }
            if (cachedPlayers.isNotEmpty()) {
                cachedPlayers.clear()
            }
        }
    }

    fun setMaxCacheSize(maxSize: Int) {
        maxCacheSize = maxSize
    }

    /**
     * Returns the first live match unless it is in ERROR. In that case every entry for that key
     * and lens is released and removed, and the result is null.
     */
    fun checkExistPlayer(deviceUniqueKey: String, lensId: Int?): IoTMediaPlayer? {
        synchronized(this) {
            val item = findEntries(deviceUniqueKey, lensId, null)
            if (item.isNotEmpty()) {
                val mPlayer = item.first().getMediaPlayer()?.get()
                if (mPlayer != null && mPlayer.getPlayStatus() != IoTPlayerStateEnum.ERROR) {
                    return mPlayer
                } else {
                    removePlayer(deviceUniqueKey, lensId)
                }
            }

            return null
        }
    }

    fun addPlayer(
        deviceUniqueKey: String,
        lensId: Int?,
        mediaPlayer: IoTMediaPlayer
    ) {
        synchronized(this) {
            // If a non-error player is already cached, the new one is not stored. The nested lock
            // is the same monitor, so re-entering it does not block.
            if (checkExistPlayer(deviceUniqueKey, lensId) != null) {
                return
            }

            // Evict the oldest entry when the cache is full
            if (cachedPlayers.size >= maxCacheSize) {
                // With the default size of 5, adding a sixth player stops and removes the one
                // added earliest.
                val first = cachedPlayers.removeAt(0)
                releaseEntry(first)
            }

            val playerType = mediaPlayer.getPlayerType()
            val cacheSize = cachedPlayers.size
            IoTLogger.d(
                TAG,
                "addPlayer deviceUniqueKey=$deviceUniqueKey lensId=$lensId playerType=${playerType} cacheSize=$cacheSize"
            )

            cachedPlayers.add(
                CacheEntry(
                    deviceUniqueKey, lensId, SoftReference(mediaPlayer)
                )
            )
        }
    }

    fun getPlayer(
        deviceUniqueKey: String,
        lensId: Int?,
        playerType: IoTPlayerTypeEnum
    ): IoTMediaPlayer? {
        synchronized(this) {
            IoTLogger.d(
                TAG,
                "fetch player. deviceUniqueKey=${deviceUniqueKey}"
            )
            // A match must also have the requested player type.
            val item = findEntries(deviceUniqueKey, lensId, playerType)
            if (item.isEmpty()) {
                // 类型不对，删除对应缓存资源
                removePlayer(deviceUniqueKey, lensId)
                return null
            } else {
                val first = item.first()
                val mediaPlayer = first.getMediaPlayer()?.get()
                // The entry leaves the cache unreleased, so the returned player keeps running and
                // now belongs to the caller.
                cachedPlayers.remove(first)
                return mediaPlayer
            }
        }
    }

    /**
     * Covers every lens for the key, stopping each player.
     */
    fun removePlayer(deviceUniqueKey: String) {
        synchronized(this) {
            IoTLogger.d(
                TAG,
                "removePlayer deviceUniqueKey=${deviceUniqueKey}"
            )
            val item = findEntries(deviceUniqueKey, null, null)
            item.forEach {
                releaseEntry(it)
                cachedPlayers.remove(it)
            }
        }
    }

    /**
     * With a null lensId this acts like the key-only overload, because findEntries then ignores
     * the lens.
     */
    fun removePlayer(deviceUniqueKey: String, lensId: Int?) {
        synchronized(this) {
            IoTLogger.d(
                TAG,
                "removePlayer deviceUniqueKey=${deviceUniqueKey} lensId=${lensId}"
            )
            val item = findEntries(deviceUniqueKey, lensId, null)
            item.forEach {
                cachedPlayers.remove(it)
                releaseEntry(it)
            }
        }
    }
}
