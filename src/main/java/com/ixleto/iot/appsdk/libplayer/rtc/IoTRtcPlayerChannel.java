/*
 * Drives one playback or push session on top of existing P2P or CMS stream channels, whose handles
 * are given at construction. The caller constructs it, calls preparedPlayer to install the state
 * listener and register this object as the native module's callback context, then calls startRtc
 * or seekRtc, and finally releaseRtc. Control calls go straight to POLARISRtcChanModule, and
 * module events come back through the POLARISChanCtxRtc methods. Signalling requests are forwarded
 * to IoTRtcPlayerDelegate together with the current stream config, and status codes are translated
 * into IoTRtcConstants states. The volatile flags, current channel and UTC position are written by
 * those callbacks and read by the getters.
 */
package com.ixleto.iot.appsdk.libplayer.rtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger;
import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam;
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants;
import com.ixleto.iot.appsdk.libplayer.constants.PlayerConfigConstants;
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum;
import com.ixleto.iot.appsdk.libplayer.hook.AudioEncodedTypeEnum;
import com.ixleto.iot.appsdk.libplayer.hook.IScreenshotListener;
import com.ixleto.iot.appsdk.libplayer.hook.OnCustomDataListener;
import com.ixleto.iot.appsdk.libplayer.hook.OnDianYunDataListener;
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener;
import com.ixleto.iot.appsdk.libplayer.hook.OnRTCMp4RecorderListener;
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener;
import com.ixleto.iot.appsdk.libplayer.hook.OnVideoSizeChangeListener;
import com.ixleto.iot.appsdk.libplayer.hook.OnYUVDataListener;
import com.ixleto.iot.appsdk.libplayer.hook.VideoEncodedTypeEnum;
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol;

import org.webrtc.rtcx.polarisrtcsdk.MsgTraceData;
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcChanModule;
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcConfigOfStrmChn;

/**
 * 播放（或推流）通道：在 P2P / CMS 流通道之上渲染、录像、截图，并把 SDK 的信令请求交给
 * IoTRtcPlayerDelegate 发往设备。状态以 IoTRtcConstants 通知 preparedPlayer 传入的监听，
 * code 为当前通道的 ChannelModeEnum.value。
 */
public class IoTRtcPlayerChannel implements POLARISRtcChanModule.POLARISChanCtxRtc {
    private static final String TAG = "IoTRtcPlayerChannel";

    /**
     * 设备 SDP 应答：成功为 SDP，设备无 SDP 时为 ""，出错为 null。
     */
    public interface RemoteSdpCallback {
        void onSdpReceive(String sdp);
    }

    /**
     * Native channel module; every render, record, snapshot and mute call below is a direct
     * forward to it.
     */
    private final POLARISRtcChanModule module;
    private final IoTRtcPlayerDelegate delegate;
    /**
     * Set by preparedPlayer and cleared by releaseRtc while module callbacks may be reading it,
     * hence volatile; notifyState copies it to a local before the null check.
     */
    private volatile OnRtcPlayerStateListener stateListener;
    private OnDianYunDataListener dianYunDataListener;
    private OnEncodedDataListener encodedDataListener;
    private OnYUVDataListener yuvDataListener;
    private OnCustomDataListener customDataListener;
    private OnVideoSizeChangeListener videoSizeListener;
    private OnRTCMp4RecorderListener mp4RecorderListener;
    /**
     * Holds only one pending snapshot request: captureFrame(A) followed by captureFrame(B) before
     * any result means OnSnapshotTaken hands the bitmap to B, and A is never called.
     */
    private volatile IScreenshotListener screenshotListener;
    /**
     * Replaced on every start or seek: the no-argument form is used for live, the begin/end form
     * for playback. OnSignallingOutCb sends whichever config is current with each outgoing
     * message.
     */
    private POLARISRtcConfigOfStrmChn streamConfig = new POLARISRtcConfigOfStrmChn();
    /**
     * Only stored and passed to the delegate; OnChannelCurrent later overwrites the delegate's P2P
     * flag from the channel actually in use, without changing this field.
     */
    private boolean reuseP2PChannel = false;
    /**
     * Empty until the first OnChannelCurrent, and while empty channelValue reports CMS.
     */
    private volatile String curChannel = "";
    /**
     * Set on CONNECT_SUCCESS and cleared on release or an unlisted negative status code.
     */
    private volatile boolean rtcConnected = false;
    /**
     * Set on SUCCESS or PUSH_SUCCEEDED, cleared before every fresh start and on failure or
     * release; seekRtc uses it to decide between seek and restart.
     */
    private volatile boolean rtcSuccess = false;
    /**
     * Last UTC time reported by the module, attached to every encoded video frame; it is 0 before
     * the first report and neither start nor release resets it.
     */
    private volatile long utcPosition = 0;

