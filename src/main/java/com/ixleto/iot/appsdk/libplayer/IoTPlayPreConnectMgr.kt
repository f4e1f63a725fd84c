/*
 * Warms up device playback ahead of time in three ways: it asks devices to pre-connect, it opens
 * and releases a P2P RTC channel, or it preloads muted live players for each lens. The public
 * entry points start their work on GlobalScope. The P2P path loads thing properties, checks that
 * the device qualifies, and suspends while it fetches the live play strategy through
 * getDeviceEntity. doPreConnectP2P then builds the RTC parameters. Channels and cached players are
 * tracked outside this object under the key productKey followed by deviceName.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.model.IoTPlayerViewInitParam
import com.ixleto.iot.appsdk.libplayer.rtc.IoTP2PRtcPlayerChannelMgr
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerParam
import com.ixleto.iot.appsdk.libsignaling.signaling.BaseSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.CacheDataPreload
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceEntityMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.DevicePreConnectMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.SpecialDeviceEntityMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 预连接管理
 */
object IoTPlayPreConnectMgr {

    /**
     * Hands off to the UI thread because preloadLive constructs IoTPlayerView objects from the
     * given context.
     */
    private fun doPrePlayLive(context: Context, deviceInfo: DeviceInfo) {
        IoTLogger.i(
            "IoTPlayerPreConnectMgr",
            "doPrePlayLive  ${deviceInfo.deviceName} lensCount=${deviceInfo.lensCount}"
        )
        ThreadManager.runOnUiThread {
            preloadLive(deviceInfo, context)
        }
    }

