/*
 * Hands out RTC stream channels for CMS playback and decides whether a player gets its own channel
 * or shares one. Sub-channel requests get a fresh, uncached channel. Join-lens requests share one
 * channel per device key, stream channel id and stream channel mode, created and cached on first
 * use. Each hand-out raises parentCount; releaseChannel lowers it and calls releaseRtc only when
 * the last holder lets go.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol

private const val TAG = "IoTCmsRtcPlayerChannelMgr"

/**
 * cms模式下的通道管理者
 */
object IoTCmsRtcPlayerChannelMgr {
    // 通道缓存 按设备、streamChannelId、streamChannelMode区分
    private data class ChannelCache(
        val deviceUniqueKey: String,
        val streamChannelId: Int,
        val streamChannelMode: Int,
        private val cmsChannel: IoTRtcPlayerStreamChannel
    ) {
        fun getCmsChannel(): IoTRtcPlayerStreamChannel {
            return cmsChannel
        }
    }

    /**
     * Holds only shared main-mode channels; sub-channel mode channels are never added, which is
     * how releaseChannel tells the two apart.
     */
    private val channelCaches = ArrayList<ChannelCache>()

    /**
     * Returns the first entry matching all three keys; addCache is only reached when this returns
     * null, so each key triple has at most one entry.
     */
    @Synchronized
    private fun findCache(
        deviceUniqueKey: String,
        streamChannelId: Int,
        streamChannelMode: Int
    ): ChannelCache? {
        channelCaches.forEach {
            if (it.deviceUniqueKey == deviceUniqueKey && it.streamChannelId == streamChannelId && it.streamChannelMode == streamChannelMode) {
                return it
            }
        }
        return null
    }

    @Synchronized
    fun createChannel(
        signalingProtocol: AbstractSignalingProtocol,
        context: Context,
        deviceUniqueKey: String,
        rtcPlayerParam: IoTRtcPlayerParam
    ): IoTRtcPlayerStreamChannel {
        val streamChannelId: Int = rtcPlayerParam.streamChannelId
        val streamChannelMode: Int = rtcPlayerParam.streamChannelMode
        // When the device cannot join lens streams, each caller gets its own channel built from
        // its own param, lensId included.
        val cmsChannel = if (!rtcPlayerParam.isSupportJoinLensStream) {
            // 子通道模式
            IoTRtcPlayerStreamChannel(
                signalingProtocol,
                context,
                !rtcPlayerParam.disableVideoStream,
                !rtcPlayerParam.disableAudioStream,
                rtcPlayerParam,
                ChannelModeEnum.CMS
            ).apply {
                parentCount++
            }
        } else {
            // 主通道模式
            (findCache(deviceUniqueKey, streamChannelId, streamChannelMode)?.let {
                IoTLogger.i(TAG,"cms createChannel cache exists  device=$deviceUniqueKey  streamChannelId=$streamChannelId streamChannelMode=$streamChannelMode handle=${it.getCmsChannel().handle} cnt=${it.getCmsChannel().parentCount}")
                // On a cache hit the existing channel is reused as is, so this caller's codecs,
                // lensId and disable flags have no effect on it.
                it.getCmsChannel()
            } ?: rtcPlayerParam.clone().apply {
                // 共用主通道 lensId置0
                lensId = 0
            }.let {
                // 主通道
                val c = IoTRtcPlayerStreamChannel(
                    signalingProtocol,
                    context,
                    !it.disableVideoStream,
                    !it.disableAudioStream,
                    it,
                    ChannelModeEnum.CMS
                )
                // Cached under the caller's own id and mode, so a second caller with the same
                // device, id 1 and mode 0 gets this same instance.
                addCache(deviceUniqueKey, streamChannelId, streamChannelMode, c)
                IoTLogger.i(TAG,"cms createChannel $deviceUniqueKey  $streamChannelId $streamChannelMode handle=${c.handle} lensCount=${rtcPlayerParam.lensCount}")
                return@let c
            }).apply {
                // Runs for cache hits and new channels alike: one increment per createChannel
                // call, to be matched by one releaseChannel.
                parentCount++
            }
        }
        return cmsChannel
    }

    @Synchronized
    private fun addCache(
        deviceUniqueKey: String,
        streamChannelId: Int,
        streamChannelMode: Int,
        channel: IoTRtcPlayerStreamChannel
    ) {
        IoTLogger.d(
            TAG, "addItem deviceUniqueKey=$deviceUniqueKey " +
                    " streamChannelId=$streamChannelId streamChannelMode=$streamChannelMode handle=${channel.handle}" +
                    " cacheSize=${channelCaches.size}"
        )
        channelCaches.add(
            ChannelCache(
                deviceUniqueKey,
                streamChannelId,
                streamChannelMode,
                channel
            )
        )
    }

    fun releaseChannel(cmsChannel: IoTRtcPlayerStreamChannel) {
        synchronized(this) {
            val param = cmsChannel.getRtcParam()
            // Used only in the log line; the cache lookup below matches on the channel itself.
            val deviceUniqueKey = param.productKey + param.deviceName
            val cache = channelCaches.firstOrNull {
                it.getCmsChannel() == cmsChannel
            }
            IoTLogger.i(TAG, "cms releaseChannel device=$deviceUniqueKey streamChannelId=${param.streamChannelId} " +
                    "streamChannelMode=${param.streamChannelMode} handle=${cmsChannel.handle} cnt=${cmsChannel.parentCount} $cache")
            // No entry means a sub-channel mode channel with no sharers, so it is released at once
            // without touching parentCount.
            cache ?: run {
                cmsChannel.releaseRtc()
                return
            }
            // Example: two players share one channel; the first release takes the count from 2 to
            // 1 and returns, the second takes it to 0 and reaches releaseRtc.
            cmsChannel.parentCount--
            if (cmsChannel.parentCount > 0) {
                return
            }
            cmsChannel.releaseRtc()
            // Removed after releaseRtc, so a later createChannel for the same key builds a new
            // channel instead of receiving the released one.
            channelCaches.remove(cache)
        }
    }
}
