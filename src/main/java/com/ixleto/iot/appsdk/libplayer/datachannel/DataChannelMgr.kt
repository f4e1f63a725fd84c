/*
 * Keeps a process-wide list of reusable RTC stream channels, keyed by device key and connection
 * mode, and hands them out with a parent count of current holders. getChannel builds a CMS or P2P
 * channel when no alive entry exists, caches it, and returns it through fetchChannel, which raises
 * the count; releaseChannel gives it back through addCache, which lowers it. An entry is alive
 * only while its channel is reachable, not FAILED and has a non-zero handle. Dead entries with no
 * parents are removed and their channels released. getChannel and releaseChannel take the object
 * lock before touching the list.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.rtc.IoTP2PRtcPlayerChannelMgr
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerParam
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerStreamChannel
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategyItem
import java.lang.ref.SoftReference

/**
 * description：数据通道管理类
 */
object DataChannelMgr {
    /**
     * 数据通道缓存，按设备唯一key + 连接模式区分
     */
    private val cacheList: MutableList<DataChannelCache> = mutableListOf()

    /**
     * Returns a new list rather than a view, so callers can remove from cacheList while iterating
     * the result.
     */
    private fun findCaches(
        deviceUniqueKey: String,
        channelMode: ChannelModeEnum
    ): MutableList<DataChannelCache> {
        return cacheList.filter {
            it.deviceUniqueKey == deviceUniqueKey && it.channelMode == channelMode
        }.toMutableList()
    }

    /**
     * Returns null when no entry exists for the key and mode, otherwise the alive subset, which
     * may be empty.
     */
    private fun getAliveChannels(
        deviceUniqueKey: String,
        channelMode: ChannelModeEnum
    ): MutableList<DataChannelCache>? {
        val findCaches = findCaches(deviceUniqueKey, channelMode)
        if (findCaches.isEmpty()) {
            return null
        }
        return findCaches.filter {
            // A cleared SoftReference gives null here, so the entry counts as not alive; since
            // null never equals 0, it is also left in cacheList rather than removed.
            val dataChannel = it.dataChannel?.get()
            val channelValid = dataChannel?.run {
                connectStatus != IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED
                        && handle != 0L
            } ?: false

            // Dead channels that a parent still holds are kept; only those with a count of 0 are
            // removed and released here.
            if (!channelValid && dataChannel?.dataChannelParentCount == 0) {
                removeCache(deviceUniqueKey, channelMode, dataChannel)
            }
            channelValid
        }.toMutableList()
    }


    /**
     * 释放缓存
     */
    private fun releaseCache(item: DataChannelCache) {
        // channelMode is read from the channel itself, so a cleared reference logs null and skips
        // teardown, leaving only the reference clearing.
        val deviceUniqueKey = item.deviceUniqueKey
        val dataChannel = item.dataChannel?.get()
        val channelMode = dataChannel?.channelMode
        IoTLogger.d("DataChannelMgr", "releaseCache. deviceUniqueKey=$deviceUniqueKey $channelMode")
        dataChannel?.let {
            it.dataChannelParentCount = 0
            when (channelMode) {
                // P2P channels go back through IoTP2PRtcPlayerChannelMgr; every other mode calls
                // release() on the channel directly.
                ChannelModeEnum.P2P -> {
                    IoTP2PRtcPlayerChannelMgr.releaseChannel(it)
                }
                else -> {
                    it.release()
                }
            }
        }
        item.clearDataChannel()
    }

    /**
     * 添加数据通道缓存
     */
    private fun addCache(channel: IoTRtcPlayerStreamChannel, device: String) {
        // Every call lowers the count by one, including the call getChannel makes for a new
        // channel: 1 becomes 0 here, and fetchChannel then raises it back to 1.
        channel.dataChannelParentCount--
        IoTLogger.i(
            "DataChannelMgr",
            "addItem dataChannelParentCount=${channel.dataChannelParentCount} ${channel.channelMode}"
        )

        //子层接管之后没有父层使用，并且数据通道无效，直接丢弃
        if (channel.dataChannelParentCount == 0
            && channel.connectStatus == IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED) {
            // Removes and releases any entry holding this channel, then returns without caching
            // it.
            removeCache(device, channel.channelMode, channel)
            return
        }

        //检查该通道是否被缓存，是就返回不再重复缓存
        val addItem = findCaches(device, channel.channelMode).find { it.dataChannel?.get() === channel }
        addItem?.let {
            return
        }

        //添加新的缓存
        IoTLogger.d("DataChannelMgr", "addItem deviceUniqueKey=$device  cacheSize=${cacheList.size}")
        // New entries go to the end, so fetchChannel, which takes the first alive entry, prefers
        // older channels.
        cacheList.add(
            DataChannelCache(
                deviceUniqueKey = device,
                channelMode = channel.channelMode,
                dataChannel = SoftReference(channel)
            )
        )
    }