    /**
     * Runs inside the strategy callback. It returns without connecting if the strategy is null, if
     * the P2P pre-connect flag is required but absent, or if no strategy entry has the P2P type.
     */
    private fun doPreConnectP2P(
        context: Context,
        deviceInfo: DeviceInfo,
        strategy: PlayStrategy?,
        preConnectStreamChannelId: Int,
        forceEnablePreConnectFlag: Boolean,
        dataChannelParams: DataChannelParams?
    ) {
        IoTLogger.d(
            "IoTPlayerPreConnectMgr",
            "doPreConnectP2P  ${deviceInfo.deviceName} $preConnectStreamChannelId $strategy"
        )
        strategy ?: return
        // The caller's ignorePreConnectFlag arrives here. When it is false, strategy.preConnect
        // must contain the P2P label, compared ignoring case. A null preConnect list also yields
        // null here and returns.
        if (!forceEnablePreConnectFlag) {
            ///需要打开预连接标志
            if (strategy.preConnect?.firstOrNull {
                    it.equals(
                        ChannelModeEnum.P2P.label,
                        true
                    )
                } == null) {
                return
            }
        }
        // Takes the first P2P entry, matched ignoring case. The play config below copies the
        // strategy with only that entry, so the JSON handed to the channel lists P2P alone.
        val config = strategy.strategies?.firstOrNull { it.type.equals(ChannelModeEnum.P2P.label, true) } ?: return
        IoTLogger.d(
            "IoTPlayerPreConnectMgr",
            "doPreConnectP2P start  $preConnectStreamChannelId ${deviceInfo.deviceName}",
        )
        ///必须P2P模型
        val playConfig = strategy.copy(
            strategies = mutableListOf(config.copy())
        )
        val viewDeviceInfo = IoTDeviceInfo.copyFrom(deviceInfo)
        // Codec fields are read through an IoTDeviceInfo copy because the IoTPlayerView codec
        // helpers take that type. The token comes from the current user session.
        val param = IoTRtcPlayerParam().apply {
            streamChannelMode = 0
            this.dataChannelParams = dataChannelParams
            p2pTalk =
                deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_P2P_TALK)
            hasDataChannel =
                deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL)
            productKey = deviceInfo.productKey
            this.deviceName = deviceInfo.deviceName
            videoCodec = IoTPlayerView.getDeviceVideoCodec(viewDeviceInfo)
            audioCodec = IoTPlayerView.getDeviceAudioCodec(viewDeviceInfo)
            talkAudioCodec = IoTPlayerView.getDeviceTalkAudioCodec(viewDeviceInfo)
            talkVideoCodec = IoTPlayerView.getDeviceTalkVideoCodec(viewDeviceInfo)
            lensCount = deviceInfo.lensCount
            streamChannelId = preConnectStreamChannelId
            token = IoTUserInfoCenter.token
            // Special devices use the special STUN host, and all others use the regular one. The
            // same isSpecialDevice split chooses the signaling manager below.
            stunUrl = if (deviceInfo.isSpecialDevice)
                IoTServiceHostMgr.SPECIAL_SERVICE_STUN
            else
                IoTServiceHostMgr.SERVICE_STUN
        }

        ///预连接
        runCatching {
            val signalingDeviceMgr: BaseSignalingDeviceMgr =
                if (deviceInfo.isSpecialDevice) SpecialSignalingDeviceMgr else SignalingDeviceMgr
            // The key is the plain concatenation of the two fields. For example, "pkA" and "cam1"
            // give "pkA cam1" without the space, i.e. "pkAcam1". prePlayLive uses this same form
            // as its player cache key.
            val channelKey = (deviceInfo.productKey + deviceInfo.deviceName)
            var preRtcChannel: Any? = IoTP2PRtcPlayerChannelMgr.checkExist(
                deviceUniqueKey = channelKey,
                streamChannelId = preConnectStreamChannelId
            )
            // A channel is created only when none exists for this key and stream channel id. A new
            // channel is started and then passed to releaseChannel. An existing channel is left as
            // it is.
            if (preRtcChannel == null) {
                preRtcChannel = IoTP2PRtcPlayerChannelMgr.createChannel(
                    signalingDeviceMgr,
                    context,
                    channelKey,
                    JsonUtils.toJsonString(playConfig),
                    param
                )
                preRtcChannel.startRtc()
                IoTP2PRtcPlayerChannelMgr.releaseChannel(preRtcChannel)
            }

        }.onFailure {

            // Any exception from signaling or channel setup is logged here and not rethrown, so
            // callers are never interrupted by a failed pre-connect.
            IoTLogger.e(
                "IoTPlayerPreConnectMgr",
                "doPreConnectP2P   ${deviceInfo.deviceName} $preConnectStreamChannelId failed",
                it
            )
        }
    }

    /**
     * Creates one hardware-decoded player view per lens. A lensCount of zero creates nothing. With
     * lensCount 3, the views get lensId 0, 1 and 2. A single-lens device keeps whatever lensId was
     * copied from deviceInfo.
     */
    internal fun preloadLive(
        deviceInfo: DeviceInfo,
        context: Context
    ) {
        repeat(deviceInfo.lensCount) { index ->
            val viewDeviceInfo = IoTDeviceInfo.copyFrom(deviceInfo)
            ///设置镜头ID
            if (deviceInfo.lensCount > 1) {
                viewDeviceInfo.lensId = index
            }
            val view = IoTPlayerView(context)
            val initParam = IoTPlayerViewInitParam(
                VideoDecodeModeEnum.HARDWARE,
                playDeviceInfo = viewDeviceInfo
            )
            // The preload flag is set before init so the view is initialised in preload mode.
            initParam.enabledPreloadLive = true
            view.init(initParam)
            ///预加载视频
            view.playerCtrl?.let {
                val param = IoTPlayerParam()
                param.muted = true
                it.preloadLiveStart(param)
            }
        }
    }

    /**
     * 通知IOT设备准备播放
     */
    @JvmStatic
    fun notifyDevicePreConnect(
        deviceInfo: DeviceInfo
    ) {
        // Uses the main stream type as the stream channel id.
        notifyDevicePreConnect(deviceInfo, IoTStreamTypeEnum.MAIN.type)
    }


    /**
     * 通知IOT设备准备播放
     */
    @JvmStatic
    fun notifyDevicePreConnect(
        deviceInfo: DeviceInfo,
        preConnectStreamChannelId: Int
    ) {
        // Three gates must all pass before any work is launched: the device is online, the node
        // type is "DEVICE", and deviceWorkMode equals "2". Any mismatch returns at once.
        if (deviceInfo.status != DeviceStatus.ONLINE.status) {
            return
        }
        if (deviceInfo.nodeType != "DEVICE") {
            return
        }

        if (deviceInfo.deviceWorkMode != "2") {
            return;
        }

        // Thing properties are loaded before the lens loop runs.
        GlobalScope.launch {
            checkThingProperties(deviceInfo)
            val lensCount = deviceInfo.lensCount
            // When the device can join lens streams, only lensId 0 is pre-connected. Otherwise
            // each lens is pre-connected; for example, lensCount 2 gives lensIds 0 and 1.
            val forCount =
                if (deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_JOIN_LENS_STREAM)) 1 else lensCount
            repeat(forCount) { lensId ->
                DevicePreConnectMgr.preConnect(deviceInfo, lensId, preConnectStreamChannelId)
            }

        }

    }

    /**
     * 预创建连接
     */
    @JvmStatic
    fun preConnect(
        context: Context,
        deviceInfo: DeviceInfo
    ) {
        // Same as preConnectP2P with the main stream channel.
        preConnectP2P(context, deviceInfo)
    }

    /**
     * P2P预创建连接
     */
    @JvmStatic
    fun preConnectP2P(
        context: Context,
        deviceInfo: DeviceInfo,
        preConnectStreamChannelId: Int = IoTStreamTypeEnum.MAIN.type
    ) {
        // Passes ignorePreConnectFlag as false. The strategy must therefore list P2P under
        // preConnect, or nothing is connected.
        GlobalScope.launch {
            preConnectP2P(
                context = context,
                deviceInfo = deviceInfo,
                streamChannelId = preConnectStreamChannelId,
                ignorePreConnectFlag = false,
                dataChannelParams = null
            )
        }

    }

    /**
     * P2P预创建连接
     */
    @JvmStatic
    fun preConnectP2P(
        context: Context,
        deviceInfo: DeviceInfo,
        preConnectStreamChannelId: Int = IoTStreamTypeEnum.MAIN.type,
        dataChannelParams: DataChannelParams
    ) {
        // Like the overload above, but the data channel parameters are copied into the RTC
        // parameters.
        GlobalScope.launch {
            preConnectP2P(
                context,
                deviceInfo,
                preConnectStreamChannelId,
                false,
                dataChannelParams
            )
        }
    }

    /**
     * 预播放直播
     */
    @JvmStatic
    fun prePlayLive(
        context: Context,
        deviceInfo: DeviceInfo
    ) {
        // An online device node fetches its live play strategy and then preloads players. Anything
        // else drops its cached player, using the same productKey plus deviceName key.
        GlobalScope.launch {
            if (deviceInfo.status == DeviceStatus.ONLINE.status
                && deviceInfo.nodeType == "DEVICE"
            ) {
                IoTLogger.d("IoTPlayerPreConnectMgr", "prePlayLive  ${deviceInfo.deviceName}")
                getDeviceEntity(
                    deviceInfo,
                    DeviceEntityEnum.LIVE_PLAY_STRATEGY,
                    object : OnResultListener<String> {
                        override fun onResult(result: String?) {
                            val strategy = JsonUtils.parseJson(result, PlayStrategy::class.java)
                            doPrePlayLive(context, deviceInfo)
                        }

                        override fun onError(error: IoTSDKError) {

                        }
                    })
            } else {
                IoTPlayerCache.removePlayer("${deviceInfo.productKey}${deviceInfo.deviceName}")
            }
        }
    }

    /**
     * 检查是否物模型
     */
    private suspend fun checkThingProperties(deviceInfo: DeviceInfo) {
        // Loads properties only when none are present and the device is not on the LAN. A failure
        // is logged and swallowed, so the pre-connect checks still run afterwards.
        if (deviceInfo.thingProperties.isEmpty() && !deviceInfo.isLanDevice) {
            runCatching {
                CacheDataPreload.preloadThingProperties(deviceInfo)
            }.onFailure {
                IoTLogger.e("IoTPlayerPreConnectMgr", "checkThingProperties error", it)
            }
        }
    }

    /**
     * Uses the special entity manager for special devices and the regular one otherwise. Both are
     * keyed by iotId.
     */
    internal fun getDeviceEntity(
        deviceInfo: DeviceInfo,
        entityEnum: DeviceEntityEnum,
        listener: OnResultListener<String>
    ) {
        val iotId = deviceInfo.iotId
        if (deviceInfo.isSpecialDevice) {
            SpecialDeviceEntityMgr.getDeviceEntity(iotId, entityEnum, listener)
        } else {
            DeviceEntityMgr.getDeviceEntity(iotId, entityEnum, listener)
        }
    }

    /**
     * P2P预连接
     */
    internal suspend fun preConnectP2P(
        context: Context,
        deviceInfo: DeviceInfo,
        streamChannelId: Int = IoTStreamTypeEnum.MAIN.type,
        ignorePreConnectFlag: Boolean,
        dataChannelParams: DataChannelParams?
    ) {

        // Properties are loaded before the eligibility checks that follow.
        checkThingProperties(deviceInfo)

        // Connection stops unless the device supports P2P, is a "DEVICE" node, is not a LAN device
        // and is online.
        if (!deviceInfo.isSupportP2P || deviceInfo.nodeType != "DEVICE") {
            return
        }
        if (deviceInfo.isLanDevice) {
            return
        }
        if (deviceInfo.status != DeviceStatus.ONLINE.status) {
            return
        }
        IoTLogger.d(
            "IoTPlayerPreConnectMgr",
            "preConnect  ${deviceInfo.deviceName} $streamChannelId"
        )
        // Suspends until one of the callbacks resumes. onResult runs doPreConnectP2P synchronously
        // first, so resumption happens after the channel attempt. onError resumes without
        // connecting. If neither callback is called, the coroutine stays suspended.
        suspendCoroutine<Unit> {
            getDeviceEntity(
                deviceInfo,
                DeviceEntityEnum.LIVE_PLAY_STRATEGY,
                object : OnResultListener<String> {
                    override fun onResult(result: String?) {
                        val strategy = JsonUtils.parseJson(result, PlayStrategy::class.java)
                        doPreConnectP2P(
                            context,
                            deviceInfo,
                            strategy,
                            streamChannelId,
                            ignorePreConnectFlag,
                            dataChannelParams
                        )
                        it.resume(Unit)
                    }

                    override fun onError(error: IoTSDKError) {
                        it.resume(Unit)
                    }
                })
        }
    }
}
