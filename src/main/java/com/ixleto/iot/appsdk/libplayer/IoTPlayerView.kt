/*
 * Builds the player for one device. init tears down any earlier controller and obtains a new one
 * from IoTPlayerDelegateHandler. It then attaches a ViewDataSource and lets the controller build
 * its render view, whose surface and poster views are added to this FrameLayout through the
 * callback. ViewDataSource answers the controller's questions from the device info and init
 * params: signaling manager, STUN host, channel mode, codecs and RTC strategy. For cloud devices
 * that strategy arrives asynchronously from IoTPlayPreConnectMgr and is parsed again on each read.
 * Playback URLs come from one PlaybackUrlGetter shared by every view.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libplayer.constants.PlayerConfigConstants
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoScaleTypeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.model.IoTPlayerViewInitParam
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategyItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 播放器视图：init 时按设备生成播放数据源并创建播放控制器，控制器的渲染视图加入本布局。
 */
class IoTPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        private const val TAG = "IoTPlayerView"
        private val playbackUrlGetter = PlaybackUrlGetter()

        /**
         * Looks up the thing property by its identifier. A missing entry and a value whose text is
         * empty both give null, so callers never see an empty codec string.
         */
        private fun thingProperty(deviceInfo: IoTDeviceInfo, property: ThingPropertyEnum): String? =
            deviceInfo.thingProperties[property.identifier]?.toString()?.takeIf { it.isNotEmpty() }

        /**
         * These JvmStatic wrappers let Java code and ViewDataSource read codec properties without
         * an instance; the sub-stream codecs are read through thingProperty directly.
         */
        @JvmStatic
        fun getDeviceVideoCodec(deviceInfo: IoTDeviceInfo): String? = thingProperty(deviceInfo, ThingPropertyEnum.VideoCodec)

        @JvmStatic
        fun getDeviceAudioCodec(deviceInfo: IoTDeviceInfo): String? = thingProperty(deviceInfo, ThingPropertyEnum.AudioCodec)

        @JvmStatic
        fun getDeviceTalkAudioCodec(deviceInfo: IoTDeviceInfo): String? = thingProperty(deviceInfo, ThingPropertyEnum.TalkAudioCodec)

        @JvmStatic
        fun getDeviceTalkVideoCodec(deviceInfo: IoTDeviceInfo): String? = thingProperty(deviceInfo, ThingPropertyEnum.TalkVideoCodec)
    }

    /**
     * Null until init has run, and replaced on every later init.
     */
    var playerCtrl: IoTPlayerCtrl? = null
        private set

    /**
     * 重复调用时先销毁上一个控制器。
     */
    fun init(initParam: IoTPlayerViewInitParam) {
        playerCtrl?.destroy()
        // Every child view is removed before the new controller exists, so no surface or poster
        // from the old controller stays in the layout.
        removeAllViews()
        val ctrl = IoTPlayerDelegateHandler.getController(context, object : IoTPlayerCtrlInterface.SurfaceViewInitCallback {
            override fun onSurfaceViewInit(surfaceView: SurfaceView?, posterView: ImageView?) {
                val lp = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // A view that already has a parent is skipped, since ViewGroup.addView throws for
                // a child attached elsewhere. The poster is added after the surface, so this
                // FrameLayout draws it on top.
                surfaceView?.takeIf { it.parent == null }?.let { addView(it, lp) }
                posterView?.takeIf { it.parent == null }?.let { addView(it, lp) }
            }

            override fun onSurfaceViewRemove(surfaceView: SurfaceView) {
                removeView(surfaceView)
            }
        })
        // The data source is attached before initRenderView. playerCtrl is assigned only after
        // both steps, so it never exposes a controller without a source.
        ctrl.setPlayerDataSource(ViewDataSource(initParam))
        ctrl.initRenderView(context)
        playerCtrl = ctrl
    }

    /**
     * 由设备信息与初始化参数得到的播放数据源。直播策略取设备实体 LIVE_PLAY_STRATEGY，
     * 未取到时局域网设备走 P2P、其余走 CMS。
     */
    private class ViewDataSource(private val initParam: IoTPlayerViewInitParam) : IoTPlayerDataSource {
        private val deviceInfo: IoTDeviceInfo = initParam.playDeviceInfo

        @Volatile
        private var liveStrategyJson: String? = null
        /**
         * Counts retries from 0 upwards; the first retry returns 1, and the count is never reset
         * within one data source.
         */
        private var retryIndex = 0

        /**
         * Only non-LAN devices ask for a strategy. This happens once per data source, which means
         * once per init. LAN devices leave liveStrategyJson null and rely on the fallback in
         * rtcLiveStrategy.
         */
        init {
            if (!deviceInfo.isLanDevice) {
                IoTPlayPreConnectMgr.getDeviceEntity(deviceInfo, DeviceEntityEnum.LIVE_PLAY_STRATEGY,
                    object : OnResultListener<String> {
                        override fun onResult(result: String?) {
                            liveStrategyJson = result
                        }

                        // A failure is only logged, so for a cloud device rtcLiveStrategy then
                        // stays null.
                        override fun onError(error: IoTSDKError) {
                            IoTLogger.w(TAG, "${deviceInfo.deviceName} live strategy: $error")
                        }
                    })
            }
        }

        /**
         * The special flag is checked first, so a device that is both special and LAN uses
         * SpecialSignalingDeviceMgr.
         */
        override val signalingProtocol: AbstractSignalingProtocol
            get() = when {
                deviceInfo.isSpecialDevice -> SpecialSignalingDeviceMgr
                deviceInfo.isLanDevice -> LanLinkSignalingDeviceMgr
                else -> SignalingDeviceMgr
            }
        /**
         * Starts from initParam.streamChannelId. Assignments change only this data source, and
         * getVideoCodec and getAudioCodec use it when no streamId is given.
         */
        override var streamChannelId: Int = initParam.streamChannelId
        override val lensCount: Int get() = deviceInfo.lensCount
        override val lensId: Int? get() = deviceInfo.lensId
        /**
         * Here the LAN flag is checked first, the reverse of signalingProtocol: a device that is
         * both LAN and special takes the LAN branch.
         */
        override val stunUrl: String?
            get() = when {
                deviceInfo.isLanDevice -> ""
                deviceInfo.isSpecialDevice -> IoTServiceHostMgr.SPECIAL_SERVICE_STUN
                else -> IoTServiceHostMgr.SERVICE_STUN
            }
        override val isSupportDataChannel: Boolean
            get() = deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL)
        /**
         * Read once at construction; a fresh DataChannelParams is used when the init param gives
         * none.
         */
        override val dataChannelParams: DataChannelParams = initParam.dataChannelParams ?: DataChannelParams()
        override val isSupportJoinLensStream: Boolean
            get() = deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_JOIN_LENS_STREAM)
        override val isSupportSigCompressData: Boolean = false
        override val liveChannel: ChannelModeEnum
            get() = if (deviceInfo.isLanDevice) ChannelModeEnum.P2P else ChannelModeEnum.AUTO
        /**
         * With no livePlayDuration the limit is Int.MAX_VALUE / 1000, which is 2147483.
         */
        override val livePlayLimit: Int get() = initParam.livePlayDuration ?: (Int.MAX_VALUE / 1000)
        override val isSupportPauseVod: Boolean get() = initParam.deviceSupportPauseVod
        override val videoDecodeMode: VideoDecodeModeEnum get() = initParam.videoDecodeMode
        override val scaleType: VideoScaleTypeEnum get() = initParam.scaleType
        override val isExternalRenderer: Boolean get() = initParam.externalRenderer
        override val isLanDevice: Boolean get() = deviceInfo.isLanDevice
        override val isApMode: Boolean get() = deviceInfo.isApMode
        /**
         * Parsed again on every read, so a strategy that arrives after construction takes effect
         * from the next read. If parsing yields null, a LAN device gets a single P2P item and any
         * other device gets null.
         */
        override val rtcLiveStrategy: PlayStrategy?
            get() = JsonUtils.parseJson(liveStrategyJson, PlayStrategy::class.java)
                ?: if (deviceInfo.isLanDevice) {
                    PlayStrategy(mutableListOf(PlayStrategyItem(ChannelModeEnum.P2P.label, 1, 10, 600, 3, 250, 0)), null)
                } else null
        /**
         * Playback uses the same strategy as live, parsed again on each read.
         */
        override val rtcPlaybackStrategy: PlayStrategy? get() = rtcLiveStrategy
        override val productKey: String? get() = deviceInfo.productKey
        override val deviceName: String? get() = deviceInfo.deviceName
        override val isDianYun: Boolean get() = initParam.isDianYun
        override val voiceGain: Float = 0f
        override val volumeVal: Float = 1f
        /**
         * Starts from initParam.enabledPreloadLive. Since the Boolean is copied, assigning it here
         * does not change the init param.
         */
        override var isEnabledPreloadLive: Boolean = initParam.enabledPreloadLive
        override val talkVideoCodec: String? get() = getDeviceTalkVideoCodec(deviceInfo)
        override val talkAudioCodec: String? get() = getDeviceTalkAudioCodec(deviceInfo)
        override val isSupportP2PTalk: Boolean
            get() = deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_P2P_TALK)
        override val playOption: String? = null
        override val playerLogLevel: Int get() = if (PlayerConfigConstants.ENABLE_MEDIA_PLAYER_LOG) 0 else 4
        override val noisyMode: Int = 0
        override val playerBufferStrategy: String? = null
        /**
         * Calls IDMakeUtils.getUUID on every read rather than keeping one id.
         */
        override val reqId: String? get() = IDMakeUtils.getUUID()
        override val headers: Map<String, String>? = null

        /**
         * 云端录像地址由 PlaybackUrlGetter 提供，取不到时回调 null，控制器按空地址报错；回调在主线程。
         */
        override fun getPlayUrl(seekParam: IoTPlayerSeekParam, callback: (String?) -> Unit) {
            // Runs on the IO dispatcher so the URL request stays off the main thread. The
            // coroutine lives in GlobalScope, not in any scope tied to this view.
            GlobalScope.launch(Dispatchers.IO) {
                // The getter receives the device info and the seek parameter under the keys
                // deviceInfo and seekParam.
                val url = playbackUrlGetter.request(mapOf("deviceInfo" to deviceInfo, "seekParam" to seekParam))
                ThreadManager.runOnUiThread { callback(url) }
            }
        }

        /**
         * Increments before returning, so successive calls give 1, 2, 3.
         */
        override fun retry(): Int = ++retryIndex

        /**
         * 局域网设备只能经 RTC 回放，云端设备按 URL 点播。
         */
        override fun getPlayerType(beginTime: Long, liveChannel: ChannelModeEnum): IoTPlayerTypeEnum =
            if (deviceInfo.isLanDevice) IoTPlayerTypeEnum.PLAYER_RTC else IoTPlayerTypeEnum.PLAYER_STANDARD

        /**
         * streamId 为空时取当前码流；子码流读 SubVideoCodec / SubAudioCodec。
         */
        override fun getVideoCodec(streamId: Int?): String? =
            if ((streamId ?: streamChannelId) == IoTStreamTypeEnum.MAIN.type) getDeviceVideoCodec(deviceInfo)
            else thingProperty(deviceInfo, ThingPropertyEnum.SubVideoCodec)

        /**
         * Same rule as getVideoCodec. With streamId null and streamChannelId equal to MAIN.type,
         * AudioCodec is read; with any other id, such as the sub stream's, SubAudioCodec is read.
         */
        override fun getAudioCodec(streamId: Int?): String? =
            if ((streamId ?: streamChannelId) == IoTStreamTypeEnum.MAIN.type) getDeviceAudioCodec(deviceInfo)
            else thingProperty(deviceInfo, ThingPropertyEnum.SubAudioCodec)

        /**
         * The drawable is written back into the caller's init param, so whoever holds that object
         * sees it.
         */
        override fun setPoster(drawable: Drawable?) {
            initParam.poster = drawable
        }

        /**
         * Always true for this view, as is enableRetry.
         */
        override fun enableLoadingAnimation(): Boolean = true

        override fun enableRetry(): Boolean = true
    }
}
