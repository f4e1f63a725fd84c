/*
 * Streams the phone's microphone, and optionally its camera, to an IoT device over RTC channels,
 * and reports push state to a listener. startPush launches a coroutine that holds the lock while
 * it builds the channels, attaches a SurfaceViewRenderer on the UI thread and then starts RTC on
 * each channel. A connected P2P channel is reused when one is found; otherwise a CMS stream
 * channel is created. stopPushInternal takes the same lock to release every channel and the
 * renderer, so a start and a stop never interleave. rtcStateListener turns RTC engine states into
 * PushStateEnum values. The volume receiver registered in init stays registered until release is
 * called.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.view.ViewGroup

import androidx.core.app.ActivityCompat

import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.push.IIoTMediaPusher
import com.ixleto.iot.appsdk.libplayer.push.IoTPushStatusListener
import com.ixleto.iot.appsdk.libplayer.push.PushErrorEnum
import com.ixleto.iot.appsdk.libplayer.push.PushStateEnum
import com.ixleto.iot.appsdk.libplayer.rtc.IoTP2PRtcPlayerChannelMgr
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerChannel
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerParam
import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerStreamChannel
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategyItem

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.webrtc.rtcx.SurfaceViewRenderer

/**
 * When mVideoWrapper is null no renderer is created and video is never enabled, so only audio is
 * pushed.
 */
