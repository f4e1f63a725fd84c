/*
 * Owns one native stream connection to a device, P2P or CMS, whose handle other channels reuse.
 * startRtc makes the module produce a local SDP; OnLocalSdpReady has the delegate swap it with the
 * device's and hands the answer back to the module. Device signalling enters through
 * signallingIncome, and outgoing signalling leaves through OnSignallingOutCb. Status callbacks
 * update connectStatus and fan out as IoTRtcConstants states to every registered state listener;
 * the delegate's states use the same fan-out because this object is its callback. After a
 * successful connection that asked for a data channel, the device is asked to create one, and its
 * status, data and buffering go to the data listeners.
 */
package com.ixleto.iot.appsdk.libplayer.rtc;

import android.content.Context;
import android.text.TextUtils;

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger;
import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam;
import com.ixleto.iot.appsdk.libplayer.constants.IoTRtcConstants;
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum;
import com.ixleto.iot.appsdk.libplayer.hook.OnRtcPlayerStateListener;
import com.ixleto.iot.appsdk.libsignaling.signaling.AbstractSignalingProtocol;

import org.webrtc.rtcx.polarisrtcsdk.MsgTraceData;
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtStreamChanModule;
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtcConfigOfStrmChn;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 流通道（P2P 或 CMS）：建立到设备的连接，SDP 与信令经 IoTRtcPlayerStreamChanelDelegate 交换，
 * 播放通道（IoTRtcPlayerChannel）与数据通道按句柄复用它。
 * 连接状态、引用计数由通道管理者维护。
 */
public class IoTRtcPlayerStreamChannel implements POLARISRtStreamChanModule.POLARISChanCtxRtc, OnRtcPlayerStateListener {
    private static final String TAG = "IoTRtcPlayerStreamChannel";

    /**
     * Starts at IDLE. startRtc moves it to CONNECTING, CONNECT_SUCCESS to SUCCESS, and a failed
     * start, an empty remote SDP or a negative status to FAILED. Within this class only
     * setConnectStatus can bring it back to IDLE, and releaseRtc leaves it as it is.
     */
    public enum ChannelConnectState {
        IDLE,
        CONNECTING,
        SUCCESS,
        FAILED
    }

    /**
     * 数据通道事件：打开/关闭、收到的数据（header 为 JSON 头，可为空）、发送缓冲。
     */
    public interface OnDataChannelListener {
        void onDataChannelStatus(boolean opened, int code);

        void onData(short cmdId, byte[] header, byte[] payload);

        void onDataBuffered(long bufferedAmount);
    }

    private final POLARISRtStreamChanModule module;
    private final IoTRtcPlayerStreamChanelDelegate delegate;
    private final ChannelModeEnum channelMode;
    /**
     * Fixed at construction; it sets the module's data-channel flag and whether a successful
     * connect asks the device to create the data channel.
     */
    private final boolean hasDataChannel;
    /**
     * Replaceable through setRtcParam, which also updates the delegate; the stream name used for
     * tracing and data-channel creation is read from it on each call.
     */
    private IoTRtcPlayerParam rtcParam;
    private volatile ChannelConnectState connectStatus = ChannelConnectState.IDLE;
    private volatile boolean dataChannelOpened = false;
    /**
     * Only stored and returned here; whoever shares this channel keeps the count.
     */
    private int parentCount = 0;
    private int dataChannelParentCount = 0;
    /**
     * Last bitrate reported by the module for any ssrc, so with several streams the latest report
     * wins; 0 until the first report.
     */
    private volatile int playBitrate = 0;
    private volatile double playFrameRate = 0;
    /**
     * Copy-on-write lists let callers add or remove listeners while module threads iterate; a
     * listener removed during a dispatch may still receive that one event.
     */
    private final CopyOnWriteArrayList<OnRtcPlayerStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnDataChannelListener> dataListeners = new CopyOnWriteArrayList<>();

    public IoTRtcPlayerStreamChannel(AbstractSignalingProtocol signalingProtocol, Context context,
                                     boolean receiveVideo, boolean receiveAudio,
                                     IoTRtcPlayerParam rtcParam, ChannelModeEnum channelMode) {
        // Receive-only channel with an empty strategy; whether it carries a data channel comes
        // from rtcParam.
        this(signalingProtocol, context, receiveVideo, receiveAudio, false, false, rtcParam, "",
                channelMode, rtcParam.getHasDataChannel());
    }

