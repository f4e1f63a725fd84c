/*
 * Plays a device's live stream or its SD-card or cloud playback over RTC, on top of
 * IoTMediaPlayer. It builds one IoTRtcPlayerChannel that renders media carried by a P2P stream
 * channel, a CMS stream channel, or both. startRtc and seekRtc call initChannel, which fills a
 * shared IoTRtcPlayerParam and lets selectStrategy pick the channel mode from the data source's
 * play strategy and create or reuse the stream channels; the render channel is then built around
 * their handles. The stream channels report back through onStateChanged, which maps native states
 * to player states and trace events, records each channel's connect status and arms or cancels the
 * handler's live-limit and P2P-timeout messages. Teardown in stop, pauseRtc, startRtc and seekRtc
 * nulls rtcChannel before releasing it, then returns both stream channels to their managers.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import android.view.SurfaceHolder
import com.ixleto.MediaPlayer.POLARISMediaPlayer
import com.ixleto.MediaPlayer.POLARISOption
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SDKUtil
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.hook.IScreenshotListener
import com.ixleto.iot.appsdk.libplayer.hook.OnCustomDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnDianYunDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnPOLARISReorderListenerWrapper
import com.ixleto.iot.appsdk.libplayer.hook.OnRTCMp4RecorderListener
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener
import com.ixleto.iot.appsdk.libplayer.hook.OnVideoSizeChangeListener
import com.ixleto.iot.appsdk.libplayer.hook.OnYUVDataListener
import com.ixleto.iot.appsdk.libplayer.hook.ScreenshotListenerWrapper
import com.ixleto.iot.appsdk.libplayer.rtc.IoTCmsRtcPlayerChannelMgr
import com.ixleto.iot.appsdk.libplayer.rtc.IoTP2PRtcPlayerChannelMgr
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerChannel
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerInterface
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerParam
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerStreamChannel
import com.ixleto.iot.appsdk.libsignaling.enums.ThingInvokeServiceType
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcChanModule

/**
 * Summary: rtc播放器实现
 */