    public IoTRtcPlayerChannel(AbstractSignalingProtocol signalingProtocol, Context context,
                               int receiveVideo, int receiveAudio, int sendVideo, int sendAudio,
                               String strategy, int width, int height, int fps, int videoMaxBitrate,
                               IoTRtcPlayerParam rtcParam, long p2pHandle, long cmsHandle, String mid) {
        // Same as the full constructor with enableJoinLens set to false.
        this(signalingProtocol, context, receiveVideo, receiveAudio, sendVideo, sendAudio, strategy,
                width, height, fps, videoMaxBitrate, rtcParam, p2pHandle, cmsHandle, mid, false);
    }

    /**
     * p2pHandle / cmsHandle 为流通道句柄（0 表示没有该通道），mid 为镜头号。
     */
    public IoTRtcPlayerChannel(AbstractSignalingProtocol signalingProtocol, Context context,
                               int receiveVideo, int receiveAudio, int sendVideo, int sendAudio,
                               String strategy, int width, int height, int fps, int videoMaxBitrate,
                               IoTRtcPlayerParam rtcParam, long p2pHandle, long cmsHandle, String mid,
                               boolean enableJoinLens) {
        // The module's log severity is set on every construction from
        // PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG: 0 when enabled, 3 otherwise.
        POLARISRtcChanModule.setLoggingSeverity(PlayerConfigConstants.ENABLE_RTC_PLAYER_LOG ? 0 : 3);
        delegate = new IoTRtcPlayerDelegate(rtcParam, signalingProtocol);
        // The application context is passed, so the module does not keep the caller's own context
        // reachable.
        module = new POLARISRtcChanModule(context.getApplicationContext(), receiveVideo, receiveAudio,
                sendVideo, sendAudio, width, height, fps, videoMaxBitrate, strategy, p2pHandle, cmsHandle,
                mid, enableJoinLens);
        IoTLogger.i(TAG, "created " + delegate.getStreamKey() + " p2p=" + p2pHandle + " cms=" + cmsHandle);
    }

    /**
     * Must run before startRtc or seekRtc; the listener is given to the delegate as well, so
     * signalling-side states reach the same listener as module states.
     */
    public void preparedPlayer(OnRtcPlayerStateListener listener) {
        stateListener = listener;
        delegate.setPlayerStateCallback(listener);
        // Registers this object as the module's callback context; the On* methods below are how
        // module events arrive.
        module.setContext(this);
    }

    public boolean getReuseP2PChannel() {
        return reuseP2PChannel;
    }

    public void setReuseP2PChannel(boolean reuseP2PChannel) {
        this.reuseP2PChannel = reuseP2PChannel;
        delegate.setP2PChannel(reuseP2PChannel);
    }

    public void startRtc() {
        // A fresh default config means live, and the seek param is cleared so later signalling
        // carries no old playback range.
        streamConfig = new POLARISRtcConfigOfStrmChn();
        delegate.setSeekParam(null);
        // Reset so isRtcSuccess stays false until the new session reports success.
        rtcSuccess = false;
        module.start(streamConfig);
    }