    /**
     * 在缓存中移除指定的数据通道
     */
    private fun removeCache(
        device: String,
        channelMode: ChannelModeEnum,
        channel: IoTRtcPlayerStreamChannel?
    ) {
        IoTLogger.d("DataChannelMgr", "removeItem deviceUniqueKey=$device channelMode=$channelMode $channel")
        // With a null channel, every entry for the key and mode is removed; otherwise only entries
        // whose channel equals the given one. The loop runs over a copy, so removing from
        // cacheList inside it is allowed.
        findCaches(device, channelMode).forEach { cache ->
            if (channel != null) {
                if (channel != cache.dataChannel?.get()) {
                    return@forEach
                }
            }
            cacheList.remove(cache)
            releaseCache(cache)
        }
    }

    /**
     * True only when at least one entry is alive; as a side effect, the lookup removes dead
     * entries that have no parents.
     */
    fun hasCache(deviceUniqueKey: String, channelMode: ChannelModeEnum): Boolean {
        val aliveChannels = getAliveChannels(deviceUniqueKey, channelMode)
        return !aliveChannels.isNullOrEmpty()
    }

    /**
     * 取缓存并记录拥有DataChannel对象的父层，一个DataChannel同时可以有多个父层循环使用
     * 使用完成需要调用[releaseChannel]释放
     *
     * @param deviceUniqueKey 设备唯一标识，由产品Key+设备名和组成
     * @param channelMode 连接模式
     */
    fun fetchChannel(
        deviceUniqueKey: String,
        channelMode: ChannelModeEnum
    ): IoTRtcPlayerStreamChannel? {
        IoTLogger.d("DataChannelMgr", "fetch dataChannel. deviceUniqueKey=$deviceUniqueKey channelMode=$channelMode")
        val channels = getAliveChannels(deviceUniqueKey, channelMode)
        if (channels.isNullOrEmpty()) {
            return null
        }
        // Takes the first alive entry, so one channel can be handed to several parents at once.
        val dataChannel = channels.first().dataChannel?.get()
        dataChannel?.let {
            // Each fetch needs a matching releaseChannel to bring the count back down.
            it.dataChannelParentCount++
            IoTLogger.d(
                "DataChannelMgr",
                "fetch dataChannel. dataChannelParentCount=${dataChannel.dataChannelParentCount} $it"
            )
        }
        return dataChannel
    }