class IoTMediaPusher @JvmOverloads constructor(private val mContext: Context,
                     internal val mDeviceInfo: IoTDeviceInfo,
                     private val mVideoWrapper: ViewGroup? = null) : IIoTMediaPusher {
    /**
     * The helpers are extension functions on IoTMediaPusher, so they can reach its private fields
     * from the companion object.
     */
    companion object {
        /**
         * 通知对讲的状态信息.
         *
         */
        private fun IoTMediaPusher.notifyStatus(status: PushStateEnum, code: Int): Unit {
            // If no listener is set yet, or release has already cleared it, the notification is
            // dropped.
            statusListener?.onStatusChange(status, code)
        }

        /**
         * Runs on the UI thread because it adds a view. The background coroutine in startPush
         * blocks on sem until the release at the end of this method.
         */
        private fun IoTMediaPusher.setupSurfaceView(sem: Semaphore): Unit {
            surfaceViewRenderer = SurfaceViewRenderer(mContext)
            // Index 0 puts the renderer behind any other children of the wrapper, filling it in
            // both directions.
            mVideoWrapper?.addView(surfaceViewRenderer, 0,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            IoTLogger.i("IoTMediaPusher",
                "startPush mSurfaceViewRenderer=$surfaceViewRenderer isValid = ${surfaceViewRenderer?.holder?.surface?.isValid}")
            // createChannels has already run under the lock by the time this is posted, so the
            // local preview is attached to the channel built for this push.
            pushChannel?.setupLocalVideo(surfaceViewRenderer)
            sem.release()
        }

        /**
         * Removes every child of the wrapper, not only the renderer, and then frees the renderer.
         * Setting the field to null lets the next startPush create a new one.
         */
        private fun IoTMediaPusher.releaseSurfaceView(sem: Semaphore): Unit {
            mVideoWrapper?.removeAllViews()
            surfaceViewRenderer?.release()
            surfaceViewRenderer = null
            sem.release()
        }
    }

    /**
     * Only written on the UI thread, inside setupSurfaceView and releaseSurfaceView.
     */
    private var surfaceViewRenderer: SurfaceViewRenderer? = null
    @Volatile
    private var pushChannel: IoTRtcPlayerChannel? = null
    private var statusListener: IoTPushStatusListener? = null
    private var volumeChangeReceiver: BroadcastReceiver? = null
    @Volatile
    private var cmsChannel: IoTRtcPlayerStreamChannel? = null
    @Volatile
    private var p2pChannel: IoTRtcPlayerStreamChannel? = null
    private val audioManager =
        mContext.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    @Volatile
    private var pushState: PushStateEnum = PushStateEnum.STATE_IDLE
    /**
     * Held by startPush, stopPushInternal and the camera and mic controls, so channel setup,
     * teardown and control calls never overlap.
     */
    private val lock = ReentrantLock()
    // Camera and mic calls run here one at a time, in call order, so the calling thread never waits on the lock.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val controlDispatcher = Dispatchers.IO.limitedParallelism(1)
    /**
     * Stays 0 below Android P, because getStreamMinVolume is only called from that level up.
     */
    private var minVolume: Int = 0
    /**
     * The music volume that setSpeakerStatus(true) restores. It is updated by the volume receiver.
     */
    private var savedVolume: Int = 0
    /**
     * Expects the caller to hold the lock. It does nothing when pushChannel already exists, so a
     * repeated startPush reuses the current channels.
     */
    private fun createChannels(width: Int, height: Int, fps: Int, videoMaxBitrate: Int): Unit {
        if (pushChannel == null) {
            // Blocks the calling coroutine until the preloader releases the semaphore or two
            // seconds pass.
            if (mDeviceInfo.thingProperties.isEmpty()) {
                // 物模型属性为空时先在后台加载，最多等待 2 秒
                Semaphore(0).let { semaphore ->
                    GlobalScope.launch(Dispatchers.IO) {
                        PusherThingPropertiesPreloader(this@IoTMediaPusher,
                            semaphore).preload()
                    }
                    // The timeout result is ignored. After 2 s setup goes on with whatever
                    // properties have loaded by then.
                    semaphore.tryAcquire(2, TimeUnit.SECONDS)
                }
            }
            val supportP2P = mDeviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_P2P_TALK)
            val supportDataChannel = mDeviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL)
            IoTRtcPlayerParam().let {
                it.streamChannelMode = 3
                it.p2pTalk = supportP2P
                it.hasDataChannel = supportDataChannel
                it.productKey = mDeviceInfo.productKey
                it.deviceName = mDeviceInfo.deviceName
                it.isLanDevice = mDeviceInfo.isLanDevice
                // A device with no lens id is treated as lens 0.
                it.lensId = mDeviceInfo.lensId ?: 0
                it.token = IoTUserInfoCenter.token
                // LAN devices get no STUN server. Special devices use their own STUN host, and
                // every other device uses the default one.
                it.stunUrl = if (mDeviceInfo.isLanDevice) ""
                else if (mDeviceInfo.isSpecialDevice) IoTServiceHostMgr.SPECIAL_SERVICE_STUN
                else  IoTServiceHostMgr.SERVICE_STUN
                it.audioCodec = IoTPlayerView.getDeviceAudioCodec(mDeviceInfo)
                it.talkAudioCodec = IoTPlayerView.getDeviceTalkAudioCodec(mDeviceInfo)
                it.talkVideoCodec = IoTPlayerView.getDeviceTalkVideoCodec(mDeviceInfo)
                // Video needs all of the following: a wrapper, a positive width and height, camera
                // permission and a talk video codec. For example, startPush() passes 0×0, so
                // enableVideo is false and only audio is pushed.
                val enableVideo =
                    mVideoWrapper != null && width > 0 && height > 0
                            && ActivityCompat.checkSelfPermission(mContext,
                        android.Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED && !it.talkVideoCodec.isNullOrEmpty()
                // When video is disabled, talkMediaType keeps whatever default IoTRtcPlayerParam
                // gives it.
                if (enableVideo) it.talkMediaType = "audio,video"
                val signalingInfo: AbstractSignalingProtocol
                // LAN is checked first, so a device flagged as both LAN and special uses LAN
                // signaling.
                if (mDeviceInfo.isLanDevice) {
                    signalingInfo = LanLinkSignalingDeviceMgr
                } else if (mDeviceInfo.isSpecialDevice) {
                    signalingInfo = SpecialSignalingDeviceMgr
                } else {
                    signalingInfo = SignalingDeviceMgr
                }
                // Stays empty unless a P2P channel is adopted. Both channel constructors below
                // then receive an empty strategy.
                var strategy = ""
                it.let { param ->
                    if (p2pChannel == null) {
                        if (supportP2P) {
                            // productKey plus deviceName, concatenated, is the key
                            // IoTP2PRtcPlayerChannelMgr uses to find or create this device's P2P
                            // channel.
                            val token = mDeviceInfo.productKey + mDeviceInfo.deviceName
                            var streamChannelID =
                                IoTP2PRtcPlayerChannelMgr.checkExistSuccess(token, null)?.streamChannelId
                            val exist = streamChannelID != null
                            if (exist) {
                                param.streamChannelId = streamChannelID
                            }
                            // P2P is tried only for LAN devices or when an existing channel was
                            // found. Other devices go to CMS even when they support P2P talk.
                            if (mDeviceInfo.isLanDevice || exist) {
                                val ps = PlayStrategyItem("P2P", 1, 10, 600, 3, 250, 0)
                                val p2pStrategy =
                                    JsonUtils.toJsonString(PlayStrategy(mutableListOf(ps), null))
                                val channel =
                                    IoTP2PRtcPlayerChannelMgr
                                        .createChannel(signalingInfo,
                                            mContext, token,
                                            p2pStrategy, param)
                                // 复用已有通道但未连接成功时不使用该通道
                                if (exist && channel.connectStatus !=
                                    IoTRtcPlayerStreamChannel.ChannelConnectState.SUCCESS) {
                                    // The reused channel is not connected, so it is handed back.
                                    // p2pChannel stays null and the CMS branch below runs.
                                    IoTP2PRtcPlayerChannelMgr.releaseChannel(channel)
                                } else {
                                    p2pChannel = channel
                                    strategy = p2pStrategy
                                }
                            }
                        }
                    }
                    // CMS is the fallback whenever P2P was not supported, not tried, or rejected
                    // above.
                    if (p2pChannel == null) {
                        IoTLogger.d("IoTMediaPusher",
                            "create cms channel audioCodec=${param.audioCodec}")
                        cmsChannel = IoTRtcPlayerStreamChannel(
                            signalingInfo,
                            mContext,
                            0,
                            0,
                            if (enableVideo) 1 else 0,
                            1,
                            strategy,
                            width,
                            height,
                            fps,
                            videoMaxBitrate, param, ChannelModeEnum.CMS, false)
                    }
                    IoTLogger.d("IoTMediaPusher",
                        "mCmsChannel handle=${ cmsChannel?.handle } mP2PChannel handle=${p2pChannel?.handle}")
                    // The push channel is linked to whichever stream channel exists through its
                    // handle. 0L is passed for the one that is absent.
                    pushChannel = IoTRtcPlayerChannel(
                        signalingInfo,
                        mContext,
                        0, 0,
                        if (enableVideo) 1 else 0,
                        1,
                        strategy,
                        width,
                        height,
                        fps,
                        videoMaxBitrate,
                        param,
                        p2pChannel?.handle ?: 0L,
                        cmsChannel?.handle ?: 0L,
                        null)
                    // Marks that the P2P link is shared with IoTP2PRtcPlayerChannelMgr rather than
                    // owned only by this push.
                    if (p2pChannel != null) pushChannel?.reuseP2PChannel = true
                }
                // pushChannel was assigned just above. The same listener goes on all three
                // channels, so any of them can change the push state.
                pushChannel!!.preparedPlayer(rtcStateListener)
                cmsChannel?.setOnStateListener(rtcStateListener)
                p2pChannel?.setOnStateListener(rtcStateListener)
            }
        }
    }

    init {
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        }
        // Starts from the current music volume, so turning the speaker on before any volume change
        // restores this level.
        this.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Balanced by the unregisterReceiver call in release.
        registerVolumeReceiver()
        // Sets pushState to idle right away and posts an idle notification carrying the
        // unknown-error code.
        onPushStatusChanged(PushStateEnum.STATE_IDLE, PushErrorEnum.ERROR_UNKNOWN.value)
    }

    /**
     * 释放音视频推送资源
     */
    override fun release() {
        // An active push is stopped with an idle notification. Otherwise resources are freed
        // silently. Either way the teardown runs later on a coroutine.
        if (pushState != PushStateEnum.STATE_IDLE) {
            stopPush()
        } else {
            stopPushInternal(true)
        }
        IoTLogger.i("IoTMediaPusher", "release push")
        volumeChangeReceiver?.let {
            mContext.unregisterReceiver(it)
            volumeChangeReceiver = null
        }
        // The listener is cleared at once, so notifications posted after this point reach no one.
        statusListener = null
    }

    /**
     * 注册音量变化接收器
     * 
     * 监听系统音量变化广播，记录不等于最小音量的当前音量，
     * 确保扬声器开启时能恢复到之前的音量级别。
     *
     */
    private fun registerVolumeReceiver(): Unit {
        // Guards against registering twice. release sets the field back to null after
        // unregistering.
        if (volumeChangeReceiver == null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION")
            volumeChangeReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val curVolume =
                        this@IoTMediaPusher.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // The minimum is skipped so that muting through setSpeakerStatus(false) does
                    // not overwrite the saved level. Example: at volume 7, turning the speaker off
                    // sets 0, the broadcast with 0 is ignored, and turning it back on restores 7.
                    if (curVolume != this@IoTMediaPusher.minVolume) {
                        this@IoTMediaPusher.savedVolume = curVolume
                    }
                }
            }
            when {
                // From Android 14, receivers registered at runtime must declare an export flag.
                // This broadcast comes from the system, so it is registered as exported.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                    mContext.registerReceiver(
                        volumeChangeReceiver,
                        intentFilter,
                        Context.RECEIVER_EXPORTED
                    )
                }

                else -> {
                    mContext.registerReceiver(volumeChangeReceiver, intentFilter)
                }
            }
        }
    }

    /**
     * 通知对讲的状态信息.
     *
     * @param status 状态信息
     */
    private fun onPushStatusChanged(status: PushStateEnum, code: Int): Unit {
        IoTLogger.i("IoTMediaPusher", "onPushStatusChanged status = $status, code = $code")
        // pushState changes on the calling thread at once. The listener only hears about it later,
        // on the UI thread.
        pushState = status
        ThreadManager.runOnUiThread {
            notifyStatus(status, code)
        }
    }

    /**
     * 停止推流
     * 
     * 内部停止推流逻辑，在后台线程中执行，确保线程安全地释放所有资源。
     * 停止过程包括：
     * - 清理本地视频显示
     * - 释放WebRTC通道
     * - 清理所有通道实例
     * - 释放UI资源
     * 
     * 使用锁机制确保资源释放的原子性。
     *
     * @param ignoreStatus 是否忽略状态通知，true表示不通知状态变化
     */
    private fun stopPushInternal(ignoreStatus: Boolean) {
        IoTLogger.i("IoTMediaPusher",
            "stop push, pushChannel = $pushChannel, ignoreStatus = $ignoreStatus")
        // Runs on the default dispatcher, not controlDispatcher. The lock is what orders it
        // against startPush and the controls.
        GlobalScope.launch() {
            lock.withLock {
                pushChannel?.let {
                    // Detaches the local preview before the RTC session is released.
                    it.setupLocalVideo(null)
                    it.releaseRtc()
                    pushChannel = null
                }
                cmsChannel?.let {
                    // The field is cleared before releaseRtc, so other threads reading the
                    // volatile field no longer see the channel while it is being torn down.
                    cmsChannel = null
                    it.releaseRtc()
                }
                p2pChannel?.let {
                    p2pChannel = null
                    val token = mDeviceInfo.productKey + mDeviceInfo.deviceName
                    IoTLogger.i("IoTMediaPusher", "$token release p2p channel connectStatus=${it.connectStatus}")
                    // 移除事件监听
                    it.removeOnStateListener(rtcStateListener)
                    IoTP2PRtcPlayerChannelMgr.releaseChannel(it)
                }
                // When ignoreStatus is true, pushState keeps its current value, such as the error
                // set by VIDEO_TALK_ERROR.
                if (!ignoreStatus)
                    onPushStatusChanged(PushStateEnum.STATE_IDLE, -1)
                // Waits while holding the lock until the UI thread has removed the renderer. A
                // following startPush therefore always sees surfaceViewRenderer as null and builds
                // a new one.
                Semaphore(0).let {
                    ThreadManager.runOnUiThread {
                        releaseSurfaceView(it)
                    }
                    it.acquire()
                }
                IoTLogger.i("IoTMediaPusher", "stop push completed")
            }
        }
    }

    /**
     * 切换摄像头源
     */
    override fun exchangeVideoSource(): Unit {
        // Queued on the single-thread controlDispatcher so the caller never blocks. If no push
        // channel exists yet, or it was already released, nothing happens.
        GlobalScope.launch(controlDispatcher) {
            lock.withLock {
                IoTLogger.i("IoTMediaPusher", "exchangeVideoSource")
                pushChannel?.switchCamera()
            }
        }
    }

    /**
     * 设置摄像头状态.
     *
     * @param status 是否打开摄像头.
     *             - true 表示打开摄像头
     *             - false 表示关闭摄像头
     */
    override fun setCameraStatus(status: Boolean) {
        GlobalScope.launch(controlDispatcher) {
            lock.withLock {
                IoTLogger.i("IoTMediaPusher", "setCameraStatus status=$status")
                // true maps to 0, meaning not muted. false maps to 1, meaning muted.
                pushChannel?.muteLocalVideoStream(if (status) 0 else 1)
            }
        }
    }


    /**
     * 设置麦克风状态.
     *
     * @param status 是否打开麦克风.
     *             - true 表示打开麦克风
     *             - false 表示关闭麦克风
     */
    override fun setMicStatus(status: Boolean) {
        GlobalScope.launch(controlDispatcher) {
            lock.withLock {
                IoTLogger.i("IoTMediaPusher", "setMicStatus status=$status")
                // Same mapping as the camera: true becomes 0 (not muted) and false becomes 1
                // (muted).
                pushChannel?.muteLocalAudioStream(if (status) 0 else 1)
            }
        }
    }


    /**
     * 设置推送状态监听器.
     * 
     * 注册监听器以接收推送过程中的状态变化通知，如推送中、推送成功、推送失败等。
     * 
     * @param listener 推送状态监听器
     */
    override fun setPushStatusListener(listener: IoTPushStatusListener): Unit {
        IoTLogger.i("IoTMediaPusher", "setPushStatusListener $listener")
        // Only one listener is kept. Each call replaces the previous one.
        statusListener = listener
    }


    /**
     * 设置扬声器状态.
     * 
     * 控制设备扬声器的开启和关闭。开启时恢复之前保存的音量，关闭时将音量设置为最小值。
     * 通过调整系统音频流的音量大小来实现扬声器的开关控制。
     * 
     * @param status 是否打开扬声器.
     *             - true 表示打开扬声器，恢复之前保存的音量
     *             - false 表示关闭扬声器，将音量设置为最小值
     */
    override fun setSpeakerStatus(status: Boolean) {
        IoTLogger.i("IoTMediaPusher", "setSpeakerStatus status=$status")
        // Changes the device-wide music stream volume, not a per-call gain. Flags of 0 means no
        // volume UI is shown.
        audioManager
            .setStreamVolume(
                AudioManager.STREAM_MUSIC,
                if (status)
                    this.savedVolume
                else this.minVolume,
                0
            )
    }


    /**
     * 开始推流.
     * 开始推送本地音视频流，使用默认的视频编码参数。
     * 
     * 此方法为非阻塞调用，实际的推流操作在后台线程中执行。
     */
    override fun startPush() {
        // Passing zeros for width and height turns off video in createChannels, so this pushes
        // audio only.
        startPush(0, 0, 0, 0)
    }

    /**
     * 开始推流.
     * 开始推送本地音视频流，并应用指定的视频编码参数。
     * 此方法为非阻塞调用，实际的推流操作在后台线程中执行。
     * 
     * 推流过程包括：
     * - 创建WebRTC通道
     * - 初始化本地视频显示
     * - 启动WebRTC连接
     * - 开始发送音视频数据
     * 
     * @param width 视频帧宽度，单位为像素。
     * @param height 视频帧高度，单位为像素。
     * @param fps 视频帧率，单位为帧/秒（Frames Per Second）。
     * @param videoMaxBitrate 推流视频码率上限。
     */
    override fun startPush(
        width: Int,
        height: Int,
        fps: Int,
        videoMaxBitrate: Int,
    ): Unit {
        GlobalScope.launch {
            // Held across channel creation, renderer setup and RTC start, so a stop issued
            // meanwhile waits until the start is done.
            lock.lock()
            createChannels(width, height, fps, videoMaxBitrate)
            IoTLogger.i(
                "IoTMediaPusher",
                "startPush width=$width, height=$height, fps=$fps, videoMaxBitrate=$videoMaxBitrate, pushChannel=${pushChannel}"
            )
            // A renderer is created only the first time, or again after stop has cleared it.
            if (mVideoWrapper != null && surfaceViewRenderer == null) {
                Semaphore(0).let {
                    ThreadManager.runOnUiThread {
                        setupSurfaceView(it)
                    }
                    // Blocks until the UI thread has attached the renderer to pushChannel, so the
                    // local video is set up before startRtc.
                    it.acquire()
                }
            }
            // The stream channels are started before the push channel that depends on their
            // handles. Only one of cmsChannel and p2pChannel is non-null.
            cmsChannel?.startRtc()
            p2pChannel?.startRtc()
            pushChannel!!.startRtc()
            lock.unlock()
        }
    }


    /**
     * 停止推流.
     * 
     * 停止当前的音视频推流，并释放相关资源。
     * 此方法为非阻塞调用，实际的推流停止操作在后台线程中执行。
     * 
     * 停止后，推流状态将变为 [PushStateEnum.STATE_IDLE]。
     * 如果需要重新推流，需要再次调用 [startPush] 方法。
     */
    override fun stopPush() {
        // Notifies the listener with STATE_IDLE and code -1 once teardown finishes.
        stopPushInternal(false)
    }

    /**
     * Called by the push channel and the stream channels alike. Unknown state values match nothing
     * and are ignored.
     */
    private val rtcStateListener = object : OnRtcPlayerStateListener {
        override fun onStateChanged(state: Int, code: Int) {
            val value = IoTRtcConstants.entries.find {
                it.value == state
            }
            IoTLogger.i("IoTMediaPusher", "onStateChanged state=$state, name=$value code = $code")
            when (value) {
                IoTRtcConstants.PLAY_STATE_PLAYING -> {
                    onPushStatusChanged(PushStateEnum.STATE_SUCCESS, code)
                }
                IoTRtcConstants.PLAY_STATE_ERROR -> {
                    // Engine code 100000 is reported as an RTC connection failure and 1000002 as
                    // the P2P limit being reached. Any other code is passed on unchanged.
                    if (code == 100000) {
                        onPushStatusChanged(PushStateEnum.STATE_ERROR, PushErrorEnum.ERROR_RTC_CON_FAILED.value)
                    } else if (code == 1000002) {
                        onPushStatusChanged(PushStateEnum.STATE_ERROR, PushErrorEnum.ERROR_P2P_MAX_LIMIT.value)
                    } else {
                        onPushStatusChanged(PushStateEnum.STATE_ERROR, code)
                    }
                }
                IoTRtcConstants.VIDEO_TALK_ERROR -> {
                    // The silent teardown keeps the idle notification from following and hiding
                    // the busy error. The teardown itself runs later, but pushState becomes
                    // STATE_ERROR right away.
                    stopPushInternal(true)
                    onPushStatusChanged(PushStateEnum.STATE_ERROR, PushErrorEnum.ERROR_TALK_BUSY.value)
                    // 推流进入异常，需要释放所有推流资源
                }
                IoTRtcConstants.PLAY_STATE_PREPARED -> {
                    onPushStatusChanged(PushStateEnum.STATE_PREPARED, code)
                }
                else -> {}
            }
        }
    }
}