    /**
     * 回放：SD 卡连续拖动且已在播放时在原连接上 seek，否则重新开始。
     */
    public void seekRtc(IoTPlayerSeekParam seekParam, boolean isSdCardSeek) {
        // seekParam must be non-null because it is dereferenced at once; its begin and end times
        // form the requested playback range.
        streamConfig = new POLARISRtcConfigOfStrmChn(seekParam.getBeginTime(), seekParam.getEndTime());
        delegate.setSeekParam(seekParam);
        delegate.setSdCardSeek(isSdCardSeek);
        // Only an SD-card seek on a session that already reached PLAYING moves within the existing
        // connection. A first call, a call after a failure, or any non-SD-card seek restarts the
        // module with the new range.
        if (isSdCardSeek && rtcSuccess) {
            module.seek(streamConfig);
        } else {
            rtcSuccess = false;
            module.start(streamConfig);
        }
    }

    public void releaseRtc() {
        IoTLogger.i(TAG, "releaseRtc " + delegate.getStreamKey());
        // The delegate is released and the listener cleared before the module stops, so states
        // produced while stopping reach no one.
        delegate.release();
        stateListener = null;
        module.stop();
        module.release();
        // curChannel and utcPosition keep their last values after release.
        rtcConnected = false;
        rtcSuccess = false;
    }

    public String getPlayStreamName() {
        return delegate.getPlayStreamName();
    }

    public String getCurChannel() {
        return curChannel;
    }

    public boolean isRtcConnected() {
        return rtcConnected;
    }

    public boolean isRtcSuccess() {
        return rtcSuccess;
    }

    public long getUtcPosition() {
        return utcPosition;
    }

    public void getStats() {
        module.getStats();
    }

    public boolean setOption(int configType, long configValue) {
        return module.setOption(configType, configValue);
    }

    /**
     * The module writes the option into configValue, which the caller must size; the return value
     * is the module's own result code.
     */
    public int getOption(int configType, long[] configValue) {
        return module.getOption(configType, configValue);
    }

    public void setMuteRemoteAudio(boolean mute) {
        module.muteRemoteAudioStream(mute ? 1 : 0);
    }

    public int muteLocalAudioStream(int mute) {
        return module.muteLocalAudioStream(mute);
    }

    public int muteLocalVideoStream(int mute) {
        return module.muteLocalVideoStream(mute);
    }

    public void switchCamera() {
        module.switchCamera();
    }

    public int setupLocalVideo(Object renderer) {
        return module.setupLocalVideo(renderer);
    }

    public int setupRemoteVideo(Surface surface) {
        return module.setupRemoteVideo(surface);
    }

    public void setBackgroundColor(long color) {
        module.setBackgroundColor(color);
    }

    public void setRotate(int rotation) {
        module.setRotate(rotation);
    }

    public void remoteViewByDoubleTap(float x, float y) {
        module.remoteViewByDoubleTap(x, y);
    }

    public void remoteViewMoveTouch(float x, float y, float xOffset, float yOffset) {
        module.remoteViewMoveTouch(x, y, xOffset, yOffset);
    }

    public void remoteViewPinchTouch(float distance, float x, float y) {
        module.remoteViewPinchTouch(x, y, distance);
    }

    public boolean recordStart(String filePath, boolean withWaterMark) {
        // Returns true only when the module returns POLARIS_RTC_SUCCESS; progress, errors and the
        // file path arrive later through mp4RecorderListener.
        return module.startRtcChnRecord(filePath, withWaterMark ? 1 : 0) == POLARISRtcChanModule.POLARIS_RTC_SUCCESS;
    }

    public boolean recordStop() {
        return module.stopRtcChnRecord() == POLARISRtcChanModule.POLARIS_RTC_SUCCESS;
    }

    /**
     * 截图结果由 OnSnapshotTaken 交给 listener；请求失败时立即回调 null。
     */
    public void captureFrame(boolean withWatermark, IScreenshotListener listener) {
        // The listener is stored before the request, so a result delivered during takeSnapshot
        // still finds it; it must be non-null because the failure path calls it directly.
        screenshotListener = listener;
        if (module.takeSnapshot(withWatermark) != POLARISRtcChanModule.POLARIS_RTC_SUCCESS) {
            // Cleared before the null callback, so no later OnSnapshotTaken can reach this
            // listener a second time.
            screenshotListener = null;
            listener.onScreenshotFrame(null);
        }
    }

    public void setOnMp4ReorderListener(OnRTCMp4RecorderListener listener) {
        mp4RecorderListener = listener;
    }

