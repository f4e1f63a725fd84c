/*
 * Keeps P2P RTC stream channels per device so repeated playback requests reuse a live connection.
 * createChannel looks for a live entry with the requested stream channel id, then for a connected
 * channel of the device with matching codecs, and only otherwise builds and caches a channel;
 * fetchChannel then raises the chosen channel's parentCount. releaseChannel lowers the count but
 * keeps the entry for reuse. Entries go only when unheld and failed, or when a lookup finds them
 * dead, or on logout. All state lives in channelCaches under the object's monitor.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import java.lang.ref.SoftReference

private const val TAG = "IoTP2PRtcPlayerChannelMgr"

/**
 * p2p模式下的通道管理者
 */
internal object IoTP2PRtcPlayerChannelMgr {

    /**
     * Entries hold SoftReferences plus a strong reference until released; an entry whose
     * reference is cleared counts as neither alive nor successful.
     */
    private val channelCaches = ArrayList<ChannelCache>()

    /**
     * Runs when the object is first used, so a logout before any use of this manager does not
     * reach clearAll.
     */
    init {
        IoTDispatcher.on("EVENT_USER_LOGOUT") {
            clearAll()
        }
    }

    /**
     * Returns a new list, so callers may remove from channelCaches while iterating the result; a
     * null streamChannelId matches every id of the device.
     */
    private fun filterCaches(
        deviceUniqueKey: String,
        streamChannelId: Int?
    ): ArrayList<ChannelCache> {
        return channelCaches.filterTo(arrayListOf()) {
            it.getDeviceUniqueKey() == deviceUniqueKey && if (streamChannelId != null) {
                it.streamChannelId == streamChannelId
            } else {
                true
            }
        }
    }

    /**
     * 筛选deviceUniqueKey 和 streamChannelId（如果有的话） 对应的列表
     */
    private fun findAliveCaches(
        deviceUniqueKey: String,
        streamChannelId: Int?
    ): ArrayList<ChannelCache>? {
        val caches = filterCaches(deviceUniqueKey, streamChannelId)
        // 没有对应缓存
        if (caches.isEmpty()) {
            return null
        }
        val returnCaches = arrayListOf<ChannelCache>()
        caches.forEach {
            val channel = it.getChannelRef()?.get()
            // A channel still connecting counts as alive here, unlike in filterSuccessCaches,
            // which demands SUCCESS.
            val isAlive = channel != null && channel.connectStatus != IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED && channel.handle != 0L
            // Dead channels that still have holders are skipped but kept, so their holders'
            // releaseChannel can still find the entry.
            if (!isAlive && channel != null && channel.parentCount == 0) {
                // 通道已失效且引用计数为0 从列表中移除
                removeCaches(deviceUniqueKey, channel.streamChannelId, channel)
            }
            if (isAlive) {
                // 还活着
                returnCaches.add(it)
            }
        }
        // May be empty rather than null when every entry is dead; callers use firstOrNull, so both
        // mean no channel.
        return returnCaches
    }

    @Synchronized
    fun checkExist(deviceUniqueKey: String, streamChannelId: Int?): Int? {
        return findAliveCaches(deviceUniqueKey, streamChannelId)?.firstOrNull()?.streamChannelId
    }

    /**
     * With an id, prefers the connected channel with that id; when none matches, falls back to the
     * first connected channel of the device whatever its id.
     */
    @Synchronized
    fun checkExistSuccess(deviceUniqueKey: String, streamChannelId: Int? = null): IoTRtcPlayerStreamChannel? {
        val caches = filterSuccessCaches(deviceUniqueKey) ?: return null
        streamChannelId?.let { id ->
            caches.firstOrNull {
                it.streamChannelId == id
            }?.let {
                return it.getChannelRef()?.get()
            }
        }
        return caches.firstOrNull()?.getChannelRef()?.get()
    }