    /**
     * 获取数据通道，没有可用缓存时按连接模式新建
     *
     * @param deviceInfo 设备信息
     * @param dataChannelParams 数据通道参数
     * @param channelMode 连接模式
     * @param p2pForce P2P模式时是否强制新建数据通道
     */
    @Synchronized
    fun getChannel(
        context: Context,
        deviceInfo: IoTDeviceInfo,
        dataChannelParams: DataChannelParams?,
        channelMode: ChannelModeEnum,
        p2pForce: Boolean = false
    ): IoTRtcPlayerStreamChannel? {
        // Plain concatenation: productKey "pk1" and deviceName "cam" give "pk1cam". releaseChannel
        // rebuilds the same key from rtcParam.
        val deviceUniqueKey = deviceInfo.productKey + deviceInfo.deviceName

        //如果已经有该缓存，直接返回
        if (hasCache(deviceUniqueKey, channelMode)) {
            IoTLogger.i("DataChannelMgr", "datahannel cache exists: device=$deviceUniqueKey")
        } else {

            // The data channel flag follows the device's SDK ability, and lensId falls back to 0
            // when absent.
            val rtcParam = IoTRtcPlayerParam().also {
                it.streamChannelMode = 1
                it.hasDataChannel = deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL)
                it.productKey = deviceInfo.productKey
                it.deviceName = deviceInfo.deviceName
                it.isLanDevice = deviceInfo.isLanDevice
                it.lensId = deviceInfo.lensId ?: 0
                it.dataChannelParams = dataChannelParams
                it.token = IoTUserInfoCenter.token
                // Special devices use the special STUN host; all others, LAN ones included, use
                // the standard host.
                it.stunUrl = if (deviceInfo.isSpecialDevice) {
                    IoTServiceHostMgr.SPECIAL_SERVICE_STUN
                } else {
                    IoTServiceHostMgr.SERVICE_STUN
                }
            }
            // Checked in order, so a device that is both special and LAN uses the special
            // signaling protocol.
            val signalingProtocol: AbstractSignalingProtocol = when {
                deviceInfo.isSpecialDevice -> SpecialSignalingDeviceMgr
                deviceInfo.isLanDevice -> LanLinkSignalingDeviceMgr
                else -> SignalingDeviceMgr
            }
            val dataChannel = when {
                //CMS模式直接创建，只需要数据通道参数，其他音视频参数都填空就行
                channelMode == ChannelModeEnum.CMS && !deviceInfo.isLanDevice -> {
                    // Only non-LAN devices reach this branch; a LAN device asking for CMS falls
                    // through to null.
                    rtcParam.lensCount = 0
                    rtcParam.disableVideoStream = true
                    rtcParam.disableAudioStream = true
                    // The timestamp makes each name unique: deviceName "cam" at 12345 ms gives
                    // "cam_data_12345_android_cms".
                    rtcParam.streamName = "${rtcParam.deviceName}_data_${System.currentTimeMillis()}_android_cms"
                    IoTRtcPlayerStreamChannel(
                        signalingProtocol,
                        context,
                        0,
                        0,
                        0,
                        0,
                        "",
                        0,
                        0,
                        0,
                        0,
                        rtcParam,
                        ChannelModeEnum.CMS,
                        rtcParam.hasDataChannel,
                    )
                }
                //P2P模式，不支持P2P就返回空
                channelMode == ChannelModeEnum.P2P && deviceInfo.isSupportP2P -> {
                    val lanDevice = deviceInfo.isLanDevice
                    // LAN devices and forced calls accept any existing P2P channel for the key;
                    // other devices reuse only one that IoTP2PRtcPlayerChannelMgr reports as
                    // successful, taking its stream channel id.
                    val existDataChannel = if (lanDevice || p2pForce) {
                        IoTP2PRtcPlayerChannelMgr.checkExist(deviceUniqueKey, null)
                    } else {
                        IoTP2PRtcPlayerChannelMgr.checkExistSuccess(deviceUniqueKey)?.streamChannelId
                    }
                    if (existDataChannel != null) {
                        rtcParam.streamChannelId = existDataChannel
                    }
                    // A non-LAN device without a reusable channel gets null; a LAN device always
                    // gets a channel, with the existing id set when one was found.
                    if (lanDevice || existDataChannel != null) {
                        val playStrategy = PlayStrategyItem("P2P", 1, 5, 600, 3, 250, 0)
                        val playStrategyStr = JsonUtils.toJsonString(PlayStrategy(mutableListOf(playStrategy), null))
                        IoTP2PRtcPlayerChannelMgr.createChannel(
                            signalingProtocol,
                            context,
                            deviceUniqueKey,
                            playStrategyStr,
                            rtcParam
                        ).also {
                            // RTC is started only when no existing stream channel id was found; a
                            // reused id skips startRtc.
                            if (existDataChannel == null) {
                                it.startRtc()
                            }
                        }
                    } else {
                        null
                    }
                }
                //其他模式直接返回空
                else -> null
            }
            // On failure nothing is cached, and the final fetchChannel returns null because no
            // alive entry exists.
            if (dataChannel == null) {
                IoTLogger.w("DataChannelMgr", "dataChannel created failed $deviceUniqueKey $channelMode")
            } else {
                //因为是新建的会话模块并没有插足，所以父层先给个1
                dataChannel.dataChannelParentCount = 1

                //添加缓存
                addCache(dataChannel, deviceUniqueKey)
                IoTLogger.i("DataChannelMgr", "dataChannel created $deviceUniqueKey handle=${dataChannel.handle}")
            }
        }
        //取出来使用
        return fetchChannel(deviceUniqueKey, channelMode)
    }

    /**
     * 返还一个数据通道对象，参见[getChannel]
     */
    fun releaseChannel(dataChannel: IoTRtcPlayerStreamChannel) {
        // Takes the same lock as getChannel, and rebuilds the key from rtcParam so that it matches
        // the key getChannel used.
        synchronized(this@DataChannelMgr) {
            //不缓存失效的数据通道
            //添加缓存
            addCache(dataChannel, dataChannel.rtcParam.productKey + dataChannel.rtcParam.deviceName)
        }
    }

    /**
     * Entries hold a SoftReference plus a strong reference until released; an entry whose
     * reference is cleared counts as not alive.
     */
    data class DataChannelCache(
        val deviceUniqueKey: String,
        val channelMode: ChannelModeEnum,
        var dataChannel: SoftReference<IoTRtcPlayerStreamChannel>?
    ) {
        // Keeps the channel reachable until the entry is released.
        private var heldChannel: IoTRtcPlayerStreamChannel? = dataChannel?.get()

        /**
         * Called only from releaseCache, after removeCache has taken the entry out of cacheList;
         * clearing heldChannel lets the channel be collected.
         */
        fun clearDataChannel() {
            dataChannel = null
            heldChannel = null
        }
    }
}
