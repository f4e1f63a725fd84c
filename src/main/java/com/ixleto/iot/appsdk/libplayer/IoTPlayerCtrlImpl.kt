/*
 * Drives one video view: it owns a SurfaceView and a poster ImageView, builds an RTC, standard or
 * file player for the current data source, and passes player callbacks on to a wrapped listener.
 * Calls flow from a prepare method through createPlayer and preparePlayer to start, while seekTo,
 * pause, resume and stop reuse or replace the player held in mPlayer. A Handler on the
 * constructing thread's looper runs retries: preparePlayer arms a delayed retry for RTC players,
 * the inner listener cancels it on PLAYING or queues faster retries for some error codes, and
 * stop() cancels every pending one. The stopped flag, lastRequestId and the player cache, keyed by
 * productKey plus deviceName and by lensId, keep late callbacks and stale URL replies from acting
 * on a newer session.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.StringUtil
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlaybackTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListenerWrapper
import com.ixleto.iot.appsdk.libplayer.hook.OnCustomDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnDianYunDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnYUVDataListener

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Video player controller (Multi-Implementation).
 *
 * @param mContext Context
 */
class IoTPlayerCtrlImpl(
    private val mContext: Context,
    private val mSurfaceInitCallback: IoTPlayerCtrlInterface.SurfaceViewInitCallback?,
) : SurfaceHolder.Callback, IoTPlayerCtrlInterface, SurfaceTexture.OnFrameAvailableListener {

    /** Retry playback interval */
    private var mPlayRetryTimeMS: Long = 30 * 1000

    /** Retry count for connection failures */
    private var mErrorRetryCount = 0

    /** volume */
    private var mVolume = 1.0f

    /**
     * Rotation in degrees, reapplied to each player on start and seek and used by
     * updatePosterViewLayout, where only 90 and 270 change the poster size.
     */
    private var mVideoRotation = 0

    /** video player encapsulation. (multiple implementations) */
    @Volatile
    private var mPlayer: IoTMediaPlayer? = null

    /** video display container / surface create / intialize. */
    private var mSurfaceView: SurfaceView? = null

    /** poster view */
    private var mPosterView: ImageView? = null

    /** video source related properties：productKey、deviceId、lensIndex. */
    private var mPlayerDataSource: IoTPlayerDataSource? = null

    /** Player type */
    private var mPlayerType: IoTPlayerTypeEnum? = null

    /** Player state listener wrapped, set by setOnPlayerListener */
    private var onPlayerListener: IIoTPlayerListenerWrapper? = null

    /**
     * Last param given to prepare; retries, prepare(filepath) and seekTo reuse it when they build
     * a player, and its playerViewBgColor paints the poster background.
     */
    private var mPlayerParam: IoTPlayerParam = IoTPlayerParam()

    /** Playback Parameter */
    private var mSeekParam: IoTPlayerSeekParam? = null

    /** id of the latest play url request; older responses are ignored */
    @Volatile
    private var lastRequestId: String? = null

    /**
     * External surface from setExternalSurface; while it is non-null it takes priority over the
     * SurfaceView holder in createPlayer and refreshPlayerConfig, and the surface callbacks then
     * leave the player's holder alone.
     */
    private var mSurface: Surface? = null

    /**
     * Posted 3000 ms after preloadLiveStart so that the preloaded player's cache entry is removed.
     */
    private val preloadStopRunnable = Runnable { preloadLiveStop() }

    /** Video decode mode: Software / Hardware */
    private var mVideoDecodeMode: VideoDecodeModeEnum = VideoDecodeModeEnum.HARDWARE

    /** Speed control. */
    private var playbackRate: Float = 0f

    /**
     * Replaced from the seek param in prepare(param, seekParam) and seekTo; seekTo keeps the old
     * value when it gets a null param.
     */
    private var mPlaybackType: IoTPlaybackTypeEnum? = IoTPlaybackTypeEnum.TYPE_NORMAL

    /** Channel Mode */
    private var channelMode: ChannelModeEnum = ChannelModeEnum.NONE

    /** playback mode. */
    @Volatile
    private var isPlaybackMode = false

    /**
     * Set only by stop() and cleared by every prepare, start and seekTo path; while it is true,
     * listener callbacks are not forwarded, seekTo does nothing and a queued retry exits before
     * touching the player.
     */
    @Volatile
    private var stopped = false

    /** Runs a task on the worker thread of the player calls; set by IoTPlayerDelegateHandler. */
    @Volatile
    internal var callRunner: ((() -> Unit) -> Unit)? = null

    /**
     * The four data listeners are stored here so that createPlayer can attach them to each new RTC
     * player; their setters also push them to the current RTC player.
     */
    private var dianYunDataListener: OnDianYunDataListener? = null

    private var encodedDataListener: OnEncodedDataListener? = null

    private var yuvDataListener: OnYUVDataListener? = null

    private var customDataListener: OnCustomDataListener? = null

    /** Player state inner listener, forwards to the wrapped listener */
    private val playerStateInnerListener: IIoTPlayerListener = object : IIoTPlayerListener {
        // A trace-add message carries an IoTPlayerTraceEnum ordinal in extra and is only recorded,
        // never forwarded; every other message reaches the host listener unless stopped.
        override fun onPlayMessage(code: IoTPlayerMsgEnum, extra: Int) {
            if (code == IoTPlayerMsgEnum.MSG_TRACE_PATH_ADD) {
                // For example, extra 0 selects the first enum entry, and an extra outside the
                // entry range returns without recording anything.
                val traceMsg = IoTPlayerTraceEnum.entries.firstOrNull { it.ordinal == extra } ?: return
                addTracePath(traceMsg)
                return
            }
            if (onPlayerListener != null && !stopped) {
                onPlayerListener!!.onPlayMessage(code, extra)
            }
        }

        // Performs side effects for some states first, then forwards the state; the retry branches
        // and the paused-buffering case return early and are never forwarded.
        override fun onPlayStateChanged(playState: IoTPlayerStateEnum, code: Int?) {
            when (playState) {
                IoTPlayerStateEnum.PLAYING -> {
                    // The saved volume is reapplied on every PLAYING so that mute from prepare, or
                    // a volume read back in pause, seekTo or destroyPlayer, carries over to this
                    // player.
                    iotMediaPlayer?.setVolume(mVolume)
                    // Reaching PLAYING cancels the watchdog retry that preparePlayer armed for RTC
                    // players.
                    if (mHandler.hasMessages(MSG_RETRY_PLAY)) {
                        IoTLogger.d(TAG, "$logTag RETRY, remove msg: MSG_RETRY_PLAY")
                        mHandler.removeMessages(MSG_RETRY_PLAY)
                    }
                    // A positive rate is pending; it is applied once and reset to 0 so that later
                    // PLAYING states do not apply it again.
                    if (playbackRate > 0f && iotMediaPlayer != null) {
                        iotMediaPlayer!!.setPlaybackRate(playbackRate)
                        playbackRate = 0f
                    }
                    hidePosterView()
                }
                // These states have no side effect here and are only forwarded.
                IoTPlayerStateEnum.PREPARED,
                IoTPlayerStateEnum.STOPPED,
                IoTPlayerStateEnum.STOPPING,
                IoTPlayerStateEnum.PREPARING,
                IoTPlayerStateEnum.PREPARING_TO_START,
                IoTPlayerStateEnum.PREPARED_TO_START,
                IoTPlayerStateEnum.BUFFERING_END,
                IoTPlayerStateEnum.PAUSED,
                IoTPlayerStateEnum.COMPLETED -> {
                }
                IoTPlayerStateEnum.ERROR -> {
                    // For code 100000, the first two failures in a row are retried after 1 s and
                    // not forwarded (count becomes 1, then 2); the third brings the count to 3,
                    // resets it to 0 and lets the ERROR through to the listener.
                    if (code == 100000) {
                        IoTLogger.i(TAG, "$logTag RETRY PLAY : ERROR_CODE_CON_FAILED")
                        mErrorRetryCount++
                        if (mErrorRetryCount <= 2) {
                            mHandler.sendEmptyMessageDelayed(MSG_ERROR_RETRY_PLAY, 1000L)
                            return
                        }
                        mErrorRetryCount = 0
                    }
                    // Codes 1000010 and 1000003 each add a trace entry and queue an immediate
                    // retry, and are never forwarded.
                    if (code == 1000010) {
                        IoTLogger.d(TAG, "$logTag RETRY PLAY : ERROR_CODE_INVALID_RTC_CHANNEL")
                        addTracePath(IoTPlayerTraceEnum.MSG_TRACE_INVALID_RTC_CHANNEL)
                        mHandler.sendEmptyMessage(MSG_RETRY_PLAY)
                        return
                    }
                    if (code == 1000003) {
                        IoTLogger.d(TAG, "$logTag RETRY PLAY : MSG_TRACE_P2P_PLAY_FAILED")
                        addTracePath(IoTPlayerTraceEnum.MSG_TRACE_P2P_PLAY_FAILED)
                        mHandler.sendEmptyMessage(MSG_RETRY_PLAY)
                        return
                    }
                }
                // BUFFERING_START from a paused player is swallowed, so the listener sees
                // buffering only while playback runs.
                IoTPlayerStateEnum.BUFFERING_START -> {
                    if (iotMediaPlayer?.isPaused() == true) {
                        return
                    }
                }
            }
            if (onPlayerListener != null && !stopped) {
                onPlayerListener!!.onPlayStateChanged(playState, code)
            }
        }

        // Video size is forwarded under the same stopped gate as the other events.
        override fun onPlayerVideoSize(player: IoTPlayerInterface?, width: Int, height: Int) {
            if (onPlayerListener != null && !stopped) {
                onPlayerListener!!.onPlayerVideoSize(player, width, height)
            }
        }
    }

    /** Handler | message with retryPlay */
    private val mHandler: Handler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        // MSG_RETRY_PLAY restarts the session; MSG_ERROR_RETRY_PLAY clears both queues and then
        // posts MSG_RETRY_PLAY, so an error retry and a pending watchdog retry collapse into one.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_RETRY_PLAY -> {
                    // The retry runs on the worker thread of the other player calls, so
                    // stop/prepare/start never run alongside them; a stop() before it cancels it.
                    val retry = retry@{
                        // stopped is checked when the task runs, not when the message arrives, so
                        // a stop() issued in between still wins.
                        if (stopped) return@retry
                        IoTLogger.i(TAG, "$logTag do MSG_RETRY_PLAY")
                        // The seek param is captured before stop(), because stop() clears
                        // mSeekParam; without this copy a playback retry would fall back to a live
                        // prepare.
                        val seekParam = mSeekParam
                        stop()
                        if (mPlayerDataSource != null) {
                            // The data source's retry() result is only logged as the channel index
                            // here.
                            val index = mPlayerDataSource!!.retry()
                            IoTLogger.d(TAG, "$logTag start retry play，channelIndex = [$index]")
                        }
                        // A null seek param re-prepares live, otherwise playback with the same
                        // range; either way start() follows.
                        if (seekParam == null) {
                            prepare(playerParam)
                        } else {
                            prepare(playerParam, seekParam)
                        }
                        start()
                    }
                    // Without a callRunner the retry runs in a GlobalScope coroutine on the
                    // default dispatcher.
                    callRunner?.invoke(retry) ?: GlobalScope.launch { retry() }
                }
                MSG_ERROR_RETRY_PLAY -> {
                    removeRetryMessages("MSG_ERROR_RETRY_PLAY")
                    sendEmptyMessage(MSG_RETRY_PLAY)
                }
            }
        }
    }

    /** trace path, for debug */
    private val tracePaths: ArrayList<TraceMsgItem> = ArrayList()

    /**
     * One trace step with its wall-clock time in ms; getTracePathMsg measures each step against
     * the first step and against the previous one.
     */
    data class TraceMsgItem(val msg: IoTPlayerTraceEnum, val time: Long)

    /** log tag : identification to device and src number. */
    private val logTag: String
        get() = "${mPlayerDataSource?.deviceName}_${mPlayerDataSource?.lensId ?: 0}"

    /**
     * Current player; it is null after destroyPlayer and after preloadLiveStart hands its player
     * to the cache.
     */
    override val iotMediaPlayer: IoTMediaPlayer?
        get() = mPlayer

    override val playbackType: IoTPlaybackTypeEnum?
        get() = mPlaybackType

    override val playerParam: IoTPlayerParam
        get() = mPlayerParam

    /**
     * Set by createPlayer to the type actually built or taken from the cache, and in seekTo to the
     * type chosen there.
     */
    val playerType: IoTPlayerTypeEnum?
        get() = mPlayerType

    override val surfaceView: SurfaceView?
        get() = mSurfaceView

    /**
     * Read by createPlayer when it builds a player, so a change affects only players built
     * afterwards.
     */
    override val videoDecodeMode: VideoDecodeModeEnum
        get() = mVideoDecodeMode

    /**
     * Always tears down the current player first. For an RTC request with a data source, it reuses
     * a cached player unless that player is in ERROR, in which case the entry is evicted. A reused
     * player is rebound by refreshPlayerConfig; otherwise a new player of the requested type is
     * built on the SurfaceView holder with the current decode mode and the inner listener.
     */
    private fun createPlayer(type: IoTPlayerTypeEnum): IoTMediaPlayer {
        destroyPlayer()
        IoTLogger.d(TAG, "$logTag createPlayer, playerType=$type")
        var cachedPlayer: IoTRtcPlayer? = null
        val dataSource = mPlayerDataSource
        if (IoTPlayerTypeEnum.PLAYER_RTC == type && dataSource != null) {
            // The cache key joins the two strings, e.g. productKey "pk" and deviceName "cam" give
            // "pk" + "cam" = "pkcam", and lensId is passed separately.
            val key = dataSource.productKey + dataSource.deviceName
            cachedPlayer = IoTPlayerCache.getPlayer(key, dataSource.lensId, type) as IoTRtcPlayer?
            if (cachedPlayer != null && cachedPlayer.getPlayStatus() == IoTPlayerStateEnum.ERROR) {
                IoTPlayerCache.removePlayer(key, dataSource.lensId)
                cachedPlayer = null
            }
        }
        if (cachedPlayer != null) {
            mPlayerType = cachedPlayer.getPlayerType()
            refreshPlayerConfig(cachedPlayer)
            IoTLogger.i(
                TAG,
                "$logTag get player from cache. ${IoTRtcPlayer::class.simpleName}, playerType=$playerType"
            )
            return cachedPlayer
        }
        // Requires initRenderView to have run; the prepare methods throw before reaching this
        // point when mSurfaceView is null.
        val holder: SurfaceHolder? = mSurfaceView!!.holder
        if (holder == null) {
            IoTLogger.w(TAG, "$logTag surfaceHolder is null")
        } else {
            IoTLogger.i(TAG, "$logTag create player surfaceHolder=$holder")
        }
        // The decode mode is fixed when the player is built; switchVideoDecodeMode changes only
        // later players.
        val isVideoHardwareDecode = mVideoDecodeMode == VideoDecodeModeEnum.HARDWARE
        val player: IoTMediaPlayer = when (type) {
            IoTPlayerTypeEnum.PLAYER_STANDARD -> {
                val standardPlayer = IoTStandardPlayer(
                    mContext, holder!!, isVideoHardwareDecode, this, mPlayerDataSource!!, playerStateInnerListener
                )
                mPlayerType = IoTPlayerTypeEnum.PLAYER_STANDARD
                standardPlayer
            }
            IoTPlayerTypeEnum.PLAYER_FILE -> {
                val filePlayer = IoTFilePlayer(
                    mContext, holder!!, isVideoHardwareDecode, this, mPlayerDataSource!!, playerStateInnerListener
                )
                mPlayerType = IoTPlayerTypeEnum.PLAYER_FILE
                filePlayer
            }
            IoTPlayerTypeEnum.PLAYER_RTC -> {
                val rtcPlayer = IoTRtcPlayer(
                    mContext, holder!!, isVideoHardwareDecode, this, mPlayerDataSource!!, playerStateInnerListener
                )
                mPlayerType = IoTPlayerTypeEnum.PLAYER_RTC
                // Only RTC players receive the data listeners and the external surface at
                // creation; standard and file players get neither here.
                rtcPlayer.setOnYUVDataListener(yuvDataListener)
                rtcPlayer.setOnCustomDataListener(customDataListener)
                rtcPlayer.setOnDianYunDataListener(dianYunDataListener)
                rtcPlayer.setOnEncodedDataListener(encodedDataListener)
                val surface = mSurface
                if (surface != null) {
                    rtcPlayer.setSurf(surface)
                }
                rtcPlayer
            }
        }
        IoTLogger.d(
            TAG,
            "$logTag createPlayer player type is ${player.javaClass.simpleName} currentType is $playerType"
        )
        return player
    }

    /**
     * Creates the SurfaceView and poster view only if they are missing, registers this class as
     * the holder callback with NV21 format, then hands both views to the host callback on the UI
     * thread.
     */
    override fun initRenderView(context: Context) {
        val isVideoHardwareDecode = mVideoDecodeMode == VideoDecodeModeEnum.HARDWARE
        IoTLogger.i(
            TAG, "$logTag Init render view, surfaceView=["
                    + mSurfaceView + "],isVideoHardwareDecode=[" + isVideoHardwareDecode + "]"
        )
        if (mSurfaceView == null) {
            mSurfaceView = SurfaceView(mContext)
        }
        if (mPosterView == null) {
            mPosterView = ImageView(mContext)
        }
        val holder: SurfaceHolder = mSurfaceView!!.holder
        holder.addCallback(this)
        holder.setSizeFromLayout()
        holder.setFormat(ImageFormat.NV21)
        ThreadManager.runOnUiThread {
            mSurfaceInitCallback?.onSurfaceViewInit(mSurfaceView, mPosterView)
        }
    }

    /**
     * This and setZOrderMediaOverlay pass through to the SurfaceView and do nothing before
     * initRenderView.
     */
    override fun setWillNotDraw(willNotDraw: Boolean) {
        mSurfaceView?.setWillNotDraw(willNotDraw)
    }

    override fun setZOrderMediaOverlay(isMediaOverlay: Boolean) {
        mSurfaceView?.setZOrderMediaOverlay(isMediaOverlay)
    }

    /**
     * Replaces any earlier listener; destroy() clears it.
     */
    override fun setOnPlayerListener(listener: IIoTPlayerListener) {
        IoTLogger.i(TAG, "$logTag setOnPlayerListener listener=$listener")
        onPlayerListener = IIoTPlayerListenerWrapper(listener)
    }

    /**
     * This and the next three setters store the listener for RTC players built later and attach it
     * at once if the current player is RTC.
     */
    override fun setOnCustomDataListener(listener: OnCustomDataListener) {
        customDataListener = listener
        if (iotMediaPlayer is IoTRtcPlayer) {
            (iotMediaPlayer as IoTRtcPlayer).setOnCustomDataListener(listener)
        }
    }

    override fun setOnDianYunDataListener(listener: OnDianYunDataListener) {
        dianYunDataListener = listener
        if (iotMediaPlayer is IoTRtcPlayer) {
            (iotMediaPlayer as IoTRtcPlayer).setOnDianYunDataListener(listener)
        }
    }

    override fun setOnEncodedDataListener(listener: OnEncodedDataListener) {
        encodedDataListener = listener
        if (iotMediaPlayer is IoTRtcPlayer) {
            (iotMediaPlayer as IoTRtcPlayer).setOnEncodedDataListener(listener)
        }
    }

    override fun setOnYUVDataListener(listener: OnYUVDataListener) {
        yuvDataListener = listener
        if (iotMediaPlayer is IoTRtcPlayer) {
            (iotMediaPlayer as IoTRtcPlayer).setOnYUVDataListener(listener)
        }
    }

    /**
     * Maps the enum's type value to a channel id and delegates to switchStreamChannel.
     */
    @Deprecated(message = "deprecated", replaceWith = ReplaceWith("use switchStreamChannel(Int)"))
    override fun switchStreamType(streamType: IoTStreamTypeEnum) {
        switchStreamChannel(streamType.type)
    }

    /**
     * Only stores the id on the data source; nothing here restarts the current player.
     */
    override fun switchStreamChannel(streamChannelId: Int) {
        IoTLogger.i(TAG, "$logTag switchStreamType: $streamChannelId")
        mPlayerDataSource?.streamChannelId = streamChannelId
    }

    /**
     * Flips between hardware and software and rebuilds the SurfaceView on the UI thread; the
     * current player keeps the mode it was built with.
     */
    override fun switchVideoDecodeMode() {
        val current: VideoDecodeModeEnum = mVideoDecodeMode
        mVideoDecodeMode =
            if (current === VideoDecodeModeEnum.HARDWARE) VideoDecodeModeEnum.SOFTWARE else VideoDecodeModeEnum.HARDWARE
        IoTLogger.i(TAG, "$logTag switchVideoDecodeMode: $mVideoDecodeMode")
        ThreadManager.runOnUiThread { resetSurfaceView() }
    }

    /**
     * The data source's decode mode replaces any earlier switch.
     */
    override fun setPlayerDataSource(dataSource: IoTPlayerDataSource) {
        mPlayerDataSource = dataSource
        mVideoDecodeMode = dataSource.videoDecodeMode
    }

    /**
     * Always returns true; the value becomes the watchdog delay in preparePlayer, 30000 ms by
     * default.
     */
    override fun setPlayRetryTime(timeMs: Int): Boolean {
        IoTLogger.d(TAG, "$logTag set Play Retry Time, time: %s" + timeMs)
        mPlayRetryTimeMS = timeMs.toLong()
        return true
    }

    /**
     * Returns early when the cache already holds a player for this key and lens. Otherwise it
     * prepares live, caches and starts the RTC player, then drops this controller's reference so
     * that only the cache holds it, and schedules preloadLiveStop 3 s later.
     */
    override fun preloadLiveStart(param: IoTPlayerParam) {
        val dataSource = mPlayerDataSource ?: return
        val key = dataSource.productKey + dataSource.deviceName
        if (IoTPlayerCache.checkExistPlayer(key, dataSource.lensId) != null) {
            IoTLogger.i(TAG, "$logTag preloadLiveStart cache exists: $key ${dataSource.lensId}")
            return
        }
        prepare(param)
        if (iotMediaPlayer is IoTRtcPlayer) {
            val player = iotMediaPlayer as IoTRtcPlayer
            IoTPlayerCache.addPlayer(key, dataSource.lensId, player)
            start()
        }
        // the preloaded player is kept by the cache only
        mPlayer = null
        IoTLogger.i(TAG, "$logTag preloadLiveStart completed: $key ${dataSource.lensId}")
        // The delayed stop uses this controller's handler, so it runs on that handler's looper.
        mHandler.postDelayed(preloadStopRunnable, 3000L)
    }

    /**
     * Needs a data source, otherwise it returns; it only removes the cache entry for this key and
     * lens.
     */
    override fun preloadLiveStop() {
        val dataSource = mPlayerDataSource ?: return
        val key = dataSource.productKey + dataSource.deviceName
        IoTPlayerCache.removePlayer(key, dataSource.lensId)
        IoTLogger.i(TAG, "$logTag preloadLiveStop $key ${dataSource.lensId}")
    }

    /**
     * Live prepare: muted true sets volume 0, false sets 1 and null keeps it. Without a data
     * source or SurfaceView it throws IllegalStateException. It then clears pending retries,
     * selects live mode and always asks for an RTC player with an empty URL and a null seek param,
     * so mSeekParam becomes null and later retries prepare live again.
     */
    override fun prepare(param: IoTPlayerParam) {
        IoTLogger.i(TAG, "$logTag prepare param=${JsonUtils.toJsonString(param)}")
        stopped = false
        mPlayerParam = param
        val muted: Boolean? = param.muted
        if (muted != null) {
            mVolume = if (muted) 0f else 1f
        }
        if (mPlayerDataSource == null || mSurfaceView == null) {
            throw IllegalStateException("$logTag Player dataSource is $mPlayerDataSource, surfaceView is $mSurfaceView")
        }
        removeRetryMessages("prepare(param)")
        isPlaybackMode = false
        channelMode = mPlayerDataSource!!.liveChannel
        mPlayer = createPlayer(IoTPlayerTypeEnum.PLAYER_RTC)
        if (null != iotMediaPlayer) {
            IoTLogger.e(TAG, "$logTag prepare(IoTPlayerParam), player = $iotMediaPlayer")
        }
        preparePlayer(iotMediaPlayer, playerType, "", null, param)
    }

    /**
     * Playback prepare: the same checks, except that it throws IllegalArgumentException. SD card
     * playback always uses RTC; otherwise the data source chooses the type from beginTime and the
     * channel mode. Any type other than RTC first needs a play URL fetched asynchronously.
     */
    override fun prepare(param: IoTPlayerParam, seekParam: IoTPlayerSeekParam) {
        val muted: Boolean? = param.muted
        if (muted != null) {
            mVolume = if (muted) 0f else 1f
        }
        stopped = false
        mPlayerParam = param
        IoTLogger.i(TAG, "$logTag prepare param=$param seekParam=$seekParam")
        if (mPlayerDataSource == null || mSurfaceView == null) {
            throw IllegalArgumentException("$logTag Player dataSource is $mPlayerDataSource, surfaceView is $mSurfaceView")
        }
        removeRetryMessages("prepare(param, seekParam)")
        isPlaybackMode = true
        val isPlaySDCard = seekParam.isPlaySDCard
        mPlaybackType = seekParam.playbackType
        var playUrl = ""
        channelMode = mPlayerDataSource!!.liveChannel
        val type: IoTPlayerTypeEnum =
            if (isPlaySDCard) IoTPlayerTypeEnum.PLAYER_RTC else mPlayerDataSource!!.getPlayerType(
                seekParam.beginTime,
                channelMode
            )
        mPlayer = createPlayer(type)
        // Defers preparePlayer until playUrl is known; the lambda reads playUrl when it runs, so
        // it sees the URL assigned in the callback.
        val function: () -> Unit = {
            IoTLogger.d(
                TAG,
                "$logTag prepare, play url : " + playUrl + ", seek param start time : " + seekParam.beginTime + ", end time : " + seekParam.endTime + ", extra params : " + param
            )
            if (null != iotMediaPlayer) {
                IoTLogger.d(
                    TAG,
                    "$logTag prepare(String, long[], PLAYBACK_TYPE, String), play url : " + playUrl + ", player = " + iotMediaPlayer
                )
            }
            preparePlayer(iotMediaPlayer, playerType, playUrl, seekParam, param)
        }
        // Every fetch gets a fresh id in lastRequestId, so only the newest prepare or seekTo
        // continues.
        if (type != IoTPlayerTypeEnum.PLAYER_RTC) {
            addTracePath(IoTPlayerTraceEnum.MSG_TRACE_URL_START)
            val requestId = IDMakeUtils.getUUID()
            lastRequestId = requestId
            mPlayerDataSource!!.getPlayUrl(seekParam) { url ->
                if (requestId != lastRequestId) {
                    IoTLogger.w(TAG, "$logTag prepare getPlayUrl. not last request. ignore ")
                    return@getPlayUrl
                }
                // The reply continues only while still in playback mode and while the current
                // player is null or a standard player.
                val inPlayback: Boolean = isPlaybackMode
                        && (iotMediaPlayer == null || iotMediaPlayer?.getPlayerType() == IoTPlayerTypeEnum.PLAYER_STANDARD)
                if (!inPlayback) {
                    IoTLogger.w(TAG, "$logTag prepare getPlayUrl. not in playback. ignore ")
                    return@getPlayUrl
                }
                // A null URL counts as empty: ERROR 1000016 goes through the inner listener, which
                // forwards it unless stopped, and then stop() tears the session down.
                playUrl = url ?: ""
                addTracePath(IoTPlayerTraceEnum.MSG_TRACE_URL_END)
                if (TextUtils.isEmpty(playUrl)) {
                    // empty play url
                    playerStateInnerListener.onPlayStateChanged(IoTPlayerStateEnum.ERROR, 1000016)
                    stop()
                    return@getPlayUrl
                }
                function()
            }
            return
        }
        function()
    }

    /**
     * Builds a file player for the path with a seek param at 0 and the last player param; mute and
     * pending retries are left as they are, and no watchdog is armed because the type is not RTC.
     */
    override fun prepare(filepath: String) {
        IoTLogger.i(TAG, "$logTag prepare filepath=$filepath")
        stopped = false
        if (mPlayerDataSource == null || mSurfaceView == null) {
            throw IllegalStateException("$logTag Player dataSource is $mPlayerDataSource, surfaceView is $mSurfaceView")
        }
        mPlayer = createPlayer(IoTPlayerTypeEnum.PLAYER_FILE)
        preparePlayer(iotMediaPlayer, playerType, filepath, IoTPlayerSeekParam(0), playerParam)
    }

    /**
     * Clears stopped. A paused SD card session restarts through seekTo with the position pause()
     * saved; otherwise the player is started, and a paused playback session that is not on SD card
     * also hides the poster. The saved volume and rotation are reapplied afterwards.
     */
    override fun start() {
        IoTLogger.i(TAG, "$logTag call start. stopped=" + stopped + " player=" + iotMediaPlayer)
        stopped = false
        val player = iotMediaPlayer
        if (player != null) {
            // With no seek param, as in live mode, this is false.
            val isPlaySDCard: Boolean = mSeekParam?.isPlaySDCard == true
            if (isPlaySDCard && player.isPaused()) {
                seekTo(mSeekParam)
            } else {
                if (isPlaybackMode && !isPlaySDCard && player.isPaused()) {
                    hidePosterView()
                }
                player.start()
            }
            IoTLogger.d(TAG, logTag + " start muted=" + playerParam.muted + " mVolume=" + mVolume)
            player.setVolume(mVolume)
            player.setVideoRotation(mVideoRotation)
        }
    }

    /**
     * Does nothing if there is no player or it is already paused. It saves the volume, and for an
     * RTC player it moves the seek param to the current position so that start() can resume from
     * it, then shows a screenshot as the poster before pausing.
     */
    override fun pause() {
        val isPaused: Boolean? = iotMediaPlayer?.isPaused()
        IoTLogger.i(TAG, "$logTag pause. player=$iotMediaPlayer isPaused=$isPaused")
        if (isPaused == true) {
            return
        }
        val player = iotMediaPlayer ?: return
        mVolume = player.getVolume()
        IoTLogger.d(TAG, logTag + " pause mVolume=" + mVolume + " " + player)
        if (player is IoTRtcPlayer) {
            mSeekParam?.let { seekParam ->
                if (!TextUtils.isEmpty(seekParam.filename)) {
                    // Example: beginTime 10000 and seekPos 2000 give startTime 8000; at position
                    // 15000, seekPos becomes 7000 and beginTime becomes 15000.
                    val startTime = seekParam.beginTime - (seekParam.seekPos ?: 0)
                    seekParam.seekPos = (currentAbsoluteTime - startTime).toInt()
                }
                seekParam.beginTime = currentAbsoluteTime
            }
            IoTLogger.d(TAG, "$logTag pause  mSeekParam=$mSeekParam currentAbsoluteTime=$currentAbsoluteTime")
        }
        // The frame is grabbed before pause(), so the poster shows the last frame while the video
        // is paused.
        val bitmap = player.screenshot()
        if (null != bitmap) {
            showPosterView(bitmap)
        }
        player.pause()
    }

    /**
     * Acts only on a paused player. In playback it hides the poster, unless this is SD card
     * playback and the data source does not report isSupportPauseVod. In live mode the poster
     * stays until the inner listener sees PLAYING.
     */
    override fun resume() {
        val isPaused: Boolean? = iotMediaPlayer?.isPaused()
        IoTLogger.i(TAG, logTag + " call resume. player=" + iotMediaPlayer + "  isPaused=" + isPaused)
        if (isPaused != true) {
            return
        }
        iotMediaPlayer?.resume()
        if (isPlaybackMode) {
            // sd card playback keeps the poster unless the device supports pausing vod
            val isPlaySDCard: Boolean = mSeekParam?.isPlaySDCard == true
            if (isPlaySDCard && mPlayerDataSource?.isSupportPauseVod != true) {
                return
            }
            hidePosterView()
        }
    }

    /**
     * Stops if still running, then drops the listener and the external surface; the views and the
     * handler are kept.
     */
    override fun destroy() {
        IoTLogger.i(TAG, "$logTag destroy stopped=$stopped")
        if (!stopped) {
            stop()
        }
        onPlayerListener = null
        mSurface = null
    }

    /**
     * Runs on the UI thread from switchVideoDecodeMode: the host is asked to remove the old view,
     * mSurfaceView is nulled so initRenderView builds a new one while keeping the poster, and any
     * error is swallowed.
     */
    private fun resetSurfaceView() {
        IoTLogger.d(TAG, logTag + " resetSurfaceView for reuse, video decode mode:" + mVideoDecodeMode)
        val surfaceView = mSurfaceView
        if (surfaceView != null) {
            mSurfaceInitCallback?.onSurfaceViewRemove(surfaceView)
            mSurfaceView = null
        }
        try {
            initRenderView(mContext)
        } catch (th: Throwable) {
            //ignore
        }
    }

    /**
     * Refused while stopped, so a session must be prepared or started first. A TYPE_FILE param
     * seeks the current player in place by seekPos; every other case clears retries and either
     * builds an RTC player, seeks the existing RTC player, or fetches a URL for a standard or file
     * player.
     */
    override fun seekTo(seekParam: IoTPlayerSeekParam?) {
        if (stopped) {
            IoTLogger.w(TAG, logTag + " seekTo " + seekParam + " failed,when stopped")
            return
        }
        IoTLogger.i(TAG, logTag + " seekTo " + seekParam)
        stopped = false
        mSeekParam = seekParam
        if (seekParam?.playbackType == IoTPlaybackTypeEnum.TYPE_FILE) {
            iotMediaPlayer?.seekTo(seekParam?.seekPos ?: 0)
            return
        }
        removeRetryMessages("seekTo(seekParam)")
        IoTLogger.d(TAG, logTag + " seekTo seekParam=" + seekParam)
        // A null seek param switches to live mode.
        isPlaybackMode = seekParam != null
        var newPlayerType: IoTPlayerTypeEnum? = null
        mPlaybackType = seekParam?.playbackType ?: playbackType
        val beginTime: Long? = seekParam?.beginTime
        val endTime: Long? = seekParam?.endTime
        val isPlaySDCard: Boolean = seekParam?.isPlaySDCard == true
        // Both values are taken before any player is replaced, so the branches below judge the
        // player that existed at call time.
        val isRtcPlayerCreated: Boolean = iotMediaPlayer is IoTRtcPlayer
        val currentPlayer = iotMediaPlayer
        if (currentPlayer != null) {
            mVolume = currentPlayer.getVolume()
            IoTLogger.d(
                TAG, "$logTag seekTo" + " mVolume=" + mVolume + " mVideoRotation=" + mVideoRotation + "  " + currentPlayer
            )
        }
        // Runs at the end of each branch, in the URL branch only after the reply: it records the
        // new type, reapplies the volume only when it is 0 (mute), and reapplies the rotation.
        val function: () -> Unit = {
            mPlayerType = newPlayerType
            if (mVolume == 0f) {
                iotMediaPlayer?.setVolume(mVolume)
            }
            iotMediaPlayer?.setVideoRotation(mVideoRotation)
        }
        // simple playing
        val recreatePlayer = isPlaySDCard && (!isRtcPlayerCreated || iotMediaPlayer?.isPaused() == true)
        if (!isPlaybackMode || recreatePlayer) {
            newPlayerType = IoTPlayerTypeEnum.PLAYER_RTC
            mPlayer = createPlayer(IoTPlayerTypeEnum.PLAYER_RTC)
            preparePlayer(iotMediaPlayer, playerType, "", seekParam, playerParam)
            (iotMediaPlayer as IoTRtcPlayer).seekTo(seekParam)
            IoTLogger.d(
                TAG,
                logTag + " seek rtc player with create, beginTime = " + beginTime + ",endTime= " + endTime + ", isSdCard = " + isPlaySDCard
            )
            function()
            return
        }

        // A running RTC player on SD card seeks in place without being rebuilt.
        if (isRtcPlayerCreated && isPlaySDCard) { // playback from sdcard.
            newPlayerType = IoTPlayerTypeEnum.PLAYER_RTC
            val player: IoTRtcPlayer = iotMediaPlayer as IoTRtcPlayer
            player.seekTo(seekParam!!)
            IoTLogger.d(
                TAG, (logTag
                        + " seek rtc player, beginTime = "
                        + beginTime + ",endTime=" + endTime
                        + ", isSdCard = " + isPlaySDCard)
            )
            function()
            return
        }

        // Playback not on SD card cannot stay on RTC, so the RTC player is torn down before the
        // URL fetch; a standard player is kept so it can be switched in place.
        if (isRtcPlayerCreated) {
            destroyPlayer()
        }
        addTracePath(IoTPlayerTraceEnum.MSG_TRACE_URL_START)
        val requestId = IDMakeUtils.getUUID()
        lastRequestId = requestId
        mPlayerDataSource!!.getPlayUrl(seekParam!!) { playUrl ->
            // may be the callback from last request
            if (requestId != lastRequestId) {
                IoTLogger.w(TAG, "$logTag seekTo getPlayUrl. not last request. ignore ")
                return@getPlayUrl
            }
            val inPlayback: Boolean = isPlaybackMode
                    && (iotMediaPlayer == null || iotMediaPlayer?.getPlayerType() == IoTPlayerTypeEnum.PLAYER_STANDARD)
            if (!inPlayback) {
                IoTLogger.w(TAG, "$logTag seekTo getPlayUrl. not in playback. ignore ")
                return@getPlayUrl
            }
            addTracePath(IoTPlayerTraceEnum.MSG_TRACE_URL_END)
            // Unlike prepare, an empty URL here reports the error but does not call stop().
            if (TextUtils.isEmpty(playUrl)) {
                // empty play url
                playerStateInnerListener.onPlayStateChanged(IoTPlayerStateEnum.ERROR, 1000016)
                return@getPlayUrl
            }
            // The type is chosen after the reply; seekParam is non-null on this path, so beginTime
            // is too.
            val type = mPlayerDataSource!!.getPlayerType(beginTime!!, channelMode)
            newPlayerType = type

            // to replace if in same type player.
            if (playerType == type && iotMediaPlayer?.isPlaying() == true && isPlaybackMode) {
                iotMediaPlayer!!.switchPlayerDataSource(playUrl, seekParam)
                mPlayerDataSource!!.liveChannel
                iotMediaPlayer!!.seekTo(seekParam.seekPos ?: 0)
                IoTLogger.d(
                    TAG, (logTag
                            + " seek player, beginTime = "
                            + beginTime + ",endTime =  " + endTime + ", isSdCard = " + isPlaySDCard
                            + ", playUrl = " + playUrl)
                )
            } else {
                mPlayer = createPlayer(type)
                preparePlayer(iotMediaPlayer, playerType, playUrl!!, seekParam, playerParam)
                iotMediaPlayer!!.start()
                IoTLogger.d(
                    TAG, (logTag
                            + " seek player with restart, beginTime = "
                            + beginTime + ",endTime= " + endTime + ", isSdCard = "
                            + seekParam.isPlaySDCard
                            + ", playUrl = " + playUrl)
                )
            }
            function()
        }
    }

    /**
     * Stores the seek param, even null, as the session state used by retries and pause. When the
     * data source enables live preload it returns before init and before arming any retry.
     * Otherwise it runs init, applies any buffer-strategy JSON and prepares asynchronously,
     * reporting ERROR -1 and skipping the watchdog if that throws. For RTC players with retry
     * enabled it arms MSG_RETRY_PLAY after mPlayRetryTimeMS, which PLAYING cancels.
     */
    private fun preparePlayer(
        player: IoTMediaPlayer?, type: IoTPlayerTypeEnum?,
        url: String, seekParam: IoTPlayerSeekParam?, param: IoTPlayerParam
    ) {
        mSeekParam = seekParam
        if (player != null) {
            if (mPlayerDataSource?.isEnabledPreloadLive == true) {
                return
            }
            player.init(url, seekParam, param)
            val jsonConfig = mPlayerDataSource!!.playerBufferStrategy
            if (!TextUtils.isEmpty(jsonConfig)) {
                val isSetSuccess = player.setPlayConfigure(jsonConfig)
                IoTLogger.d(TAG, "$logTag setPlayConfigure json:$jsonConfig, result:$isSetSuccess")
            } else {
                IoTLogger.d(TAG, "$logTag setPlayConfigure json:null, result:false")
            }
            try {
                player.preparePlayerAsync()
                IoTLogger.d(
                    TAG,
                    "$logTag preparePlayerAsync player type is " + player.javaClass.simpleName + "  currentType is " + playerType
                )
            } catch (th: Throwable) {
                IoTLogger.e(TAG, "$logTag preparePlayerAsync error:", th)
                playerStateInnerListener.onPlayStateChanged(IoTPlayerStateEnum.ERROR, -1)
                return
            }
        } else {
            IoTLogger.e(TAG, "$logTag preparePlayerAsync failure, because mediaplayer is null")
        }
        val dataSource = mPlayerDataSource
        if (dataSource != null && dataSource.enableRetry() && type == IoTPlayerTypeEnum.PLAYER_RTC) {
            removeRetryMessages("preparePlayerAsync")
            IoTLogger.d(TAG, "$logTag MSG_RETRY_PLAY, player type = $type ")
            mHandler.sendEmptyMessageDelayed(MSG_RETRY_PLAY, mPlayRetryTimeMS)
        }
    }

    /**
     * Rebinds a cached RTC player to this controller: it sets the data source, then the external
     * surface or else the SurfaceView holder, replays a known video size to the listener, and
     * finally routes the player's callbacks to the inner listener.
     */
    private fun refreshPlayerConfig(player: IoTRtcPlayer) {
        IoTLogger.d(TAG, "$logTag refreshPlayerConfig mPlayerDataSource $mPlayerDataSource mVolume=$mVolume")
        player.mPlayerDataSource = mPlayerDataSource!!
        IoTLogger.d(TAG, "$logTag refreshPlayerConfig mSurfaceView $mSurfaceView")
        val surface = mSurface
        if (surface != null) {
            player.setSurf(surface)
        } else if (mSurfaceView != null) {
            player.setSurfHolder(mSurfaceView!!.holder)
        }
        val videoWidth = player.getVideoWidth()
        val videoHeight = player.getVideoHeight()
        // The size is replayed only when both sides are non-zero, i.e. the cached player has
        // already decoded a frame size.
        if (videoWidth != 0 && videoHeight != 0) {
            playerStateInnerListener.onPlayerVideoSize(player, videoWidth, videoHeight)
        }
        player.setPlayerListener(playerStateInnerListener)
    }

    /**
     * Runs once per session: a second call returns at once. It sets the flag first so in-flight
     * callbacks stop forwarding, then cancels retries, clears the seek param, destroys the player
     * (exceptions are logged) and clears the trace.
     */
    override fun stop() {
        // The description is captured before destroyPlayer nulls mPlayer, so the closing log still
        // names the stopped player.
        val playerDesc = iotMediaPlayer.toString()
        IoTLogger.i(TAG, "$logTag stop start $stopped $playerDesc")
        if (stopped) {
            return
        }
        stopped = true
        // remove unfinished retry messages
        removeRetryMessages("stop")
        // clean playback parameters & stop playback
        mSeekParam = null
        try {
            destroyPlayer()
        } catch (e: Exception) {
            //会出现异常
            IoTLogger.e(TAG, "$logTag stop error, [" + e.message + "]")
        }
        clearTracePaths()
        IoTLogger.d(TAG, "$logTag stop end $playerDesc")
    }

    /**
     * mPlayer is nulled before anything else, so getters called during teardown see no player. The
     * volume is read back for the next player, the cache entry for this key and lens is removed,
     * and the player is stopped and detached from the inner listener.
     */
    private fun destroyPlayer() {
        val player = iotMediaPlayer
        mPlayer = null
        if (player != null) {
            IoTLogger.d(TAG, logTag + " destroyPlayer 1 mVolume=" + mVolume)
            mVolume = player.getVolume()
            IoTLogger.d(TAG, logTag + " destroyPlayer 2 mVolume=" + mVolume + "  " + player)
            val dataSource = mPlayerDataSource
            if (null != dataSource) {
                val key: String = dataSource.productKey + dataSource.deviceName
                IoTPlayerCache.removePlayer(key, dataSource.lensId)
            }
            player.stop()
            player.setPlayerListener(null)
        }
    }

    /**
     * Cancels both retry kinds; the argument only labels the log line.
     */
    private fun removeRetryMessages(msg: String) {
        if (mHandler.hasMessages(MSG_RETRY_PLAY)) {
            mHandler.removeMessages(MSG_RETRY_PLAY)
            IoTLogger.d(TAG, "$logTag $msg remove msg：MSG_RETRY_PLAY")
        }
        if (mHandler.hasMessages(MSG_ERROR_RETRY_PLAY)) {
            mHandler.removeMessages(MSG_ERROR_RETRY_PLAY)
            IoTLogger.d(TAG, "$logTag $msg remove msg：MSG_ERROR_RETRY_PLAY")
        }
    }

    /**
     * Acts only while running. A player that is not yet prepared but already has a holder is left
     * alone; otherwise the new holder is attached unless an external surface is in use.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        IoTLogger.i(
            TAG, (logTag + " surfaceCreated, player=[" + iotMediaPlayer + "],surface"
                    + " isValid=[" + mSurfaceView?.holder?.surface?.isValid
                    + "],playStatus=[" + iotMediaPlayer?.getPlayStatus()
                    + "],isStopped=" + stopped)
        )
        if (!stopped) {
            if (iotMediaPlayer?.isPrepared() != true && iotMediaPlayer?.surfaceHolder != null) {
                return
            }
            IoTLogger.i(TAG, logTag + " setSurface " + holder + ", when surfaceCreated " + mSurface)
            if (mSurface == null) {
                iotMediaPlayer?.setSurfHolder(holder)
            }
        }
    }

    /**
     * For a running player that is prepared or has no holder, it attaches a holder that differs
     * from the own view's holder (when no external surface is set) and updates the surface. A
     * visible poster is then relaid out with its own aspect, e.g. 1080/1920 = 0.5625.
     */
    override fun surfaceChanged(
        holder: SurfaceHolder, format: Int,
        width: Int, height: Int
    ) {
        IoTLogger.i(
            TAG, (logTag
                    + " surfaceChanged, width = [" + width
                    + "], height = [" + height
                    + "], holder=[" + holder
                    + "], playStatus=[" + iotMediaPlayer?.getPlayStatus()
                    + "],isStopped=" + stopped)
        )
        val player = iotMediaPlayer
        if (player != null
            && (player.isPrepared() || iotMediaPlayer?.surfaceHolder == null)
        ) {
            if (!stopped) {
                if (holder !== mSurfaceView?.holder && mSurface == null) {
                    IoTLogger.i(TAG, "$logTag setSurface $holder, when surfaceChanged")
                    player.setSurfHolder(holder)
                }
                player.native_polaris_updateSurface()
            }
        }
        val posterView = mPosterView
        if (posterView != null
            && posterView.visibility == View.VISIBLE
            && posterView.width > 0
        ) {
            val rate = posterView.height / posterView.width.toFloat()
            updatePosterViewLayout(rate)
        }
    }

    /**
     * Detaches the holder only if it is the player's current one and no external surface is set.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        IoTLogger.i(
            TAG,
            "$logTag holder surfaceDestroyed, holder=$holder ${iotMediaPlayer?.surfaceHolder}"
        )
        val player = iotMediaPlayer
        if (player != null && holder == player.surfaceHolder && mSurface == null) {
            player.setSurfHolder(null)
        }
    }

    /**
     * Frame notifications are ignored.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {}

    /**
     * Appends under the list's lock, then reports the ordinal as MSG_TRACE_PATH_UPDATED; since
     * that is not the add message, the inner listener forwards it instead of recording it again.
     */
    override fun addTracePath(traceMsg: IoTPlayerTraceEnum) {
        synchronized(tracePaths) {
            val msg = TraceMsgItem(traceMsg, System.currentTimeMillis())
            tracePaths.add(msg)
        }
        IoTLogger.i(TAG, "$logTag add trace point $traceMsg")
        playerStateInnerListener.onPlayMessage(IoTPlayerMsgEnum.MSG_TRACE_PATH_UPDATED, traceMsg.ordinal)
    }

    /**
     * A -1 extra in the update message means the trace was cleared.
     */
    override fun clearTracePaths() {
        IoTLogger.d(TAG, "$logTag clearTracePaths")
        synchronized(tracePaths) { tracePaths.clear() }
        playerStateInnerListener.onPlayMessage(IoTPlayerMsgEnum.MSG_TRACE_PATH_UPDATED, -1)
    }

    /**
     * Each line holds the label from textMap or the enum name, two tabs, the offset from the first
     * entry padded to five characters, a tab and the gap from the previous entry. The first line
     * is "0ms" plus four spaces, a tab and "0ms". An offset of six or more digits (100000 ms and
     * above) drops both timings.
     */
    override fun getTracePathMsg(textMap: Map<IoTPlayerTraceEnum, String>, maxLine: Int): String {
        var records: List<String> = emptyList()
        synchronized(tracePaths) {
            try {
                records = tracePaths.mapIndexed { index: Int, data: TraceMsgItem ->
                    val record = StringBuilder()
                    val key = textMap[data.msg] ?: data.msg.name
                    record.append(key).append("\t\t")
                    if (index > 0) {
                        // Example: entries at t, t+120 and t+450 give "120ms" plus two spaces, a
                        // tab and "120ms", then "450ms" plus two spaces, a tab and "330ms".
                        val ms = data.time - tracePaths[0].time
                        val length = ms.toString().length
                        if (length <= 5) {
                            record.append(ms).append("ms")
                            record.append(StringUtil.padEnd("", 5 - length, ' '))
                            record.append("\t")
                            record.append(data.time - tracePaths[index - 1].time).append("ms")
                        }
                    } else {
                        record.append("0ms").append(StringUtil.padEnd("", 4, ' ')).append("\t").append("0ms")
                    }
                    record.toString()
                }
            } catch (throwable: Throwable) {
                // If building the lines fails, records stays empty and the result is an empty
                // string.
                IoTLogger.e(TAG, "$logTag getTracePathMsg failed", throwable)
            }
        }
        val size = records.size
        // maxLine from 1 to size-1 keeps only the newest maxLine lines; 0, a negative value or a
        // value of size or more keeps all of them.
        if (maxLine in 1 until size) {
            records = records.subList(size - maxLine, size)
        }
        return records.joinToString("\n")
    }

    /**
     * null returns the player to the SurfaceView holder; a surface is pushed straight to the
     * current player and kept for later players.
     */
    override fun setExternalSurface(surface: Surface?) {
        IoTLogger.i(
            TAG,
            logTag + " setExternalSurface isValid=" + surface?.isValid + " " + iotMediaPlayer
        )
        mSurface = surface
        if (surface == null) {
            iotMediaPlayer?.setSurfHolder(mSurfaceView?.holder)
        } else {
            iotMediaPlayer?.setSurf(surface)
        }
    }

    /**
     * Reads the player's volume when there is one, else the saved value; setting also saves the
     * value, so start and the next player reapply it.
     */
    var volume: Float
        get() {
            val volume = iotMediaPlayer?.getVolume() ?: mVolume
            IoTLogger.d(TAG, "$logTag getVolume $volume")
            return volume
        }
        set(volume) {
            IoTLogger.d(TAG, "$logTag setVolume $volume")
            iotMediaPlayer?.setVolume(volume)
            mVolume = volume
        }

    /**
     * Returns the player's UTC position, or 0 without a player. As a side effect, when the
     * controller and the player hold the same seek param, the range is valid and the position has
     * reached endTime, it shows a screenshot, pauses the player and sends it an info event,
     * repeating on each read until the status is COMPLETED.
     */
    override val currentAbsoluteTime: Long
        get() {
            val player = iotMediaPlayer ?: return 0L
            val currentTimeMS: Long = player.native_polaris_getPositionUTC()
            if (mSeekParam == player.mSeekParam) {
                val seekParam = mSeekParam
                // Example: beginTime 1000, endTime 61000 and position 61005 trigger the pause;
                // endTime 0 never does.
                if (seekParam != null && seekParam.endTime > seekParam.beginTime && currentTimeMS >= seekParam.endTime) {
                    IoTLogger.d(
                        TAG,
                        "$logTag currentAbsoluteTime=" + currentTimeMS + " endTime=" + seekParam.endTime + " status=" + player.getPlayStatus()
                    )
                    if (player.getPlayStatus() != IoTPlayerStateEnum.COMPLETED) {
                        val bitmap: Bitmap? = player.screenshot()
                        if (null != bitmap) {
                            showPosterView(bitmap)
                        }
                        player.pause()
                        player.onPOLARISPlayerInfo(player, 2, 0, 0, "")
                    }
                }
            }
            return currentTimeMS
        }

    /**
     * The player's position converted to Long, or 0 without a player.
     */
    override val currentRelativeTime: Long
        get() {
            if (iotMediaPlayer == null) {
                return 0L
            }
            val currentPosition = iotMediaPlayer!!.currentPosition
            IoTLogger.d(TAG, logTag + " currentRelativeTime : [" + currentPosition + "]")
            return currentPosition.toLong()
        }

    /**
     * Saved for later players and start(); for a paused RTC player with a visible poster, the
     * poster is relaid out so the still frame turns with the video.
     */
    override fun setVideoRotation(rotation: Int) {
        IoTLogger.i(TAG, "$logTag setVideoRotation rotation=$rotation")
        mVideoRotation = rotation
        iotMediaPlayer?.setVideoRotation(rotation)
        if (iotMediaPlayer is IoTRtcPlayer && iotMediaPlayer?.isPaused() == true) {
            IoTLogger.d(TAG, "$logTag setVideoRotation when paused")
            val posterView = mPosterView
            if (posterView != null && posterView.visibility == View.VISIBLE && posterView.width > 0) {
                val rate = posterView.height / posterView.width.toFloat()
                updatePosterViewLayout(rate)
            }
        }
    }

    /**
     * Hiding is showing with a null bitmap.
     */
    private fun hidePosterView() {
        showPosterView(null)
    }

    /**
     * The work is posted to the poster's message queue. A bitmap makes the poster and its parent
     * visible with the player's background color and sizes it by the bitmap's aspect; null hides
     * both.
     */
    private fun showPosterView(bitmap: Bitmap?) {
        val posterView = mPosterView ?: return
        posterView.post {
            posterView.visibility = if (bitmap != null) View.VISIBLE else View.GONE
            val viewGroup = posterView.parent as? ViewGroup
            viewGroup?.visibility = if (posterView.visibility != View.VISIBLE) View.GONE else View.VISIBLE
            if (posterView.visibility == View.VISIBLE) {
                mPosterView?.scaleType = ImageView.ScaleType.FIT_CENTER
                mPosterView?.setImageBitmap(bitmap)
                val bg = playerParam.playerViewBgColor.toInt()
                posterView.setBackgroundColor(bg)
                viewGroup?.setBackgroundColor(bg)
                // Example: a 640x360 bitmap gives rate 360/640 = 0.5625.
                val rate = bitmap!!.height / bitmap.width.toFloat()
                updatePosterViewLayout(rate)
            }
        }
    }

    /**
     * Reads the rotation when the post runs. Any rotation other than 90 or 270 fills the parent
     * (-1); for 90 or 270 the poster is as wide as the SurfaceView is tall and rate times that
     * high, e.g. height 1080 and rate 0.5625 give 1080 by 607.
     */
    private fun updatePosterViewLayout(rate: Float) {
        val posterView = mPosterView ?: return
        posterView.post {
            posterView.rotation = mVideoRotation.toFloat()
            IoTLogger.d(TAG, "$logTag updatePosterViewLayout rate=$rate videoRotation=$mVideoRotation")
            val viewParams = posterView.layoutParams
            val rotation = mVideoRotation
            if (rotation != 90 && rotation != 270) {
                viewParams.width = -1
                viewParams.height = -1
            } else {
                val width = mSurfaceView?.height ?: -1
                val height = width * rate
                viewParams.width = width
                viewParams.height = height.toInt()
            }
            posterView.layoutParams = viewParams
        }
    }

    companion object {
        private const val TAG = "IoTPlayerCtrlImpl"

        /**
         * The two handler message ids must differ, since removeRetryMessages and hasMessages tell
         * the retry kinds apart by them.
         */
        private const val MSG_RETRY_PLAY = 1

        private const val MSG_ERROR_RETRY_PLAY = 2
    }
}