    private fun filterSuccessCaches(deviceUniqueKey: String): ArrayList<ChannelCache>? {
        val caches = filterCaches(deviceUniqueKey, null)
        // 没有对应缓存
        if (caches.isEmpty()) {
            return null
        }
        val returnCaches = arrayListOf<ChannelCache>()
        caches.forEach {
            val channel = it.getChannelRef()?.get()
            val isSuccess = channel?.let {
                channel.connectStatus == IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS && channel.handle != 0L
            } ?: false
            if (isSuccess) {
                // 连接成功
                returnCaches.add(it)
            }
        }
        return returnCaches
    }

    /**
     * Codecs are compared with ==, so a null codec in the request matches only a channel whose
     * param codec is null too.
     */
    @Synchronized
    fun checkExistSuccess(
        deviceUniqueKey: String,
        videoCodec: String?,
        audioCodec: String?
    ): IoTRtcPlayerStreamChannel? {
        val caches = filterSuccessCaches(deviceUniqueKey) ?: return null
        caches.forEach {
            val rtcParam = it.getChannelRef()?.get()?.getRtcParam()
            if (rtcParam != null && rtcParam.videoCodec == videoCodec && rtcParam.audioCodec == audioCodec) {
                return it.getChannelRef()?.get()
            }
        }
        return null
    }

    /**
     * The entry stays in the list; removeCaches removes it first and clearAll clears the list
     * afterwards.
     */
    private fun releaseCache(cache: ChannelCache) {
        IoTLogger.d(TAG, String.format("releaseCache. deviceUniqueKey=%s", cache.getDeviceUniqueKey()))
        cache.getChannelRef()?.get()?.releaseRtc()
        cache.clearChannelRef()
    }

    /**
     * Takes only the first live entry for the id; each successful fetch adds one holder, matched
     * by one releaseChannel.
     */
    @Synchronized
    private fun fetchChannel(deviceUniqueKey: String, streamChannelId: Int): IoTRtcPlayerStreamChannel? {
        IoTLogger.d(TAG, "fetch p2p channel. deviceUniqueKey=$deviceUniqueKey")
        val caches = findAliveCaches(deviceUniqueKey, streamChannelId) ?: return null
        caches.firstOrNull()?.getChannelRef()?.get()?.run {
            parentCount++
            IoTLogger.i(TAG, "getItem deviceUniqueKey=$deviceUniqueKey $connectStatus parentCount=$parentCount $this")
            return this
        }
        return null
    }

    /**
     * Shared by creation and release: parentCount always drops by one, then a failed, unheld
     * channel is discarded, or else an entry is made sure to exist.
     */
    private fun cacheChannel(
        channel: IoTRtcPlayerStreamChannel,
        deviceUniqueKey: String
    ) {
        val streamChannelId = channel.streamChannelId
        // Example for a new channel: createChannel sets the count to 1, this drops it to 0, and
        // fetchChannel raises it back to 1 for the caller.
        channel.parentCount--
        IoTLogger.i(TAG, "addItem deviceUniqueKey=$deviceUniqueKey ${channel.connectStatus} parentCount=${channel.parentCount} $channel")
        if (channel.parentCount == 0 && channel.connectStatus == IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED) {
            // 连接失败的话 直接移除掉 不做缓存
            removeCaches(deviceUniqueKey, streamChannelId, channel)
            return
        }

        // Matched by identity within the device and id, so the same channel is never added twice.
        val cache = channelCaches.filterTo(arrayListOf()) {
            it.getDeviceUniqueKey() == deviceUniqueKey && it.streamChannelId == streamChannelId
        }.firstOrNull {
            it.getChannelRef()?.get() === channel
        }
        if (cache != null) {
            // 已存在缓存
            return
        }
        IoTLogger.d(
            TAG, "addItem deviceUniqueKey=" + deviceUniqueKey + " "
                    + streamChannelId + " cacheSize=" + channelCaches.size + " " + channel
        )
        channelCaches.add(
            ChannelCache(
                deviceUniqueKey,
                streamChannelId,
                SoftReference(channel)
            )
        )
    }