    public void setVideoSizeChangeCallback(OnVideoSizeChangeListener listener) {
        videoSizeListener = listener;
    }

    public void setOnDianYunDataListener(OnDianYunDataListener listener) {
        dianYunDataListener = listener;
    }

    public void setOnEncodedDataListener(OnEncodedDataListener listener) {
        encodedDataListener = listener;
    }

    public void setOnYUVDataListener(OnYUVDataListener listener) {
        yuvDataListener = listener;
    }

    public void setOnCustomDataListener(OnCustomDataListener listener) {
        customDataListener = listener;
    }

    private void notifyState(IoTRtcConstants state, int code) {
        OnRtcPlayerStateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged(state.getValue(), code);
        }
    }

    /**
     * P2P only when curChannel equals CHANNEL_P2P; every other value, including "", maps to CMS.
     */
    private int channelValue() {
        return POLARISRtcChanModule.CHANNEL_P2P.equals(curChannel) ? ChannelModeEnum.P2P.getValue() : ChannelModeEnum.CMS.getValue();
    }

    @Override
    public void OnLocalSdpReady(String type, String sdp) {
        IoTLogger.d(TAG, "OnLocalSdpReady " + type);
    }

    @Override
    public void OnSnapshotTaken(Bitmap bmp) {
        // Take-and-clear, so each request is answered at most once and a surplus callback is
        // dropped.
        IScreenshotListener listener = screenshotListener;
        screenshotListener = null;
        if (listener != null) {
            listener.onScreenshotFrame(bmp);
        }
    }

    @Override
    public void OnCustomData(byte[] data, int len) {
        if (customDataListener != null) {
            customDataListener.onCustomData(data, len);
        }
        if (encodedDataListener != null) {
            encodedDataListener.onCustomData(data, len);
        }
    }

    @Override
    public void OnYUVData(byte[] y, byte[] u, byte[] v, int width, int height) {
        if (yuvDataListener != null) {
            yuvDataListener.onYUVData(y, u, v, width, height);
        }
    }

    @Override
    public void OnEncodedVideoData(int codec, long timestamp, long frametype, byte[] data, int len) {
        OnEncodedDataListener listener = encodedDataListener;
        if (listener == null) {
            return;
        }
        // The codec integer is matched against VideoEncodedTypeEnum values; a codec matching none
        // produces no callback. The frame is reported with both its own timestamp and the last
        // utcPosition.
        for (VideoEncodedTypeEnum type : VideoEncodedTypeEnum.values()) {
            if (type.getValue() == codec) {
                listener.onVideoEncodedData(type, timestamp, utcPosition, data, len);
            }
        }
    }

    @Override
    public void OnEncodedAudioData(int codec, int sampleRate, int channels, long timestamp, byte[] data, int len) {
        OnEncodedDataListener listener = encodedDataListener;
        if (listener == null) {
            return;
        }
        // Same matching for audio: an unknown codec value is dropped silently.
        for (AudioEncodedTypeEnum type : AudioEncodedTypeEnum.values()) {
            if (type.getValue() == codec) {
                listener.onAudioEncodedData(type, sampleRate, channels, timestamp, data, len);
            }
        }
    }

    @Override
    public void OnDianyunData(byte[] data, int len) {
        if (dianYunDataListener != null) {
            dianYunDataListener.onDianYunData(data, len);
        }
    }

    /**
     * 连接成功为已准备，0 为开始出画面（推流通道为 POLARIS_RTC_PUSH_SUCCEEDED）。
     */
    @Override
    public void OnStatus(int code, String info) {
        IoTLogger.d(TAG, delegate.getStreamKey() + " OnStatus code=" + code + " info=" + info);
        // CONNECT_SUCCESS gives PREPARED and SUCCESS or PUSH_SUCCEEDED give PLAYING, both with the
        // channel value as code. Talk-busy states pass the raw status code instead. Unlisted
        // non-negative codes are ignored.
        switch (code) {
            case POLARISRtcChanModule.POLARIS_RTC_CONNECT_SUCCESS:
                rtcConnected = true;
                notifyState(IoTRtcConstants.PLAY_STATE_PREPARED, channelValue());
                break;
            case POLARISRtcChanModule.POLARIS_RTC_SUCCESS:
            case POLARISRtcChanModule.POLARIS_RTC_PUSH_SUCCEEDED:
                rtcSuccess = true;
                notifyState(IoTRtcConstants.PLAY_STATE_PLAYING, channelValue());
                break;
            case POLARISRtcChanModule.POLARIS_RTC_START_BUFFERING:
                notifyState(IoTRtcConstants.PLAY_STATE_BUFFERING_START, channelValue());
                break;
            case POLARISRtcChanModule.POLARIS_RTC_STOP_BUFFERING:
                notifyState(IoTRtcConstants.PLAY_STATE_BUFFERING_END, channelValue());
                break;
            case POLARISRtcChanModule.POLARIS_RTC_AUDIO_TALK_BUSY:
            case POLARISRtcChanModule.POLARIS_RTC_VIDEO_TALK_BUSY:
                notifyState(IoTRtcConstants.VIDEO_TALK_ERROR, code);
                break;
            case POLARISRtcChanModule.POLARIS_RTC_P2P_MAX_CLIENT_COUNT:
                // Reported with code 1000002, and unlike the default branch this case leaves
                // rtcConnected and rtcSuccess unchanged.
                notifyState(IoTRtcConstants.PLAY_STATE_ERROR, 1000002);
                break;
            default:
                // Any unlisted negative code counts as failure: both flags drop and the listener
                // gets PLAY_STATE_ERROR with 100000, whichever channel is active.
                if (code < 0) {
                    rtcConnected = false;
                    rtcSuccess = false;
                    notifyState(IoTRtcConstants.PLAY_STATE_ERROR, 100000);
                }
                break;
        }
    }

    @Override
    public void OnRecordAudioDataCb(int size, int bits, byte[] buffer) {
    }

    @Override
    public void OnRecordProgressCb(int ntimestamp, int nduration) {
        if (mp4RecorderListener != null) {
            mp4RecorderListener.onRecordProgress(nduration, ntimestamp);
        }
    }

    @Override
    public void OnRecordErrorCb(int code, String info) {
        if (mp4RecorderListener != null) {
            // A null info is turned into "" before reaching the listener.
            mp4RecorderListener.onRecordError(code, info == null ? "" : info);
        }
    }

    @Override
    public void OnPathOfRecordedFile(String path) {
        if (mp4RecorderListener != null) {
            mp4RecorderListener.onRecordFilePath(path);
        }
    }

    @Override
    public void OnIceCandidate(String candidate) {
    }

    @Override
    public void OnQosInfo(String info) {
    }

    @Override
    public void OnSignallingOutCb(String channelType, int cmdId, String info, String token) {
        // channelType and token are not used; only cmdId and info go out, paired with the current
        // stream config so the device sees the live or playback range in force.
        delegate.sendMessage(cmdId, info, streamConfig);
    }

    @Override
    public void OnChannelCurrent(String channelType) {
        // A null channel type becomes "", which channelValue treats as CMS; the delegate's P2P
        // flag follows the actual channel and the listener gets TRACE_PLAY_MODE with the new
        // value.
        curChannel = channelType == null ? "" : channelType;
        delegate.setP2PChannel(POLARISRtcChanModule.CHANNEL_P2P.equals(curChannel));
        notifyState(IoTRtcConstants.TRACE_PLAY_MODE, channelValue());
    }

    @Override
    public void OnPlayCurrentUTC(long timeStamp) {
        utcPosition = timeStamp;
    }

    @Override
    public void OnTracePointMsg(MsgTraceData data) {
    }

    @Override
    public void OnChangeResolution(int videoWidth, int videoHeight, int rotation) {
        // Only width and height are forwarded; rotation is not passed on.
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChange(videoWidth, videoHeight);
        }
    }

    @Override
    public void OnPlayDuration(int duration) {
    }

    @Override
    public void OnUpdateBitrate(int streamType, int bitrate) {
    }

    @Override
    public void OnUpdateFrameRate(int streamType, double fps) {
    }

    @Override
    public String OnTraceId() {
        // The delegate's stream key serves as the trace id, the same key used in this class's log
        // lines.
        return delegate.getStreamKey();
    }
}
