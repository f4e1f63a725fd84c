/*
 * Wraps the native POLARIS player in a state machine held in playState, which gates most calls and
 * is reported to an IIoTPlayerListener. Construction moves the state to PREPARING. The caller then
 * runs init, which calls the subclass setUp and then setupPlayer to push options, the data source,
 * volume, decoder choice and request id into the native player. Native events arrive in
 * onPOLARISPlayerInfo, move onto one shared single-thread dispatcher and go to the handle methods
 * under the instance monitor, the same lock that start, pause and stop hold. Queries such as
 * position, duration, size, scale and options return 0 until the state reaches PREPARED.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.net.Uri
import android.text.TextUtils
import android.view.Surface
import android.view.SurfaceHolder
import com.ixleto.MediaPlayer.POLARISMediaPlayer
import com.ixleto.MediaPlayer.POLARISOption
import com.ixleto.MediaPlayer.ParamLogoOsd
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.MediaPlayer.IoTSoLoader
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.hook.IScreenshotListener
import com.ixleto.iot.appsdk.libplayer.hook.OnPOLARISReorderListenerWrapper
import com.ixleto.iot.appsdk.libplayer.hook.ScreenshotListenerWrapper
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * 描述：播放器基类，播放内容控制
 *
 */
abstract class IoTMediaPlayer(
        context: Context,
        surfaceHolder: SurfaceHolder,
        isVideoHardwareDecode: Boolean,
        onFrameAvailableListener: SurfaceTexture.OnFrameAvailableListener,
        dataSource: IoTPlayerDataSource,
        playerListener: IIoTPlayerListener) :
        POLARISMediaPlayer(dataSource.playerLogLevel,""), IoTPlayerInterface,
        POLARISMediaPlayer.OnPOLARISPlayerInfoListener {
    /**
     * Last percentage from POLARIS_MEDIA_BUFFERING_UPDATE; it is only stored and logged here.
     */
    private var bufferingPercent = 0

    /**
     * Kept even while unprepared, so handlePrepared can hand it to the native player once
     * preparation ends; setSurfHolder updates it.
     */
    var surfaceHolder: SurfaceHolder? = surfaceHolder

    /**
     *  准备播放的数据源
     */
    var mPlayerDataSource: IoTPlayerDataSource = dataSource

    /**
     * Filled from the data source's reqId in setupPlayer and passed to setIdForRequest.
     */
    private var requestId: String? = null

    /**
     * Captured at construction and applied by enableHwDecoder late in setupPlayer, after the data
     * source is set.
     */
    private var hardwareDecode = isVideoHardwareDecode
    val context: Context = context
    @JvmField
    protected var playerListener: IIoTPlayerListener? = playerListener

    /* 当前播放状态 */
    var playState: IoTPlayerStateEnum = IoTPlayerStateEnum.STOPPED
    /**
     * Last rate accepted by setPlaybackRate. seekTo resets it to 1.0 without calling the native
     * speed setter, so it reflects only what this class last requested.
     */
    private var playbackRate = 1.0f
    /**
     * Last volume passed to the native player by setVolume, returned by getVolume without asking
     * native code. A rejected secondary-lens call leaves it unchanged.
     */
    private var volume = 1.0f

    /**
     * 获取播放进度
     * @return 播放器中流的播放位置
     */
    override fun getCurrentPosition(): Int {
        // Returns 0 rather than asking the native player while playState is ordered before
        // PREPARED in the enum, because isPrepared compares enum order.
        return if (isPrepared()) {
            super.getCurrentPosition()
        } else {
            0
        }
    }

    /**
     * 获取节目的总时长
     * @return 播放器内部流的总时长
     */
    override fun getDuration(): Int {
        // Same gate as getCurrentPosition, so a 0 here cannot be told apart from an unknown
        // duration before preparation.
        return if (isPrepared()) {
            super.getDuration()
        } else {
            0
        }
    }

    /**
     * 视频宽度
     */
    override fun getVideoWidth(): Int {
        // Width and height come from getVideoW and getVideoH under the same prepared gate; size
        // changes during play are also pushed through handleVideoSizeChanged.
        return if (isPrepared()) {
            super.getVideoW()
        } else {
            0
        }
    }

    /**
     * 视频高度
     */
    override fun getVideoHeight(): Int {
        return if (isPrepared()) {
            super.getVideoH()
        } else {
            0
        }
    }

    /**
     * 获取当前已设置的播放速度。
     *
     * @return 设置的播放速度，默认为1.0f
     */
    fun getPlaybackRate(): Float {
        return playbackRate
    }

    /**
     * 设置取景框缩放倍率
     */
    override fun setScaleRation(ratio: Float): Boolean {
        return if (isPrepared()) {
            // The ratio is sent as a whole-number percentage: 1.5 becomes 150, and 1.234 becomes
            // 123 because toLong truncates. getScaleRation divides by 100 to undo this.
            setOption(POLARISOption.POLARIS_RENDER_SCALE_RATIO, (100 * ratio).toLong())
        } else {
            IoTLogger.w(
                TAG,
                streamTag + " setPlayerScale failed, player is not prepared, state = [" + playState + "]"
            )
            false
        }
    }

    /**
     * 设置取景框最大缩放倍率
     */
    override fun setMaxScale(value: Float): Boolean {
        return if (isPrepared()) {
            // Same percentage encoding as setScaleRation, so a maximum of 4.0 is sent as 400.
            setOption(POLARISOption.POLARIS_RENDER_MAX_SCALE_RATIO, (100 * value).toLong())
        } else {
            IoTLogger.w(
                TAG,
                "$streamTag setMaxScale failed, player is not prepared, state = [$playState]"
            )
            false
        }
    }

    /**
     * Runs during construction once the properties declared above are set, so the listener passed
     * to the constructor receives PREPARING right away. When the data source supports joined lens
     * streams and has a lens id, that id selects the video track.
     */
    init {
        playState = IoTPlayerStateEnum.PREPARING
        updateState(playState)
        if (dataSource.isSupportJoinLensStream) {
            dataSource.lensId?.let { setVideoTrackIndex(it.toInt()) }
        }
    }
    /**
     * 播放参数信息
     */
    var playerParam: IoTPlayerParam? = null
        /**
         * Written by init before setupPlayer runs, so the multi-lens rule in setVolume already
         * applies to the initial volume set during setup.
         */
        protected set
    /**
     * 回放参数
     */
    internal var mSeekParam: IoTPlayerSeekParam? = null

    /**
     * 开启播放器，初始化
     * @param playUrl  播放地址
     * @param seekParam 回放参数
     * @param param   播放参数
     */
    open fun init(playUrl: String, seekParam: IoTPlayerSeekParam?, param: IoTPlayerParam) {
        // Both values are stored before any setup work, so code reached from setUp and
        // setupPlayer, including setVolume, can see them.
        this.mSeekParam = seekParam
        playerParam = param
        // The subclass hook runs before setupPlayer and outside the try, so an exception thrown by
        // setUp still reaches the caller.
        setUp()
        // Failures in setupPlayer, including IOException, are caught here, printed and reported as
        // ERROR with code -1 through updateState.
        try {
            setupPlayer(context, mPlayerDataSource, seekParam, playUrl, param)
        } catch (e: Exception) {
            e.printStackTrace()
            playState = IoTPlayerStateEnum.ERROR
            updateState(playState)
        }
    }

    /**
     * Prefix for every log line: the device name, the lens id (0 when absent) and the stream
     * channel, joined by underscores. For example, device cam with no lens id and channel 2 gives
     * cam_0_2.
     */
    protected val streamTag: String
        get() = mPlayerDataSource.deviceName + "_" + (mPlayerDataSource.lensId?.toInt()
                ?: 0) + "_" + mPlayerDataSource.streamChannelId

    override fun getPlayStatus(): IoTPlayerStateEnum {
        return playState
    }

    /**
     * 是否处于暂停状态
     * @return boolean
     */
    fun isPaused(): Boolean {
        return playState == IoTPlayerStateEnum.PAUSED
    }

    /**
     * 是否已经准备好
     * @return boolean
     */
    fun isPrepared(): Boolean = playState >= IoTPlayerStateEnum.PREPARED

    /**
     * 是否正在播放
     * @return boolean
     */
    fun isPlaying(): Boolean = playState == IoTPlayerStateEnum.PLAYING

    /**
     * Replacing or clearing the listener affects the next callback; every notifier in this class
     * checks it for null before use.
     */
    fun setPlayerListener(playerListener: IIoTPlayerListener?) {
        this.playerListener = playerListener
    }

    /**
     * 设置用于视频显示的Surface
     */
    override fun setSurfHolder(sh: SurfaceHolder?) {
        IoTLogger.i(TAG, "$streamTag setSurfHolder $sh")
        // A non-null holder whose surface is missing or invalid is ignored completely: neither the
        // native player nor the stored holder changes.
        if (sh != null) {
            val surface: Surface? = sh.surface
            if (surface == null || !surface.isValid) {
                return
            }
        }
        // Null is forwarded in any state, so stop can detach the surface at once. A valid holder
        // reaches native code only once prepared; before that it is only stored, and
        // handlePrepared forwards it later.
        if (sh == null || isPrepared()) {
            super.setSurfHolder(sh)
        }
        this.surfaceHolder = sh
    }

    /**
     * 设置播放器的音频音量。
     *
     * @param volume  音量
     */
    override fun setVolume(volume: Float) {
        IoTLogger.d(
            TAG,
            "$streamTag start setVolume=$volume $this"
        )
        //多路流下，次流不能设置非零音量
        val lensId = mPlayerDataSource.lensId
        // A missing lens id counts as the primary lens 0. Example: in multi-lens play, lens 1 with
        // volume 0.5 returns early and the stored volume stays; lens 1 with volume 0, or lens 0
        // with any volume, goes through.
        val lensIndex = lensId?.toInt() ?: 0
        if (playerParam != null && playerParam!!.isPlayMultiLens && lensIndex > 0 && 0f != volume) {
            return
        }
        // The same value is applied to the left and right channels.
        super.setVolumes(volume, volume)
        this.volume = volume
        IoTLogger.d(
            TAG,
            "$streamTag end setVolume=${this.volume} $this"
        )
    }

    override fun getVolume(): Float {
        IoTLogger.d(
            TAG,
            "$streamTag getVolume=$volume $this"
        )
        return volume
    }

    /**
     * 子类实现，功能是初始化参数等，在setupPlayer前调用
     */
    public abstract fun setUp()

    /**
     * 调用mediaPlayer实例的方法，完成播放前的初始化。
     *
     * @param context
     * @param strURL
     * @param param
     */
    @Throws(IOException::class)
    protected fun setupPlayer(
            context: Context,
            dataSource: IoTPlayerDataSource,
            seekParam: IoTPlayerSeekParam?,
            strURL: String,
            param: IoTPlayerParam
    ) {
        // The info listener is attached before reset and before the data source is set, so
        // preparation events reach onPOLARISPlayerInfo.
        setOnPOLARISPlayerInfoListener(this)
        reset()
        // A face parameter of 0 is treated as unset and nothing is sent.
        if (param.faceOptionParam != 0) {
            native_polaris_setFaceParam(param.faceOptionParam)
        }
        // Each optional setting in this group is sent only when its flag is on or its size is
        // positive; a liveBufferMaxSize of 0 or less sends nothing.
        if (param.preload) {
            setOption(83886240, 1)
        }
        if (param.liveBufferDynamic) {
            setOption(
                83886243,
                1
            )
        }
        if (param.liveBufferMaxSize > 0) {
            setOption(
                83886244,
                param.liveBufferMaxSize
            )
        }

        // 设置渲染背景色
        setOption(POLARISOption.POLARIS_RENDER_BACKGROUND_COLOR, param.playerViewBgColor)

        //如果需要的话，设置播放器缓存路径
        if (!TextUtils.isEmpty(param.videoCachePath) && !mPlayerDataSource.isApMode) {
            setOption(83886248, 1)
            setOption(
                83886249,
                1
            )
            native_polaris_setCacheParam(param.videoCachePath, param.playbackCacheSize)
        }
        //图片水印选择
        val imgWatermarkParam: ParamLogoOsd? = param.imgWatermarkParam
        // Without a watermark parameter, setParamForLogoOsd is not called.
        if (imgWatermarkParam != null) {
            setParamForLogoOsd(imgWatermarkParam)
        }

        // 设置噪声模式
        setOption(285212746, mPlayerDataSource.noisyMode.toLong())

        // A gain of exactly 0 is read as unset; any other value, negative ones included, goes to
        // setMultipleOfVolume.
        if (mPlayerDataSource.voiceGain != 0f) {
            setMultipleOfVolume(mPlayerDataSource.voiceGain)
        }
        // 回放时设置时间参数
        if (seekParam != null) {
            // The timeline array is laid out as 1, beginTime, endTime, the same shape that
            // switchPlayerDataSource builds. Live play passes no seekParam and skips this step.
            val seekValues = longArrayOf(1, seekParam.beginTime, seekParam.endTime)
            setRecordTimelineData(seekValues)
        }
        // Both values are null when there is no seekParam, and the log prints them as null.
        val beginTime = seekParam?.beginTime
        val endTime = seekParam?.endTime
        IoTLogger.i(TAG, "$streamTag playback beginTime is $beginTime, $endTime")
        // Content URIs are opened through the ContentResolver only by IoTFilePlayer instances.
        // Every other URL, including content URLs on other subclasses, goes to setPlayerDataSource
        // as a string together with the data source headers.
        if (this is IoTFilePlayer && strURL.startsWith("content")) {
            val fileUri = Uri.parse(strURL)
            try {
                // The descriptor is handed to the player and closed right away. Any failure is
                // printed and moves the player to ERROR.
                context.contentResolver.openFileDescriptor(fileUri, "r").apply {
                    try {
                        setPlayerDataSource(this)
                    } finally {
                        this!!.close()
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                playState = IoTPlayerStateEnum.ERROR
                updateState(playState)
                // Returning here skips the volume, decoder, request id and font setup for a source
                // that could not be opened.
                return
            }
        } else {
            setPlayerDataSource(strURL, dataSource.headers)
        }
        //设置播放初始化音量

        param.muted?.let { mute ->
            setVolume(if (!mute) dataSource.volumeVal else 0F)
        }


        // For the initial volume above, a null muted value leaves volume untouched, false uses the
        // data source volume, and true sets 0. Because this goes through setVolume, a secondary
        // lens in multi-lens play only takes effect when the value is 0.
        enableHwDecoder(hardwareDecode)

        requestId = mPlayerDataSource.reqId
        IoTLogger.d(TAG, "$streamTag getReqId, request id = $requestId")
        setIdForRequest(requestId)

        // The watermark font path is sent only when it is non-empty.
        if (!TextUtils.isEmpty(param.waterMarkFontPath)) {
            native_polaris_setFontPath(param.waterMarkFontPath)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 播放回调
    ///////////////////////////////////////////////////////////////////////////
    override fun onPOLARISPlayerInfo(
        player: POLARISMediaPlayer,
        info: Int,
        arg1: Int,
        arg2: Int,
        msg: String
    ) {
        // Each callback is handled in its own coroutine on a shared single-thread dispatcher, so
        // handlers leave the native callback thread and run one at a time in arrival order, holding
        // the player lock. Codes not listed here are dropped.
        GlobalScope.launch(callbackDispatcher) {
            // This is the same monitor that the @Synchronized start, pause and stop use, so a
            // handler never interleaves with them. When handlePrepared calls start, it re-enters
            // the lock, which JVM monitors allow.
            synchronized(this@IoTMediaPlayer) {
            when (info) {
                POLARIS_MEDIA_ERROR -> handleError(arg1)
                POLARIS_MEDIA_PREPARED -> handlePrepared(player)
                POLARIS_MEDIA_VIDEO_SIZE_CHANGE -> handleVideoSizeChanged(
                    player,
                    arg1,
                    arg2
                )
                POLARIS_MEDIA_PLAYBACK_COMPLETE -> handleCompletion(player)
                POLARIS_MEDIA_BUFFERING_UPDATE -> handleBufferingUpdate(
                    player,
                    arg1
                )
                POLARIS_MEDIA_MESSAGE -> handleMessage(player, arg1, arg2)
                POLARIS_MEDIA_INFO -> handleInfo(arg1)
                POLARIS_MEDIA_STOPPED -> handleStopped(player)
                else -> {
                }
            }
            }
        }
    }

    /**
     * 错误处理
     *
     * @param error 错误码
     */
    private fun handleError(error: Int) {
        IoTLogger.e(TAG, "$streamTag onError, error code=[$error], player=[$this]")
        // ERROR is reported with the native error code, unlike updateState, which always sends -1.
        playState = IoTPlayerStateEnum.ERROR
        notifyStateChanged(playState, error)
    }

    /**
     * 播放准备完成
     *
     * @param mp
     */
    private fun handlePrepared(mp: POLARISMediaPlayer?) {
        IoTLogger.i(TAG, "$streamTag onPrepared, player=[$mp]")
        // PREPARING_TO_START means start was called while still preparing; that request is carried
        // out below by calling start after the surface is attached.
        playState = if (playState == IoTPlayerStateEnum.PREPARING_TO_START) {
            IoTPlayerStateEnum.PREPARED_TO_START
        } else {
            IoTPlayerStateEnum.PREPARED
        }
        updateState(playState)
        IoTLogger.i(TAG, "$streamTag onPrepared setSurface $surfaceHolder, when onPrepared")
        // This goes through the override, which now forwards the stored holder to native code
        // because the state counts as prepared.
        setSurfHolder(surfaceHolder)
        if (playState == IoTPlayerStateEnum.PREPARED_TO_START) {
            start()
        }
    }

    /**
     * 视频宽/高改变的回调
     *
     * @param mp
     * @param width  视频宽
     * @param height 视频高
     */
    private fun handleVideoSizeChanged(mp: POLARISMediaPlayer, width: Int, height: Int) {
        IoTLogger.e(
            TAG,
            "$streamTag onVideoSizeChanged, width=$width, height=$height, player=$mp"
        )
        // This is only forwarded to the listener; playState is not changed.
        playerListener?.onPlayerVideoSize(this, width, height) ?: run { IoTLogger.e(TAG, "$streamTag onVideoSizeChanged, but mPlayerCtrl is null") }
    }

    /**
     * 播放完成时，通知用户播放器已经播放完成
     *
     * @param mp
     */
    private fun handleCompletion(mp: POLARISMediaPlayer) {
        IoTLogger.i(TAG, "$streamTag onCompletion, player=$mp")
        playState = IoTPlayerStateEnum.COMPLETED
        updateState(playState)
    }

    /**
     * 播放源停止时，通知用户播放已停止
     *
     * @param mp
     */
    private fun handleStopped(mp: POLARISMediaPlayer?) {
        IoTLogger.e(TAG, "$streamTag onStopped, player=[$mp]")
        // STOPPED is set only here, from the native event, after stop has left the state at
        // STOPPING. release is then called on the player that sent the event.
        playState = IoTPlayerStateEnum.STOPPED
        updateState(playState)
        mp?.release()
    }

    /**
     * callback to update player buffer percent
     * @param percent
     */
    private fun handleBufferingUpdate(mp: POLARISMediaPlayer, percent: Int) {
        bufferingPercent = percent
        IoTLogger.e(
            TAG, streamTag + " onBufferingUpdate, percent=["
                    + bufferingPercent + "], player=["
                    + mp + "]"
        )
    }

    /**
     * 处理播放器信息：缓冲开始/结束、开始渲染
     * @param info
     */
    private fun handleInfo(info: Int) {
        IoTLogger.i(TAG, "$streamTag onInfo, info=[$info], player=[$this]")
        // Buffering start and end are notified without changing playState, so isPlaying keeps its
        // value during a stall.
        when (info) {
            POLARIS_PLAYER_INFO_BUFFERING_START -> updateState(IoTPlayerStateEnum.BUFFERING_START)
            POLARIS_PLAYER_INFO_BUFFERING_END -> updateState(IoTPlayerStateEnum.BUFFERING_END)
            // This is where a start from any state other than PAUSED turns into PLAYING; the trace
            // message is sent before the state change.
            POLARIS_PLAYER_INFO_RENDERING_START -> {
                playState = IoTPlayerStateEnum.PLAYING
                notifyTrace(IoTPlayerTraceEnum.MSG_TRACE_PLAYBACK_RENDER)
                updateState(playState)
            }
            else -> IoTLogger.i(TAG, "$streamTag onInfo, info is info=$info, player=$this")
        }
    }

    /**
     * This is only logged; no listener is told about the near-end message.
     */
    private fun handleNearEnd() {
        IoTLogger.i(TAG, "$streamTag onPlaybackNearEnd")
    }

    /**
     * 通知播放轨迹
     * @param traceMsg
     */
    fun notifyTrace(traceMsg: IoTPlayerTraceEnum) {
        // The trace is sent as its enum ordinal under MSG_TRACE_PATH_ADD, so reordering
        // IoTPlayerTraceEnum changes the numbers that listeners receive.
        playerListener?.onPlayMessage(IoTPlayerMsgEnum.MSG_TRACE_PATH_ADD, traceMsg.ordinal)
    }

    /**
     * notify PlayerCtrl to update play message
     * @param code
     * @param extra
     */
    fun onPlayMessage(code: IoTPlayerMsgEnum, extra: Int) {
        IoTLogger.i(
            TAG, streamTag + " on pay Message, code=["
                    + code + "], extra=[" + extra + "], player=["
                    + this + "]"
        )
        if (playerListener != null) {
            playerListener!!.onPlayMessage(code, extra)
        }
    }

    private fun handleMessage(
            mp: POLARISMediaPlayer,
            messageInfo: Int,
            extra: Int
    ) {
        // The checks run in order and the first match returns: the two error codes, then near-end,
        // then unsupported codec at error level, and only then the reached-edge report.
        IoTLogger.i(TAG, streamTag + " onMessage, messageInfo=" + messageInfo + ", extra=" + extra + ", player=" + mp)
        // 以下错误码将播放状态切换为错误
        if (messageInfo == -29
            || messageInfo == 400
        ) {
            playState = IoTPlayerStateEnum.ERROR
            notifyStateChanged(playState, messageInfo)
            return
        } else if (messageInfo == PolarisPlayerInfo.POLARIS_PLAYER_MESSAGE_TIMELINE_NEAR_END) {
            // 播放接近结束
            handleNearEnd()
            return
        } else if (extra == PolarisPlayerInfo.POLARIS_INFO_LEVEL_ERROR
            && (messageInfo == PolarisPlayerInfo.POLARIS_PLAYER_MESSAGE_VCODEC_UNSUPPORTED
                || messageInfo == PolarisPlayerInfo.POLARIS_PLAYER_MESSAGE_NOAUDIO_UNSUPPORTVIDEO)
        ) {
            onPlayMessage(IoTPlayerMsgEnum.MSG_VIDEO_CODEC_UNSUPPORTED, -1)
            return
        }

        ///////////////////////////////////////////////////////////////////////////
        // 上报视频边缘信息
        ///////////////////////////////////////////////////////////////////////////
        if (extra == PolarisPlayerInfo.POLARIS_INFO_LEVEL_REACHED_EDGE) {
            onPlayMessage(IoTPlayerMsgEnum.MSG_REACHED_EDGE, messageInfo)
        }
    }

    /**
     * 更新播放器播放状态 并在 callback 回调到UI中
     * @param state
     */
    fun updateState(state: IoTPlayerStateEnum) {
        // A code of -1 marks a state change that carries no error code.
        notifyStateChanged(state, -1)
    }

    fun notifyStateChanged(state: IoTPlayerStateEnum, code: Int) {
        IoTLogger.i(
            TAG, "$streamTag onPlayStateChanged, state=[" + state
                    + "], code=[" + code + "], player=[" + this + "]"
        )
        if (playerListener != null) {
            playerListener!!.onPlayStateChanged(state, code)
        }
    }

    @Synchronized
    override fun start() {
        IoTLogger.d(TAG, "$streamTag start player, current state=$playState, player=$this")
        if (isPaused()) {
            // Only a resume from PAUSED sets PLAYING directly, and it notifies no listener.
            // Otherwise PLAYING comes from info POLARIS_PLAYER_INFO_RENDERING_START in handleInfo.
            super.start()
            playState = IoTPlayerStateEnum.PLAYING
        } else if (playState != IoTPlayerStateEnum.PREPARING) {
            try {
                super.start()
            } catch (e: IllegalStateException) {
                handleError(MEDIA_ERROR_START)
                IoTLogger.e(TAG, "$streamTag start player exception e = %s", e)
            }
        } else {
            // This is a deferred start: handlePrepared sees this state and calls start once the
            // player is ready. No listener is notified here.
            playState = IoTPlayerStateEnum.PREPARING_TO_START
        }
    }

    @Synchronized
    override fun pause() {
        IoTLogger.d(TAG, "$streamTag Pause player=[$this]")
        // Only PLAYING can be paused; in any other state the call only logs. A native failure
        // becomes ERROR with MEDIA_ERROR_PAUSE.
        if (isPlaying()) {
            try {
                super.pause()
                playState = IoTPlayerStateEnum.PAUSED
                updateState(playState)
            } catch (e: IllegalStateException) {
                handleError(MEDIA_ERROR_PAUSE)
                IoTLogger.e(TAG, "$streamTag pause player exception", e)
            }
            return
        }
        IoTLogger.e(TAG, "$streamTag Pause Player failed, current state=$playState, player=this")
    }

    @Synchronized
    override fun stop() {
        IoTLogger.d(
            TAG,
            "$streamTag stop, currentState=$playState, player=$this"
        )
        // Only states ordered after STOPPING are acted on, so a repeated call, or a call in a
        // state at or before STOPPING, does nothing.
        if (playState > IoTPlayerStateEnum.STOPPING) {
            playState = IoTPlayerStateEnum.STOPPING
            // The surface is detached before the native stop, so it is cleared even if super.stop
            // throws.
            setSurfHolder(null)
            try {
                super.stop()
            } catch (e: IllegalStateException) {
                handleError(MEDIA_ERROR_STOP)
                IoTLogger.e(TAG, "$streamTag stop player exception", e)
            }
        }
    }

    fun isValidRotation(rotation: Int): Boolean {
        IoTLogger.i(
            TAG,
            "$streamTag checkVideoRotation, rotation is $rotation"
        )
        // For example, 90 passes, while -90, 45 and 360 are rejected with an error log.
        val validRotations = listOf(0, 90, 180, 270)
        return if (validRotations.contains(rotation)) {
            true
        } else {
            IoTLogger.e(
                TAG,
                "$streamTag rotation must in $validRotations"
            )
            false
        }
    }

    /**
     * 设置视频旋转到指定角度
     *
     */
    override fun setVideoRotation(rotation: Int) {
        if (!isValidRotation(rotation)) {
            return
        }
        setOption(POLARISOption.POLARIS_MEDIA_VIDEO_ROTATION_DEGREE, rotation.toLong())
    }

    override fun setVideoLogo(path: String?, coords: FloatArray?) {
        IoTLogger.d(TAG, "$streamTag set video logo, path is $path")
        super.native_polaris_setVideoLogo(path, coords)
    }

    override fun setPlaybackRate(rate: Float): Boolean {
        IoTLogger.d(TAG, "$streamTag setPlaybackRate, rate=$rate, player=$this")
        // The rate is stored before the native call, so getPlaybackRate reports it even when
        // setPlayerSpeed returns false.
        if (isPrepared()) {
            playbackRate = rate
            return super.setPlayerSpeed(rate.toDouble())
        }
        IoTLogger.w(
            TAG,
            "$streamTag setPlaybackRate failed, player is not prepared, current state=$playState, player=$this"
        )
        return false
    }

    fun switchPlayerDataSource(strURL: String?, seekParam: IoTPlayerSeekParam) {
        // 回放传参
        mSeekParam = seekParam
        IoTLogger.d(TAG, "$streamTag switchPlayerDataSource, url : [$strURL] ")
        /* 根据IoTPlayerSeekParam获取播放器起始位置和结束位置 */
        val beginTime = seekParam.beginTime
        // An end earlier than the begin is clamped: begin 100 and end 50 send 1, 100, 100.
        var endTime = seekParam.endTime
        if (endTime < beginTime) {
            endTime = beginTime
        }
        super.switchPlayerDataSource(strURL, mutableListOf(1L, beginTime, endTime).toLongArray())
    }


    override fun seekTo(pos: Int) {
        var pos = pos
        // Negative positions are clamped, so -20 seeks to 0.
        if (pos < 0) {
            pos = 0
        }
        IoTLogger.d(
            TAG, "$streamTag seek player, current state=["
                    + playState + "], pos=" + pos + ", player=[" + this
                    + "]"
        )
        if (isPrepared()) {
            // The stored rate is reset before the seek, even if the seek then fails.
            playbackRate = 1.0f
            try {
                super.seekTo(pos)
            } catch (e: IllegalStateException) {
                handleError(MEDIA_ERROR_SEEK)
                IoTLogger.e(TAG, "$streamTag seekTo player exception", e)
            } catch (e: IllegalArgumentException) {
                handleError(MEDIA_ERROR_SEEK)
                IoTLogger.e(TAG, "$streamTag seekTo player exception", e)
            }
        } else {
            IoTLogger.e(
                TAG,
                "$streamTag Player seekTo failed, current state=$playState, player=$this"
            )
        }
    }

    /**
     * Same as start, so resuming from PAUSED sets PLAYING without a listener notification.
     */
    override fun resume() {
        start()
    }

    override fun screenshot(bWithTimeMarker: Boolean): Bitmap? {
        if (!isPrepared()) {
            IoTLogger.w(
                TAG,
                "$streamTag screenshot failed, player is not prepared, state=$playState, player=$this"
            )
        }
        return super.getSnapShot(true, bWithTimeMarker)
    }

    override fun screenshot(bWithTimeMarker: Boolean, listener: IScreenshotListener?) {
        // The bitmap is captured synchronously on the calling thread before the wrapper passes it
        // to the listener.
        ScreenshotListenerWrapper(listener).onScreenshotFrame(screenshot(bWithTimeMarker))
    }

    override fun getScaleRation(): Float {
        if (isPrepared()) {
            val ratio = LongArray(1)
            getOption(POLARISOption.POLARIS_RENDER_SCALE_RATIO, ratio)
            // This reverses the percentage encoding, so a stored 150 reads back as 1.5.
            return ratio[0].toFloat() / 100
        } else {
            IoTLogger.w(
                TAG,
                "$streamTag getScaleRation failed, player is not prepared, state = [$playState]"
            )
        }
        return 0f
    }

    override fun getVideoAspectRatio(): IntArray {
        // Native codes map to width and height pairs: 1 gives 4:3, 2 gives 16:9 and 3 gives
        // 100:221, and any other code also yields 16:9.
        return when (super.getAspectRatio()) {
            1 -> intArrayOf(4, 3)
            3 -> intArrayOf(100, 221)
            2 -> intArrayOf(16, 9)
            else -> intArrayOf(16, 9)
        }
    }

    override fun setOnPOLARISReorderListener(listener: POLARISMediaPlayer.OnPOLARISReorderListener?) {
        // The caller's listener is wrapped before it is registered; a null listener is wrapped as
        // well.
        super.setOnPOLARISReorderListener(
            OnPOLARISReorderListenerWrapper(
                listener
            )
        )
    }

    override fun getBitrateValue(): Long {
        //获取码流信息有其余接口，此处暂未集成
        return 0
    }

    override fun getBitrate(): Long {
        // The value is read through a single-element array and is 0 before preparation; getPlayFPS
        // and getOption follow the same pattern.
        return if (isPrepared()) {
            val value = LongArray(1)
            super.getOption(-2147483628, value)
            value[0]
        } else {
            IoTLogger.w(
                TAG,
                streamTag + " getDownloadBitrate failed, player is not prepared, state=" + playState + ", player=" + this
            )
            0
        }
    }

    override fun getPlayFPS(): Long {
        return if (isPrepared()) {
            val value = LongArray(1)
            super.getOption(-2147483627, value)
            value[0]
        } else {
            IoTLogger.w(
                TAG,
                streamTag + " getPlayFPS failed, player is not prepared, state=" + playState + ", player=" + this
            )
            0
        }
    }

    override fun getPlayMode(): String {
        return "http"
    }

    override fun getOption(cfgId: Int): Long {
        // The native value fills the first slot of a one-element array and is returned as is; 0 is
        // returned while unprepared.
        if (isPrepared()) {
            val u32Cfg = LongArray(1)
            super.getOption(cfgId, u32Cfg)
            return u32Cfg[0]
        } else {
            IoTLogger.w(
                TAG,
                streamTag + " getOption failed, player is not prepared, state=[" + playState + "], player=[" + this + "]"
            )
            return 0
        }
    }

    companion object {
        private const val TAG = "IoTMediaPlayer"

        /**
         * One thread is shared by every instance, so callbacks from different players are also
         * serialized against each other. It is never shut down in this class.
         */
        private val callbackDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        ///////////////////////////////////////////////////////////////////////////
        // Error Message Define
        ///////////////////////////////////////////////////////////////////////////
        const val MEDIA_ERROR_START = 300001
        /**
         * These codes are passed to handleError when the matching native call throws, and they
         * reach listeners through notifyStateChanged.
         */
        const val MEDIA_ERROR_STOP = 300002
        const val MEDIA_ERROR_PAUSE = 300003
        const val MEDIA_ERROR_SEEK = 300004

        ///////////////////////////////////////////////////////////////////////////
        // Player Life Cycle
        ///////////////////////////////////////////////////////////////////////////
        /**
         * 加载player的相关依赖库
         */
        @JvmStatic
        fun loadPlayerLibraries() {
            // The audio talk library is loaded before the player libraries, and native player logs
            // are then routed through logAtLevel.
            IoTSoLoader.loadLibrary("polarisaudiotalk")
            POLARISMediaPlayer.loadLibraries()
            POLARISMediaPlayer.setLoggingCallback { level, msg -> logAtLevel("mediaPlayerLog", level, msg) }
        }

        // 按播放器日志等级输出：0 debug，1 info，2 warning，3 error
        private fun logAtLevel(tag: String, level: Int, msg: String?) {
            // Levels outside 0 to 3 are dropped: level 2 logs as a warning, while level 4 prints
            // nothing.
            val message = "level=$level msg=$msg"
            when (level) {
                0 -> IoTLogger.d(tag, message)
                1 -> IoTLogger.i(tag, message)
                2 -> IoTLogger.w(tag, message)
                3 -> IoTLogger.e(tag, message)
                else -> {
                }
            }
        }
    }
}