    /**
     * With a channel, removes only entries whose channel equals it; with null, removes and
     * releases every entry of that device and id.
     */
    @Synchronized
    private fun removeCaches(deviceUniqueKey: String, streamChannelId: Int, channel: IoTRtcPlayerStreamChannel?) {
        IoTLogger.d(TAG, "removeItem deviceUniqueKey=$deviceUniqueKey $streamChannelId $channel")
        filterCaches(deviceUniqueKey, streamChannelId).forEach {
            val c = it.getChannelRef()?.get()
            IoTLogger.d(TAG, "removeItem deviceUniqueKey=$deviceUniqueKey $streamChannelId  forEach $c")
            if (channel != null) {
                if (c == channel) {
                    channelCaches.remove(it)
                    releaseCache(it)
                }
            } else {
                channelCaches.remove(it)
                releaseCache(it)
            }
        }
    }

    private data class ChannelCache(
        private val deviceUniqueKey: String,
        val streamChannelId: Int,
        private var p2pChannel: SoftReference<IoTRtcPlayerStreamChannel>?
    ) {
        // Keeps the channel reachable until the entry is released.
        private var heldChannel: IoTRtcPlayerStreamChannel? = p2pChannel?.get()

        fun getDeviceUniqueKey(): String {
            return deviceUniqueKey
        }

        fun getChannelRef(): SoftReference<IoTRtcPlayerStreamChannel>? {
            return p2pChannel
        }

        /**
         * Afterwards the entry no longer keeps the channel from being collected.
         */
        fun clearChannelRef() {
            p2pChannel = null
            heldChannel = null
        }
    }


    @Synchronized
    fun clearAll() {
        IoTLogger.d(TAG, "clearAll ${channelCaches.size}")
        channelCaches.forEach {
            releaseCache(it)
        }
        if (channelCaches.isNotEmpty()) {
            channelCaches.clear()
        }
    }

    fun createChannel(
        signalingProtocol: AbstractSignalingProtocol,
        context: Context,
        deviceUniqueKey: String,
        strategy: String,
        rtcPlayerParam: IoTRtcPlayerParam
    ): IoTRtcPlayerStreamChannel {
        // The lookup, creation and fetch run under one lock, so two concurrent requests for the
        // same device and id cannot both build a channel.
        synchronized(this) {
            var streamChannelId: Int = rtcPlayerParam.streamChannelId
            val channel = checkExist(deviceUniqueKey, streamChannelId)?.let {
                val p2pChannel = "p2p channel cache exists device=$deviceUniqueKey $streamChannelId"
                IoTLogger.i(TAG, p2pChannel)
                it
            } ?: checkExistSuccess(
                deviceUniqueKey,
                rtcPlayerParam.videoCodec,
                rtcPlayerParam.audioCodec
            )?.let {
                // 复用已连接成功且音视频编码一致的通道
                streamChannelId = it.streamChannelId
                // Switching streamChannelId to the reused channel's id makes fetchChannel below
                // look up that channel instead of the requested id.
                it
            } ?: IoTRtcPlayerStreamChannel(
                signalingProtocol,
                context,
                !rtcPlayerParam.disableVideoStream,
                !rtcPlayerParam.disableAudioStream,
                rtcPlayerParam.p2pTalk && !rtcPlayerParam.talkVideoCodec.isNullOrEmpty(),
                rtcPlayerParam.p2pTalk,
                rtcPlayerParam,
                strategy,
                ChannelModeEnum.P2P,
                rtcPlayerParam.hasDataChannel
            ).apply {
                parentCount = 1
                cacheChannel(this, deviceUniqueKey)
                val p2pChannel = "p2p channel created $deviceUniqueKey $streamChannelId handle=${this}"
                IoTLogger.i(TAG, p2pChannel)
            }
            // The count is raised only here, so the returned channel is counted once for this
            // caller whichever branch chose it.
            return fetchChannel(deviceUniqueKey, streamChannelId)!!
        }
    }

    /**
     * 释放
     */
    fun releaseChannel(p2pChannel: IoTRtcPlayerStreamChannel) {
        IoTLogger.i(TAG, "releaseChannel $p2pChannel")
        synchronized(this) {
            // This key must equal the deviceUniqueKey given to createChannel for cacheChannel to
            // find the existing entry.
            val deviceUniqueKey = p2pChannel.getRtcParam().productKey + p2pChannel.getRtcParam().deviceName
            cacheChannel(p2pChannel, deviceUniqueKey)
        }
    }

}