    public IoTRtcPlayerStreamChannel(AbstractSignalingProtocol signalingProtocol, Context context,
                                     boolean receiveVideo, boolean receiveAudio,
                                     boolean sendVideo, boolean sendAudio,
                                     IoTRtcPlayerParam rtcParam, String strategy,
                                     ChannelModeEnum channelMode, boolean hasDataChannel) {
        // Booleans become the module's 1/0 flags, and width, height, fps and bitrate are passed as
        // 0.
        this(signalingProtocol, context, receiveVideo ? 1 : 0, receiveAudio ? 1 : 0,
                sendVideo ? 1 : 0, sendAudio ? 1 : 0, strategy, 0, 0, 0, 0, rtcParam, channelMode,
                hasDataChannel);
    }

    public IoTRtcPlayerStreamChannel(AbstractSignalingProtocol signalingProtocol, Context context,
                                     int receiveVideo, int receiveAudio, int sendVideo, int sendAudio,
                                     String strategy, int width, int height, int fps, int videoMaxBitrate,
                                     IoTRtcPlayerParam rtcParam, ChannelModeEnum channelMode,
                                     boolean hasDataChannel) {
        this.rtcParam = rtcParam;
        this.channelMode = channelMode;
        this.hasDataChannel = hasDataChannel;
        // The delegate receives this object and the same data-channel flag, and its state events
        // come back through onStateChanged.
        this.delegate = new IoTRtcPlayerStreamChanelDelegate(this, rtcParam, channelMode,
                signalingProtocol, hasDataChannel);
        this.delegate.setPlayerStateCallback(this);
        this.module = new POLARISRtStreamChanModule(context.getApplicationContext(),
                receiveVideo, receiveAudio, sendVideo, sendAudio, width, height, fps, 0,
                strategy, channelMode.getLabel(), hasDataChannel ? 1 : 0);
        // The context is registered in the constructor, so module callbacks can arrive as soon as
        // startRtc runs.
        this.module.setContext(this);
        IoTLogger.i(TAG, channelMode + " created handle=" + module.getHandle() + " maxBitrate=" + videoMaxBitrate);
    }

    public long getHandle() {
        return module.getHandle();
    }

    public ChannelModeEnum getChannelMode() {
        return channelMode;
    }

    public ChannelConnectState getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(ChannelConnectState connectStatus) {
        this.connectStatus = connectStatus;
    }

    public IoTRtcPlayerParam getRtcParam() {
        return rtcParam;
    }

    public void setRtcParam(IoTRtcPlayerParam rtcParam) {
        this.rtcParam = rtcParam;
        delegate.setRtcParam(rtcParam);
    }

    public int getStreamChannelId() {
        return rtcParam.getStreamChannelId();
    }

    public int getParentCount() {
        return parentCount;
    }

    public void setParentCount(int parentCount) {
        this.parentCount = parentCount;
    }

    public int getDataChannelParentCount() {
        return dataChannelParentCount;
    }

    public void setDataChannelParentCount(int dataChannelParentCount) {
        this.dataChannelParentCount = dataChannelParentCount;
    }

    public int getPlayBitrate() {
        return playBitrate;
    }

    public double getPlayFrameRate() {
        return playFrameRate;
    }

    public boolean isDataChannelOpened() {
        return dataChannelOpened;
    }

    public void setOnStateListener(OnRtcPlayerStateListener listener) {
        // Null is ignored, and addIfAbsent keeps a listener registered twice from receiving each
        // event twice.
        if (listener != null) {
            stateListeners.addIfAbsent(listener);
        }
    }