class IoTRtcPlayer(
    context: Context,
    surfaceHolder: SurfaceHolder,
    isVideoHardwareDecode: Boolean,
    onFrameAvailableListener: SurfaceTexture.OnFrameAvailableListener,
    dataSource: IoTPlayerDataSource,
    playerListener: IIoTPlayerListener
) : IoTMediaPlayer(
    context,
    surfaceHolder,
    isVideoHardwareDecode,
    onFrameAvailableListener,
    dataSource,
    playerListener
), IoTRtcPlayerInterface, OnRtcPlayerStateListener {
    
    /**
     * Both ids are what-values for mHandler; stop and pauseRtc drop them together by clearing the
     * whole message queue.
     */
    companion object {
        private val TAG: String = IoTRtcPlayer::class.java.simpleName

        // 直播时长达到上限
        private const val MSG_LIVE_PLAY_LIMIT = 2
        // P2P播放超时
        private const val MSG_P2P_PLAY_TIMEOUT = 3
    }
    
    /**
     * Written by onRecordProgress and read by onRecordFilePath, so the latest progress reaches the
     * file-path report whichever thread each callback runs on; recordStart resets it to 0.
     */
    @Volatile
    private var recordedTime = 0 // 保存文件时长
    
    /**
     * Set and registered in init, and unregistered and nulled in stop. The callback overrides
     * nothing, so it only holds the registration.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    
    /**
     * Surface given through setSurf. When set, onStateChanged binds it on PREPARED in place of
     * surfaceHolder; setSurfHolder clears it.
     */
    private var surface: Surface? = null
    /**
     * Stream channels obtained from the P2P and CMS managers in selectStrategy. The release
     * functions hand them back and null the fields. Their handles go into the render channel, and
     * their connect status decides reuse and fallback.
     */
    private var p2pChannel: IoTRtcPlayerStreamChannel? = null
    private var cmsChannel: IoTRtcPlayerStreamChannel? = null
    /**
     * These four listeners are kept here so initChannel can attach them to each newly built render
     * channel; a setter called later changes only the field, not a channel that already exists.
     */
    private var dianYunDataListener: OnDianYunDataListener? = null
    private var encodedDataListener: OnEncodedDataListener? = null
    private var customDataListener: OnCustomDataListener? = null
    private var yuvDataListener: OnYUVDataListener? = null
    /**
     * Render channel, null whenever no playback is set up. screenshot reads it from a GlobalScope
     * coroutine, hence volatile. Teardown nulls the field before releaseRtc, so other calls see no
     * channel while it is released.
     */
    @Volatile
    private var rtcChannel: IoTRtcPlayerChannel? = null
    /**
     * Built once, on the first initChannel, and kept afterwards; later calls rewrite only the
     * mode, stream id and codecs. setRtcParam gives the P2P channel a clone and the CMS channel
     * this instance.
     */
    private var rtcParam: IoTRtcPlayerParam? = null
    /**
     * Set on the first error carrying code 1000004. From then on, P2P SDP traces are dropped and
     * the P2P limit trace is not sent again; nothing in this class sets it back to false.
     */
    private var p2pLimitReported = false
    override fun getPlayerType(): IoTPlayerTypeEnum = IoTPlayerTypeEnum.PLAYER_RTC
    /**
     * Starts as CMS. selectStrategy sets it, onStateChanged switches it to P2P once P2P play is
     * traced, and the error path uses it to decide whether a P2P failure is reported.
     */
    private var strategyMode = ChannelModeEnum.CMS

    /**
     * Bound to the looper of the constructing thread, or to the main looper if that thread has
     * none, so the delayed messages below are handled there.
     */
    private val mHandler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LIVE_PLAY_LIMIT -> {
                    // Fires only after onStateChanged queued it on a CMS play-mode trace, and
                    // reports COMPLETED with code 1000012.
                    notifyStateChanged(IoTPlayerStateEnum.COMPLETED, 1000012)
                }
                MSG_P2P_PLAY_TIMEOUT -> {
                    IoTLogger.d(TAG, "$streamTag p2p play failed timeout")
                    // The P2P channel is marked failed before ERROR goes out with 1000003, a code
                    // that onStateChanged also counts as a P2P error.
                    p2pChannel?.setConnectStatus(IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED)
                    notifyStateChanged(IoTPlayerStateEnum.ERROR, 1000003)
                }
            }
        }
    }

    /**
     * True after a seek that played from the SD card. The next seekRtc keeps the existing render
     * channel only if this is true and the channel reports RTC success. pauseRtc, a live start and
     * every newly built render channel reset it.
     */
    private var mIsSeekSdLastTime = false

    init {
        IoTLogger.i(TAG, "rtc player sdk version:" + POLARISRtcChanModule.getVersion() + ",app sdk version: "
                + SDKUtil.getSdkVersionName())
        mIsSeekSdLastTime = false
    }

    // 获取播放状态
    override fun getPlayStatus(): IoTPlayerStateEnum {
        return playState
    }
    
    // 初始化播放器
    override fun init(playUrl: String, seekParam: IoTPlayerSeekParam?, param: IoTPlayerParam) {
        // Only stores the seek and player params for later startRtc and initChannel calls; no
        // channel is created here.
        mSeekParam = seekParam
        this.playerParam = param
        this.setUp ()
        // Registration happens only while connectivityManager is null, so repeated init calls
        // before stop register a single callback.
        if (connectivityManager == null) {
            // getSystemService can yield null here; the safe call below then skips registration.
            connectivityManager = context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (networkCallback == null) {
                // 网络状态监听
                networkCallback = object : ConnectivityManager.NetworkCallback() {}
            }
            connectivityManager?.let {
                it.registerNetworkCallback(
                    NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build(), networkCallback!!
                )
            }
        }
    }
    
    override fun setUp() {
        // rtc 创建channel后再绑定渲染
    }
    
    override fun preparePlayerAsync() {
        // rtc没有实现
    }

    // 启动播放
    override fun start() {
        // 支持暂停点播且处于暂停状态时，调用恢复接口
        if (!mPlayerDataSource.isSupportPauseVod || mSeekParam == null
            || !isPaused() || rtcChannel == null) {
            // Every other case (live, no pause support, not paused, or no channel) goes through
            // startRtc, which rebuilds for live or seeks for playback.
            startRtc()
            return
        }

        // Resuming keeps the current channel and only asks the device to resume the named stream.
        // playState becomes PLAYING before the request, and no updateState is sent.
        playState = IoTPlayerStateEnum.PLAYING
        // 调用SDK服务
        val param = rtcParam
        if (param != null) {
            mPlayerDataSource.signalingProtocol.invokeThingService(
                param.productKey,
                param.deviceName,
                param.lensId,
                ThingInvokeServiceType.ResumeVod.identifier,
                mapOf(
                    "Stream" to rtcChannel!!.getPlayStreamName()
                ),
                null
            )
        }
    }
    
    // 暂停播放
    override fun pause() {
        // 支持暂停点播的回放情况下才调用暂停接口
        if (!mPlayerDataSource.isSupportPauseVod || mSeekParam == null || rtcChannel == null) {
            // Without device-side pause, pausing tears the channels down through pauseRtc.
            pauseRtc()
            return
        }

        // 调用SDK服务
        val param = rtcParam
        if (param != null) {
            mPlayerDataSource.signalingProtocol.invokeThingService(
                param.productKey,
                param.deviceName,
                param.lensId,
                ThingInvokeServiceType.PauseVod.identifier,
                mapOf(
                    "Stream" to rtcChannel!!.getPlayStreamName()
                ),
                null
            )
        }
        // Unlike pauseRtc, this path keeps rtcChannel, so a later start() finds it paused with a
        // channel and resumes instead of rebuilding.
        playState = IoTPlayerStateEnum.PAUSED
        updateState(IoTPlayerStateEnum.PAUSED)
    }
    
    // 停止播放
    override fun stop() {
        // Both fields are nulled after unregistering, so a later init registers again.
        if (networkCallback != null) {
            connectivityManager?.unregisterNetworkCallback(networkCallback!!)
        }
        connectivityManager = null
        networkCallback = null
        // 停止处理消息
        mHandler.removeCallbacksAndMessages(null)
        // With no render channel only a log line is written; the stream channels are released only
        // together with a render channel.
        if (rtcChannel != null) {
            IoTLogger.d(TAG, "$streamTag stop " + rtcChannel.toString() + " " + this)
            val rtcChannel = this.rtcChannel
            this.rtcChannel = null
            rtcChannel?.releaseRtc()
            releaseP2pChannel()
            releaseCmsChannel()
        } else {
            IoTLogger.d(TAG, "$streamTag stop null")
        }
        // STOPPED is set and dispatched even when nothing was playing.
        playState = IoTPlayerStateEnum.STOPPED
        updateState(IoTPlayerStateEnum.STOPPED)
    }
    
    override fun setVolume(volume: Float) {
        val param = rtcParam
        // With an external renderer only mute (0) gets through; a nonzero volume returns before
        // the channel or the base class sees it.
        if (param != null && param.externalRenderer && volume != 0f) {
            return
        }
        IoTLogger.d(TAG, "$streamTag setVolume volume=$volume mIoTRtcChannel=$rtcChannel")
        // 多镜头播放时，副镜头不开启声音
        val lensId = mPlayerDataSource.lensId ?: 0
        val multiLensParam = playerParam
        if (multiLensParam != null && multiLensParam.isPlayMultiLens() && lensId > 0 && volume != 0f) {
            return
        }
        // The channel gets only a mute flag; the numeric level goes to super.setVolume.
        rtcChannel?.setMuteRemoteAudio(volume == 0f)
        super.setVolume(volume)
    }
    
    // 暂停播放
    override fun pauseRtc() {
        IoTLogger.d(TAG, "$streamTag pauseRtc")
        // Clearing every pending message keeps the live limit and the P2P timeout from firing
        // after a pause.
        mHandler.removeCallbacksAndMessages(null)

        // State changes to PAUSED only when a channel existed; otherwise only the queue and the SD
        // seek flag are reset.
        if (rtcChannel != null) {
            val rtcChannel = this.rtcChannel
            this.rtcChannel = null
            rtcChannel?.releaseRtc()
            releaseP2pChannel()
            releaseCmsChannel()
            playState = IoTPlayerStateEnum.PAUSED
            updateState(IoTPlayerStateEnum.PAUSED)
        }
        // 重置上次SD卡seek标识
        mIsSeekSdLastTime = false
    }
    
    // 预加载 开始预览
    override fun startRtc(): Int {
        IoTLogger.d(TAG, "$streamTag startRtc beginTime=${mSeekParam?.getBeginTime()}")
        // A null seek param means live. A seek param is routed to seekTo, which handles playback.
        if (mSeekParam == null) {
            mIsSeekSdLastTime = false
            // 如果rtc channel存在，并且已经使能了seek则需要先释放掉
            if (rtcChannel != null && (rtcParam == null || rtcParam!!.streamChannelMode != 0)) {
                val rtcChannel = this.rtcChannel
                this.rtcChannel = null
                rtcChannel?.releaseRtc()
                releaseP2pChannel()
                releaseCmsChannel()
            }
            // If a live render channel survived the check above, initChannel only refreshes
            // rtcParam, and the startRtc calls below restart the existing channels. Stream
            // channels start before the render channel.
            initChannel(0)
            p2pChannel?.startRtc()
            cmsChannel?.startRtc()
            rtcChannel?.startRtc()
        } else {
            seekTo(mSeekParam!!)
        }
        // Always returns 0; failures come later through onStateChanged.
        return 0
    }
    
    // mode: 0 直播，1 SD卡回放，2 非SD卡回放
    private fun initChannel(mode: Int) {
        // 音视频编解码信息
        if (rtcParam == null) {
            // Filled from the data source only once, so later changes to these data source fields
            // are not picked up, apart from the mode, stream id and codecs set below.
            rtcParam = IoTRtcPlayerParam().also { param ->
                param.compressAck = if (mPlayerDataSource.isSupportSigCompressData) 1 else 0
                param.p2pTalk = mPlayerDataSource.isSupportP2PTalk
                param.isSupportJoinLensStream = mPlayerDataSource.isSupportJoinLensStream
                param.hasDataChannel = mPlayerDataSource.isSupportDataChannel
                param.productKey = mPlayerDataSource.productKey ?: ""
                param.deviceName = mPlayerDataSource.deviceName ?: ""
                param.lensCount = mPlayerDataSource.lensCount
                param.isLanDevice = mPlayerDataSource.isLanDevice
                // A null lensId becomes lens 0 here.
                param.lensId = mPlayerDataSource.lensId?.toInt() ?: 0
                param.stunUrl = mPlayerDataSource.stunUrl ?: ""
                param.scaleType = mPlayerDataSource.scaleType
                param.streamChannelId = mPlayerDataSource.streamChannelId
                param.token = IoTUserInfoCenter.token
                // The == true comparison turns a null playerParam or a null getter result into
                // false.
                param.disableVideoStream = playerParam?.getDisableVideoStream() == true
                param.disableAudioStream = playerParam?.getDisableAudioStream() == true
                param.isDianYun = mPlayerDataSource.isDianYun
                param.dataChannelParams = mPlayerDataSource.dataChannelParams
                param.externalRenderer = mPlayerDataSource.isExternalRenderer
            }
        }
        // Mode is reset on every call. Mode 1 clears the talk codecs and switches the stream id
        // and codecs to the main stream. Other modes use the configured stream id.
        rtcParam!!.streamChannelMode = mode
        rtcParam!!.streamChannelId = mPlayerDataSource.streamChannelId
        rtcParam!!.videoCodec = mPlayerDataSource.getVideoCodec(null)
        rtcParam!!.audioCodec = mPlayerDataSource.getAudioCodec(null)

        rtcParam!!.talkAudioCodec = if (mode == 1)
            null else mPlayerDataSource.talkAudioCodec
        rtcParam!!.talkVideoCodec = if (mode == 1)
            null else mPlayerDataSource.talkVideoCodec

        if (mode == 1) {
            // SD卡回放情况，指定主码流查询
            rtcParam!!.streamChannelId = IoTStreamTypeEnum.MAIN.type
            // 需要取到主码流的音视频编码方式
            rtcParam!!.audioCodec = mPlayerDataSource.getAudioCodec(IoTStreamTypeEnum.MAIN.type)
            rtcParam!!.videoCodec = mPlayerDataSource.getVideoCodec(IoTStreamTypeEnum.MAIN.type)
        }
        
        // When a render channel already exists, the call ends after the rtcParam updates above.
        if (rtcChannel == null) {
            mIsSeekSdLastTime = false
            // Times strategy selection and serialization for the log line below.
            var startTime = System.currentTimeMillis();
            var strategy : PlayStrategy? = null
            // Mode 2 matches neither branch, so strategy stays null and selectStrategy falls back
            // to CMS with a CMS channel.
            when(mode) {
                0 -> {
                    strategy = mPlayerDataSource.rtcLiveStrategy
                }
                1 -> {
                    strategy = mPlayerDataSource.rtcPlaybackStrategy
                }
            }
            // 选择合适的通道
            selectStrategy(strategy)
            var mid: String? = null
            var enableJoinLens = false
            // mid is the lens id as a string. enableJoinLens needs a P2P channel or join-lens
            // support, plus multi-lens play and a lens above 0. For example, lens 1 in multi-lens
            // play with a P2P channel gives mid "1" and true, while lens 0 gives false.
            if (mPlayerDataSource.lensId != null) {
                mid = mPlayerDataSource.lensId!!.toInt().toString()
                enableJoinLens = ((p2pChannel != null || mPlayerDataSource.isSupportJoinLensStream)
                        && playerParam != null && playerParam!!.isPlayMultiLens() &&
                mPlayerDataSource.lensId!!.toInt() > 0)
            }
            // Serialized after selectStrategy, so any entry it removed from the list (P2P after an
            // AUTO fallback, or CMS when P2P is chosen) is absent from the JSON the render channel
            // receives.
            var jsonstr = JsonUtils.toJsonString(strategy)
            IoTLogger.i(TAG, "$streamTag take ${System.currentTimeMillis() - startTime}ms. rtc play strategy = $jsonstr")
            // A missing stream channel is passed on as handle 0.
            val p2pHandlePlayer = p2pChannel?.getHandle() ?: 0L
            val cmsHandlePlayer = cmsChannel?.getHandle() ?: 0L

            // The video and audio flags are 1 unless the player param disabled that stream.
            rtcChannel = IoTRtcPlayerChannel(
                mPlayerDataSource.signalingProtocol,
                context,
                if (!rtcParam!!.disableVideoStream) 1 else 0,
                if (!rtcParam!!.disableAudioStream) 1 else 0,
                0,
                0,
                jsonstr,
                0,
                0,
                0,
                0,
                rtcParam!!,
                p2pHandlePlayer,
                cmsHandlePlayer,
                mid,
                enableJoinLens
            )

            // Listeners stored on this player are copied onto the new channel here.
            rtcChannel?.setOnDianYunDataListener(dianYunDataListener)
            rtcChannel?.setOnEncodedDataListener(encodedDataListener)
            rtcChannel?.setOnYUVDataListener(yuvDataListener)
            rtcChannel?.setOnCustomDataListener(customDataListener)
            IoTLogger.i(TAG, "$streamTag initChannel mid=$mid")
            // Size reports with a zero width or height are not forwarded.
            rtcChannel!!.setVideoSizeChangeCallback(object : OnVideoSizeChangeListener {
                    override fun onVideoSizeChange(width: Int, height: Int) {
                        if (width != 0 && height != 0) {
                            playerListener?.onPlayerVideoSize(this@IoTRtcPlayer, width, height)
                        }
                    }
                })
            // 设置当前rtc渲染通道句柄
            rtcChannel!!.preparedPlayer(this)
            // This player is set as state listener on both stream channels, so their states arrive
            // in onStateChanged.
            p2pChannel?.setOnStateListener(this)
            cmsChannel?.setOnStateListener(this)
            // 自定义播放器属性配置
            var playerParam = playerParam
            if (playerParam != null) {
                rtcChannel!!.setBackgroundColor(playerParam.getPlayerViewBgColor());
            }

            // An external renderer forces mute. Otherwise the current volume is reapplied through
            // setVolume, which runs the multi-lens checks and sets the channel's mute flag.
            setVolume(if (rtcParam!!.externalRenderer) 0f else getVolume());
            // 如果P2P通道已经连接，则复用该通道
            if (p2pChannel?.getConnectStatus() == IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS) {
                rtcChannel?.setReuseP2PChannel(true)
            }
        }
    }
    
    private fun selectStrategy(strategy: PlayStrategy?) {
        // 获取P2P和CMS的播放策略
        val p2pStrategy = strategy?.strategies?.find {
            it.type.equals(ChannelModeEnum.P2P.label, ignoreCase = true)
        }
        val cmsStrategy = strategy?.strategies?.find {
            it.type.equals(ChannelModeEnum.CMS.label, ignoreCase = true)
        }
        
        // 如果P2P和CMS策略都存在，使用AUTO模式；如果只有P2P，使用P2P模式
        if (p2pStrategy != null && cmsStrategy != null) {
            // Without a P2P entry (for example a null strategy), strategyMode falls back to
            // CMS.
            strategyMode = ChannelModeEnum.AUTO
        } else if (p2pStrategy != null) {
            strategyMode = ChannelModeEnum.P2P
        } else {
            strategyMode = ChannelModeEnum.CMS
        }
        IoTLogger.d(TAG, "$streamTag mStrategyMode=$strategyMode")

        // Channel id passed to both managers, made of product key plus device name; a null part
        // would appear as the text "null" in it.
        val channelId = mPlayerDataSource.productKey + mPlayerDataSource.deviceName
        val signalingProtocol = mPlayerDataSource.signalingProtocol

        // 如果有P2P地址，创建P2P channel
        if (p2pStrategy != null) {
            // Created only when absent. The P2P channel is handed a clone of rtcParam on every
            // call, not the shared instance.
            if (p2pChannel == null) {
                // 创建只包含P2P地址的策略
                val p2pOnlyStrategy = strategy?.copy(strategies = mutableListOf(p2pStrategy))
                val jsonstr = JsonUtils.toJsonString(p2pOnlyStrategy)
                p2pChannel = IoTP2PRtcPlayerChannelMgr.createChannel(
                    signalingProtocol,
                    context,
                    channelId,
                    jsonstr,
                    rtcParam!!
                )
            }
            p2pChannel?.setRtcParam(rtcParam!!.clone())
            IoTLogger.d(TAG, "$streamTag p2p channel connectStatus=${p2pChannel?.getConnectStatus()} $p2pChannel rtcParam=${JsonUtils.toJsonString(rtcParam)}")

            // 非直播且P2P未连接成功的AUTO模式下，切换为CMS通道
            if ((rtcParam == null || rtcParam!!.streamChannelMode != 0) && strategyMode == ChannelModeEnum.AUTO
                && p2pChannel?.getConnectStatus() != IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS
            ) {
                // Example: SD playback (mode 1) with both P2P and CMS entries gives AUTO. If P2P
                // is not SUCCESS at this point, the P2P channel is released, its entry removed
                // from the shared strategy, and the mode becomes CMS.
                releaseP2pChannel()

                strategy?.strategies?.remove(p2pStrategy) // P2P未连接成功，移除P2P策略
                strategyMode = ChannelModeEnum.CMS
            }
        }

        // 非P2P模式且P2P未连接成功时，初始化CMS channel
        if (strategyMode != ChannelModeEnum.P2P
            && p2pChannel?.getConnectStatus() != IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS
        ) {
            // An existing CMS channel is reused, and either way it gets the shared rtcParam
            // instance. The early return means the P2P-only timeout below is never queued on this
            // path.
            cmsChannel = cmsChannel ?: IoTCmsRtcPlayerChannelMgr.createChannel(
                signalingProtocol,
                context,
                channelId,
                rtcParam!!
            )
            cmsChannel!!.setRtcParam(rtcParam!!)
            IoTLogger.d(TAG, "$streamTag cms channel handle=${cmsChannel?.getHandle()}")
            return
        }
        // P2P模式下移除CMS策略，超时未播放成功则报错
        if (cmsStrategy != null) {
            // Reached in P2P mode, or when the P2P channel is already SUCCESS; in both cases the
            // CMS entry is dropped and no CMS channel is created.
            strategy?.strategies?.remove(cmsStrategy)
            strategyMode = ChannelModeEnum.P2P
            // The P2P-only timeout scales with lens count, e.g. 3 lenses give 4000 × 3 = 12000 ms.
            // It is queued only when a CMS strategy existed but P2P was chosen. It is cancelled
            // when TRACE_PLAY_MODE reports P2P, or by stop() or pauseRtc().
            mHandler.sendEmptyMessageDelayed(MSG_P2P_PLAY_TIMEOUT, 4000L * mPlayerDataSource.lensCount)
        }
    }
    
    fun releaseCmsChannel() {
        // The field is nulled before release, so a second call does nothing. The state listener is
        // removed before the manager takes the channel back.
        val cmsChannelToRelease = cmsChannel
        cmsChannel = null
        if(cmsChannelToRelease != null) {
            IoTLogger.i(TAG, "$streamTag stop cms channel")
            cmsChannelToRelease.removeOnStateListener(this)
            IoTCmsRtcPlayerChannelMgr.releaseChannel(cmsChannelToRelease)
        }
    }
    
    fun releaseP2pChannel() {
        // Same order as releaseCmsChannel: null the field, detach this listener, then hand the
        // channel to the P2P manager.
        val p2pChannelToRelease = p2pChannel
        p2pChannel = null
        if(p2pChannelToRelease != null) {
            IoTLogger.i(TAG, "$streamTag stop p2p channel connectStatus=" + p2pChannelToRelease.getConnectStatus())
            p2pChannelToRelease.removeOnStateListener(this)
            IoTP2PRtcPlayerChannelMgr.releaseChannel(p2pChannelToRelease)
        }
    }
    
    override fun getBitrate(): Long {
        // Stats are requested from the render channel first. The returned value comes from the
        // stream channel named by getPlayMode.
        rtcChannel?.getStats()
        return getBitrateValue()
    }
    
    override fun getBitrateValue(): Long {
        var bitrate = 0L
        // The stream channel is picked by the render channel's current mode label; an empty or
        // unmatched label, or a missing channel, gives 0.
        when (getPlayMode()) {
            ChannelModeEnum.CMS.label -> {
                cmsChannel?.getPlayBitrate()?.let {
                    bitrate = it.toLong()
                }
            }
            ChannelModeEnum.P2P.label -> {
                p2pChannel?.getPlayBitrate()?.let {
                    bitrate = it.toLong()
                }
            }
        }
        return bitrate
    }

    fun getOnCustomDataListener(): OnCustomDataListener? {
        return customDataListener
    }

    fun setOnCustomDataListener(listener: OnCustomDataListener?) {
        this.customDataListener = listener
    }

    fun getOnDianYunDataListener(): OnDianYunDataListener? {
        return dianYunDataListener
    }

    fun setOnDianYunDataListener(listener: OnDianYunDataListener?) {
        this.dianYunDataListener = listener
    }

    fun getOnEncodedDataListener(): OnEncodedDataListener? {
        return encodedDataListener
    }

    fun setOnEncodedDataListener(listener: OnEncodedDataListener?) {
        this.encodedDataListener = listener
    }

    fun getOnYUVDataListener(): OnYUVDataListener? {
        return yuvDataListener
    }

    fun setOnYUVDataListener(listener: OnYUVDataListener?) {
        this.yuvDataListener = listener
    }

    override fun getPlayFPS(): Long {
        var fps = 0L
        // Same selection as getBitrateValue, but it reads the frame rate; 0 when no channel or
        // label matches.
        rtcChannel?.getStats()
        when (getPlayMode()) {
            ChannelModeEnum.P2P.label ->{
                p2pChannel?.getPlayFrameRate()?.let {
                    fps = it.toLong()
                }
            }
            ChannelModeEnum.CMS.label -> {
                cmsChannel?.getPlayFrameRate()?.let {
                    fps = it.toLong()
                }
            }
        }
        return fps
    }
    
    override fun getPlayMode(): String {
        // Empty when no render channel exists, which matches neither mode label in the readers
        // above.
        return rtcChannel?.getCurChannel() ?: ""
    }
    
    override fun getScaleRation(): Float {
        var scale: Float = 0f
        if(isPrepared()) {
            var value = longArrayOf(0L)
            rtcChannel?.getOption(POLARISOption.POLARIS_RENDER_SCALE_RATIO, value)
            // The option holds the ratio as a percentage, e.g. 150 becomes 1.5f. An unprepared
            // player gets 0f.
            scale = (value[0]).toFloat() / 100
        } else {
            IoTLogger.w(TAG, "$streamTag getScaleRation failed, player is not prepared, state = [${playState}]")
        }

        return scale
    }

    override fun isConnected(): Boolean {
        return rtcChannel?.isRtcConnected() ?: false
    }

    override fun native_polaris_getPositionUTC(): Long {
        return rtcChannel?.getUtcPosition() ?: 0
    }
    
    override fun onStateChanged(state: Int, code: Int) {
        // State values not found in IoTRtcConstants map to null and fall into the empty else
        // branch.
        var rtcState = IoTRtcConstants.entries.firstOrNull { it.value == state }
        IoTLogger.d(TAG, "$streamTag onStateChanged state：$state,name: $rtcState, code：$code")
        when (rtcState) {
            IoTRtcConstants.PLAY_STATE_PREPARED -> {
                playState = IoTPlayerStateEnum.PREPARED
                notifyStateChanged(IoTPlayerStateEnum.PREPARED, code)
                IoTLogger.i(TAG, "$streamTag onStateChanged setSurface $surfaceHolder, when onPrepared")
                // A surface given through setSurf takes precedence over surfaceHolder when binding
                // on PREPARED.
                surface?.let {
                    setSurf(it)
                } ?: run {
                    setSurfHolder(surfaceHolder)
                } 
            }
            IoTRtcConstants.TRACE_PLAY_MODE -> {
                var modeLabel = rtcChannel?.getCurChannel()
                // CMS通道播放时，启动直播时长限制定时器
                if (modeLabel == ChannelModeEnum.CMS.label && !(mHandler.hasMessages(MSG_LIVE_PLAY_LIMIT))) {
                    // Example: livePlayLimit 300 queues the message 300000 ms later. The
                    // hasMessages check keeps repeated traces from restarting the timer.
                    mHandler.sendEmptyMessageDelayed(MSG_LIVE_PLAY_LIMIT, mPlayerDataSource.livePlayLimit * 1000L)
                }

                // 进入P2P播放后，取消P2P超时和直播时长限制
                modeLabel = rtcChannel?.getCurChannel()
                if (modeLabel == ChannelModeEnum.P2P.label) {
                    mHandler.removeMessages(MSG_P2P_PLAY_TIMEOUT)
                    strategyMode = ChannelModeEnum.P2P
                    mHandler.removeMessages(MSG_LIVE_PLAY_LIMIT)
                    p2pChannel?.setConnectStatus(IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS)
                }

                // The trace kind follows the code argument, not the label read above.
                notifyTrace(if (code == ChannelModeEnum.P2P.value) IoTPlayerTraceEnum.MSG_TRACE_P2P_PLAY_MODE else
                    IoTPlayerTraceEnum.MSG_TRACE_CMS_PLAY_MODE)
            }
            IoTRtcConstants.PLAY_STATE_PLAYING -> {
                // code names the channel that reached the state: P2P's value marks the P2P
                // channel, any other value the CMS channel.
                if (code == ChannelModeEnum.P2P.value) {
                    // 设置当前p2p channel连接成功
                    p2pChannel?.setConnectStatus(IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS)
                } else {
                    cmsChannel?.setConnectStatus(IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS)
                }
                notifyTrace(if (code == ChannelModeEnum.P2P.value)
                            IoTPlayerTraceEnum.MSG_TRACE_P2P_RENDER else IoTPlayerTraceEnum.MSG_TRACE_CMS_RENDER)
                playState = IoTPlayerStateEnum.PLAYING
                notifyStateChanged(IoTPlayerStateEnum.PLAYING, code)
            }
            IoTRtcConstants.TRACE_REMOTE_SDP -> {
                // After the P2P limit was reported, P2P SDP traces are suppressed; CMS traces
                // still go out.
                if (p2pLimitReported && code == ChannelModeEnum.P2P.value) {
                    return
                }
                notifyTrace(if (code == ChannelModeEnum.P2P.value) IoTPlayerTraceEnum.MSG_TRACE_P2P_REMOTE_SDP else IoTPlayerTraceEnum.MSG_TRACE_CMS_REMOTE_SDP)
            }
            IoTRtcConstants.TRACE_LOCAL_SDP -> {
                if (p2pLimitReported && code == ChannelModeEnum.P2P.value) {
                    return
                }
                notifyTrace(if (code == ChannelModeEnum.P2P.value) IoTPlayerTraceEnum.MSG_TRACE_P2P_LOCAL_SDP else IoTPlayerTraceEnum.MSG_TRACE_CMS_LOCAL_SDP)
            }
            IoTRtcConstants.PLAYER_CONNECT_SUCCESS -> {
                if (code == ChannelModeEnum.P2P.value) {
                    // 设置当前p2p channel连接成功
                    p2pChannel?.setConnectStatus(IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS)
                }
                notifyTrace(if (code == ChannelModeEnum.P2P.value)
                            IoTPlayerTraceEnum.MSG_TRACE_P2P_CONNECT_SUCCESS else IoTPlayerTraceEnum.MSG_TRACE_CMS_CONNECT_SUCCESS)
            }
            IoTRtcConstants.PLAY_STATE_ERROR -> {
                IoTLogger.i(
                    TAG,
                    "$streamTag  onStateChanged mStrategyMode=$strategyMode playState=${playState} code=$code"
                )
                // 已经就是错误状态，不要再通知此状态
                if (playState == IoTPlayerStateEnum.ERROR) {
                    return
                }
                val isP2PMode = (strategyMode == ChannelModeEnum.P2P)
                // 当前是否是P2P连接失败，1000004 为P2P连接数受限
                val isP2PLimit = code == 1000004
                // Codes 1000001, 1000003 and 1000004 count as P2P errors.
                val isP2PError = isP2PLimit || when (code) {
                    1000001,
                    1000003 -> true

                    else -> false
                }
                IoTLogger.i(TAG, "$streamTag onStateChanged isP2PError=$isP2PError isP2PMode=$isP2PMode")
                // P2P通道失败时需要修改P2P通道状态为失败
                if (isP2PError) {
                    p2pChannel?.setConnectStatus(IoTRtcPlayerStreamChannel.ChannelConnectState.FAILED)
                }
                // P2P模式或者非P2P出错情况下抛出错误
                val throwErrorState = isP2PMode || !isP2PError
                IoTLogger.i(TAG, "$streamTag onStateChanged throwErrorState=$throwErrorState")
                if (throwErrorState) {
                    playState = IoTPlayerStateEnum.ERROR
                    notifyStateChanged(IoTPlayerStateEnum.ERROR, code)
                }
                // The limit trace goes out at most once per player, whether or not the error
                // itself was reported.
                if (!p2pLimitReported && isP2PLimit) {
                    p2pLimitReported = true
                    notifyTrace(IoTPlayerTraceEnum.MSG_TRACE_P2P_LIMIT)
                }
            }
            // 缓冲打断 buffering start
            IoTRtcConstants.PLAY_STATE_BUFFERING_START -> {
                notifyStateChanged(IoTPlayerStateEnum.BUFFERING_START, code)
            }
            // 缓冲结束 buffering end
            IoTRtcConstants.PLAY_STATE_BUFFERING_END -> {
                notifyStateChanged(IoTPlayerStateEnum.BUFFERING_END, code)
            }
            IoTRtcConstants.SDCARD_PLAYBACK_END -> {
                notifyStateChanged(IoTPlayerStateEnum.COMPLETED, code)
            }
            else -> {
            }
        }
    }
    
    override fun recordStart(filepath: String, bWithTimeWaterMarker: Boolean, bWithLogoWaterMarker: Boolean, targetWidth: Int, targetHeight: Int): Boolean {
        // recordedTime is reset for the new file. Only the path and the time-watermark flag reach
        // the channel; without a render channel this returns false.
        recordedTime = 0
        return if (rtcChannel != null) rtcChannel!!.recordStart(filepath, bWithTimeWaterMarker) else false
    }
    
    override fun recordStop(): Boolean {
        return rtcChannel?.recordStop() ?: false
    }
    
    fun seekTo(seekParam: IoTPlayerSeekParam?) {
        seekRtc(seekParam)
    }
    
    override fun seekRtc(seekParam: IoTPlayerSeekParam?) {
        mSeekParam = seekParam
        // 使用提供的开始时间和结束时间重新启动视频播放
        IoTLogger.d(TAG, "$streamTag seekRtc isSdCard:${seekParam?.isPlaySDCard()}")
        // A null seek param falls back to start(); with mSeekParam now null, that runs startRtc as
        // live.
        if (seekParam == null) {
            start();
            return
        }

        if (rtcChannel != null) {
            IoTLogger.d(TAG, "$streamTag seekRtc mIsSeekSdLastTime=$mIsSeekSdLastTime isRtcSuccess=${rtcChannel!!.isRtcSuccess()}")
            // The channel is kept only when the previous seek was SD playback and the channel
            // reports RTC success. For example, two SD seeks in a row on a working channel reuse
            // it, while a seek after cloud playback rebuilds everything.
            if (!(mIsSeekSdLastTime && rtcChannel!!.isRtcSuccess())) {
                mIsSeekSdLastTime = false
                IoTLogger.d(TAG, "$streamTag seekRtc release rtc channel ")
                val rtcChannel = this.rtcChannel
                this.rtcChannel = null
                rtcChannel?.releaseRtc()
                releaseP2pChannel()
                releaseCmsChannel()
            }
        }

        // Mode 1 for SD card, 2 otherwise; a kept channel only gets rtcParam refreshed. CMS starts
        // before P2P here, the reverse of startRtc.
        initChannel(if (seekParam.isPlaySDCard()) 1 else 2)
        cmsChannel?.startRtc(seekParam)
        p2pChannel?.startRtc(seekParam)
        // The render channel receives the flag as it stood before this seek; the flag is updated
        // only afterwards.
        rtcChannel?.seekRtc(seekParam, mIsSeekSdLastTime)
        mIsSeekSdLastTime = mSeekParam?.isPlaySDCard() == true
    }
    
    override fun setPlaybackRate(rate: Float): Boolean {
        var playBackRate = rate
        // Fails when the render channel has no stream name yet.
        if (rtcChannel?.getPlayStreamName() == null) {
            return false
        }

        // Live playback (no seek param) always sends speed 1.0, whatever rate was requested.
        if (mSeekParam == null) {
            playBackRate = 1.0f
        }

        // 调用SDK服务
        val param = rtcParam
        if (param != null) {
            mPlayerDataSource.signalingProtocol.invokeThingService(
                param.productKey,
                param.deviceName,
                param.lensId,
                ThingInvokeServiceType.VodCtrl.identifier,
                mapOf(
                    "Speed" to playBackRate,
                    "KeyOnly" to "0",
                    "Stream" to rtcChannel!!.getPlayStreamName()
                ),
                null
            )
        }
        return super.setPlaybackRate(playBackRate)
    }
    
    override fun screenshot(bWithHistogram: Boolean): Bitmap? {
        // Blocks the caller for up to 1000 ms until the capture callback releases the semaphore.
        // On timeout or interrupt, bmp.element is returned as it stands, null if the callback has
        // not run.
        val semaphore = Semaphore(0)
        IoTLogger.d(TAG, "$streamTag screenshot")
        val bmp = Ref.ObjectRef<Bitmap?>()

        // Capture starts from a GlobalScope coroutine. With no render channel, the listener gets
        // null at once and the wait ends early.
        GlobalScope.launch {
            val listener = object : IScreenshotListener {
                override fun onScreenshotFrame(bitmap: Bitmap?) {
                    bmp.element = bitmap
                    semaphore.release()
                }
            }
            val channel = rtcChannel
            if (channel != null) {
                channel.captureFrame(bWithHistogram, listener)
            } else {
                listener.onScreenshotFrame(null)
            }
        }

        try {
            semaphore.tryAcquire(1000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        IoTLogger.d(TAG, "$streamTag screenshot ${bmp.element}")
        
        return bmp.element
    }
    
    override fun screenshot(bWithHistogram: Boolean, listener: IScreenshotListener?) {
        // Runs the blocking capture on the calling thread and delivers its result, null included,
        // through the wrapper.
        ScreenshotListenerWrapper(listener).onScreenshotFrame(screenshot(bWithHistogram))
    }
    
    override fun setVideoRotation(rotation: Int) {
        // Rotations rejected by isValidRotation are ignored.
        if (isValidRotation(rotation)) {
            rtcChannel?.setRotate(rotation)
        }
    }
    
    override fun setOnPOLARISReorderListener(listener: POLARISMediaPlayer.OnPOLARISReorderListener?) {
        var onPOLARISReorderListenerWrapper : OnPOLARISReorderListenerWrapper = OnPOLARISReorderListenerWrapper(listener)
        // Only the current render channel gets this recorder listener. With no channel the call
        // does nothing, and a channel built later by initChannel does not receive it.
        rtcChannel?.setOnMp4ReorderListener(object : OnRTCMp4RecorderListener {
            override fun onRecordError(errCode: Int, desc: String) {
                // Errors are forwarded as POLARIS_MP4_MUX_ERROR with 0 and an empty string;
                // errCode and desc are not passed on.
                onPOLARISReorderListenerWrapper.onPOLARISReorderCallback(this@IoTRtcPlayer, POLARISMediaPlayer.POLARIS_MP4_MUX_ERROR, 0, "")
            }

            override fun onRecordFilePath(filePath: String?) {
                // The file-path report carries the last progress value stored in recordedTime.
                onPOLARISReorderListenerWrapper.onPOLARISReorderCallback(this@IoTRtcPlayer, POLARISMediaPlayer.POLARIS_MP4_MUX_FILEPATH, recordedTime, filePath)
            }

            override fun onRecordProgress(progress: Int, status: Int) {
                recordedTime = progress
                onPOLARISReorderListenerWrapper.onPOLARISReorderCallback(this@IoTRtcPlayer, POLARISMediaPlayer.POLARIS_MP4_MUX_PROGRESS, progress, "")
            }
        })
    }
    
    override fun setScaleRation(ratio: Float): Boolean {
        if(isPrepared()) {
            // Sent as a percentage truncated by toLong: ratio 1.5 sends 150, and 1.234 sends 123.
            // Requires a prepared player.
            return rtcChannel?.setOption(POLARISOption.POLARIS_RENDER_SCALE_RATIO,
                (ratio * 100).toLong()) ?: false
        } else {
            IoTLogger.w(TAG, "$streamTag setPlayerScale failed, player is not prepared, state = [${playState}]")
        }
        return false
    }
    
    override fun setMaxScale(maxRatio: Float): Boolean {
        // Same percentage conversion as setScaleRation, but without the prepared check.
        return rtcChannel?.setOption(POLARISOption.POLARIS_RENDER_MAX_SCALE_RATIO,
            (maxRatio * 100).toLong()) ?: false
    }

    override fun setSurf(sf: Surface?) {
        IoTLogger.d(TAG, "$streamTag setSurf $sf")
        // An invalid surface is ignored; null is passed through to the channel.
        if (sf != null && !sf.isValid) {
            return
        }
        rtcChannel?.setupRemoteVideo(sf)
        // Remembered so PREPARED can bind it to a render channel built after this call.
        surface = sf
    }

    override fun setSurfHolder(sh: SurfaceHolder?) {
        IoTLogger.d(TAG, "$streamTag setSurfHolder $sh")
        // A holder whose surface is null or invalid is ignored; a null holder is forwarded as a
        // null surface.
        if (sh != null) {
            val holderSurface = sh.surface
            if (holderSurface == null || !holderSurface.isValid) {
                return
            }
        }
        rtcChannel?.setupRemoteVideo(sh?.surface)
        surfaceHolder = sh
        // Clearing surface makes the holder the one bound on the next PREPARED.
        surface = null
    }
    
    override fun viewTouchEvent(type: Int, start: PointF, end: PointF) {
        // Gestures are dropped without a render channel. Type 3 is handled as a tap at start;
        // every other type is a move from start to end.
        if (rtcChannel != null) {
            // 双击视图切换大小
            if (type == 3) {
                rtcChannel!!.remoteViewByDoubleTap(start.x, start.y)
            } else {
                // 视图按下拖动效果
                rtcChannel!!.remoteViewMoveTouch(start.x, start.y, end.x, end.y)
            }
        }
    }
    
    override fun viewTouchPinch(zoomFactor: Float, center: PointF) {
        rtcChannel?.remoteViewPinchTouch(zoomFactor, center.x, center.y)
    }
}