    public void removeOnStateListener(OnRtcPlayerStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addDataChannelListener(OnDataChannelListener listener) {
        dataListeners.addIfAbsent(listener);
    }

    public void removeDataChannelListener(OnDataChannelListener listener) {
        dataListeners.remove(listener);
    }

    /**
     * 开始连接（直播）。已连接或正在连接的通道不再重复连接。
     */
    public int startRtc() {
        return startRtc(new POLARISRtcConfigOfStrmChn());
    }

    /**
     * 按回放时间段开始连接。
     */
    public int startRtc(IoTPlayerSeekParam seekParam) {
        // The seek param is handed to the delegate even when the call below returns early because
        // the channel is already connecting or connected; seekParam must be non-null.
        delegate.setSeekParam(seekParam);
        return startRtc(new POLARISRtcConfigOfStrmChn(seekParam.getBeginTime(), seekParam.getEndTime()));
    }

    private int startRtc(POLARISRtcConfigOfStrmChn config) {
        // Repeated calls are harmless: a second start while CONNECTING or SUCCESS returns 0
        // without touching the module. IDLE or FAILED proceeds.
        if (connectStatus == ChannelConnectState.SUCCESS || connectStatus == ChannelConnectState.CONNECTING) {
            return 0;
        }
        connectStatus = ChannelConnectState.CONNECTING;
        int ret = module.start(config);
        IoTLogger.i(TAG, channelMode + " startRtc handle=" + getHandle() + " ret=" + ret);
        // A non-success start code marks FAILED at once and is returned to the caller unchanged.
        if (ret != POLARISRtStreamChanModule.POLARIS_RTC_SUCCESS) {
            connectStatus = ChannelConnectState.FAILED;
        }
        return ret;
    }

    public void releaseRtc() {
        IoTLogger.i(TAG, channelMode + " releaseRtc handle=" + getHandle());
        delegate.release();
        // Listeners are cleared before the module stops, so events raised during teardown reach no
        // one.
        stateListeners.clear();
        dataListeners.clear();
        dataChannelOpened = false;
        // A zero handle skips stop and release of the module.
        if (getHandle() != 0) {
            module.stop();
            module.release();
        }
    }

    public void release() {
        releaseRtc();
    }

    public void signallingIncome(int cmdId, String payload, String excep) {
        // The module takes the exception text before the payload, the reverse of this method's
        // parameter order.
        module.signallingIncome(cmdId, excep, payload);
    }

    /**
     * 设备通知的数据通道状态，非 1 表示设备端已关闭。
     */
    public void onDataChannelStatus(int status) {
        IoTLogger.i(TAG, channelMode + " device data channel status=" + status);
        // Only closing is acted on here: a status of 1 changes nothing, because opening is
        // reported by OnStatus. For example status 0 marks the data channel closed and every data
        // listener gets (false, 0).
        if (status != 1) {
            dataChannelOpened = false;
            for (OnDataChannelListener l : dataListeners) {
                l.onDataChannelStatus(false, status);
            }
        }
    }

    /**
     * 经数据通道发送，返回 POLARISRtStreamChanModule 的结果码（0 成功）。
     */
    public int sendData(short cmdId, byte[] header, byte[] payload) {
        // Refused without calling the module until OnStatus has reported the data channel open; a
        // null payload is sent with length 0.
        if (!dataChannelOpened) {
            return POLARISRtStreamChanModule.POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED;
        }
        return module.sendData(cmdId, header, payload, payload == null ? 0 : payload.length);
    }

    private String dataChannelStream() {
        // A non-empty stream name wins; otherwise the name is built as device_lens_channel, e.g.
        // device "dev", lens 1, channel 0 gives "dev_1_0".
        if (!TextUtils.isEmpty(rtcParam.getStreamName())) {
            return rtcParam.getStreamName();
        }
        return rtcParam.getDeviceName() + "_" + rtcParam.getLensId() + "_" + rtcParam.getStreamChannelId();
    }

    @Override
    public void onStateChanged(int state, int code) {
        // Fan-out point for both the delegate's states and this channel's own states.
        for (OnRtcPlayerStateListener l : stateListeners) {
            l.onStateChanged(state, code);
        }
    }

    @Override
    public void OnLocalSdpReady(String ciid, String sdp) {
        // Each SDP step is also reported to the listeners as a trace state, with the channel mode
        // as code.
        onStateChanged(IoTRtcConstants.TRACE_LOCAL_SDP.getValue(), channelMode.getValue());
        delegate.doChangeSdp(sdp, remoteSdp -> {
            // Both null and "" from the device count as failure: the state becomes FAILED, no
            // remote SDP is set and no error state is emitted.
            if (TextUtils.isEmpty(remoteSdp)) {
                connectStatus = ChannelConnectState.FAILED;
                return;
            }
            onStateChanged(IoTRtcConstants.TRACE_REMOTE_SDP.getValue(), channelMode.getValue());
            // The answer goes back under the same ciid that produced the local SDP.
            module.setRemoteSdp(ciid, remoteSdp);
        });
    }

    @Override
    public void OnStatus(int statusCode, String msg) {
        IoTLogger.d(TAG, channelMode + " OnStatus code=" + statusCode + " msg=" + msg);
        // Most states carry the channel mode as their code; the talk-busy and error branches
        // replace it.
        int mode = channelMode.getValue();
        switch (statusCode) {
            case POLARISRtStreamChanModule.POLARIS_RTC_SUCCESS:
                break;
            case POLARISRtStreamChanModule.POLARIS_RTC_CONNECT_SUCCESS:
                connectStatus = ChannelConnectState.SUCCESS;
                onStateChanged(IoTRtcConstants.PLAYER_CONNECT_SUCCESS.getValue(), mode);
                if (hasDataChannel) {
                    // Creation is requested only after the connection succeeds, using the stream
                    // name from dataChannelStream.
                    delegate.notifyDeviceCreateDataChannel(dataChannelStream(), null, null);
                }
                break;
            case POLARISRtStreamChanModule.POLARIS_RTC_DATA_CHANNEL_OPENED:
            case POLARISRtStreamChanModule.POLARIS_RTC_DATA_CHANNEL_NON_OPENED:
                // Both codes share one branch: the flag becomes true only for OPENED, and each
                // data listener gets the flag with the raw status code.
                dataChannelOpened = statusCode == POLARISRtStreamChanModule.POLARIS_RTC_DATA_CHANNEL_OPENED;
                for (OnDataChannelListener l : dataListeners) {
                    l.onDataChannelStatus(dataChannelOpened, statusCode);
                }
                break;
            case POLARISRtStreamChanModule.POLARIS_RTC_START_BUFFERING:
                onStateChanged(IoTRtcConstants.PLAY_STATE_BUFFERING_START.getValue(), mode);
                break;
            case POLARISRtStreamChanModule.POLARIS_RTC_STOP_BUFFERING:
                onStateChanged(IoTRtcConstants.PLAY_STATE_BUFFERING_END.getValue(), mode);
                break;
            case POLARISRtStreamChanModule.POLARIS_RTC_AUDIO_TALK_BUSY:
            case POLARISRtStreamChanModule.POLARIS_RTC_VIDEO_TALK_BUSY:
                onStateChanged(IoTRtcConstants.VIDEO_TALK_ERROR.getValue(), statusCode);
                break;
            default:
                // Every negative code marks FAILED and emits PLAY_STATE_ERROR. The code is 1000002
                // for the P2P client limit, 1000001 for any other P2P failure and 100000 for CMS.
                // The client-limit check sits inside this branch, so it takes effect only when
                // that constant is negative.
                if (statusCode < 0) {
                    connectStatus = ChannelConnectState.FAILED;
                    int code;
                    if (statusCode == POLARISRtStreamChanModule.POLARIS_RTC_P2P_MAX_CLIENT_COUNT) {
                        code = 1000002;
                    } else if (channelMode == ChannelModeEnum.P2P) {
                        code = 1000001;
                    } else {
                        code = 100000;
                    }
                    onStateChanged(IoTRtcConstants.PLAY_STATE_ERROR.getValue(), code);
                }
                break;
        }
    }

    @Override
    public void OnSignallingOutCb(String ciid, int cmdid, String excep, String payload) {
        // Only the command id and payload go to the delegate; ciid and excep are dropped.
        delegate.sendMessage(cmdid, payload);
    }

    @Override
    public String OnTraceId() {
        // Uses the same stream identity as data-channel creation, so traces and the device request
        // carry one name.
        return dataChannelStream();
    }

    @Override
    public void OnIceCandidate(String iceCandidate) {
    }

    @Override
    public void OnChangeResolution(int videoStreamType, int width, int height) {
    }

    @Override
    public void OnUpdateFrameRate(int ssrc, double frameRate) {
        playFrameRate = frameRate;
    }

    @Override
    public void OnUpdateBitrate(int ssrc, int bitrate) {
        playBitrate = bitrate;
    }

    @Override
    public void OnData(short cmdid, byte[] exceptions, byte[] payload) {
        // Header and payload are forwarded as received; per the listener contract the header may
        // be empty.
        for (OnDataChannelListener l : dataListeners) {
            l.onData(cmdid, exceptions, payload);
        }
    }

    @Override
    public void OnDataBuffered(long bufferSize) {
        for (OnDataChannelListener l : dataListeners) {
            l.onDataBuffered(bufferSize);
        }
    }

    @Override
    public void OnTracePointMsg(MsgTraceData data) {
    }
}
