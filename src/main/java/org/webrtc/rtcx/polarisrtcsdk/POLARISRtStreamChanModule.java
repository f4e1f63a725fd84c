/*
 * Wraps one native streaming channel so Java code can drive it. The static initializer loads two
 * native libraries. The constructors create a native channel and keep its pointer in _handle. Each
 * instance method logs and then forwards to a native method, passing that handle as its first
 * argument. Results come back as int codes, and asynchronous events arrive through the
 * POLARISChanCtxRtc object given to setContext. Static methods set up native logging and
 * library-wide state apart from any channel.
 */
package org.webrtc.rtcx.polarisrtcsdk;

import android.content.Context;

import org.webrtc.rtcx.ContextUtils;
import org.webrtc.rtcx.Logging;

public class POLARISRtStreamChanModule {
    /**
     * Tag used by every log call in the class, including the failure message in the static
     * initializer.
     */
    private static String TAG = "POLARISRtStreamChanModule";

    public static final int POLARIS_RTC_SUCCESS = 0;
    public final static int POLARIS_RTC_RES_SUCCESS = 0;
    /**
     * Connect success is a negative value, so callers cannot treat every negative code as a
     * failure.
     */
    public final static int POLARIS_RTC_CONNECT_SUCCESS = -10;
    /**
     * The codes below share values: -1 through -5 are used both by connection status codes and by
     * the data-channel result codes. The meaning of a number depends on which call or callback
     * produced it.
     */
    public final static int POLARIS_RTC_PUSH_SUCCEEDED = 10000;
/**
* @brief Resoure is not enough.
* 资源不足
*/
    public final static int POLARIS_RTC_RESUORCE_NOT_ENOUGH = -10000;
/**
* @brief No recoded file of CMS recording.
* CMS无录像文件
*/
    public final static int POLARIS_RTC_NO_RECORDED_FILE = -10001;
/**
* @brief Speed unsupported.
* 当前倍速不支持
*/
    public final static int POLARIS_RTC_SPEED_UNSUPPORTED = -10002;
/**
* @brief CMS address get failed from polaris server.
* 从资源平台、信令平台获取CMS地址失败
*/
    public final static int POLARIS_RTC_CMS_ADDRESS_GET_FAILED = -10003;
/**
* @brief CMS connect failed.
* CMS连接失败
*/
    public final static int POLARIS_RTC_CMS_CONNECT_FAILED = -10004;
/**
* @brief Singer is speaking with device(audio).
* 当前人已经在和设备对讲
*/
    public final static int POLARIS_RTC_AUDIO_TALK_BUSY = -10005;
/**
* @brief Total count of client connecting with device(local mode) is greater than device's max allow client count.
* 当前设备P2P模式下客户端连接总数已经大于设备SDK配置的同时在线最大P2P客户端连接数
*/
    public final static int POLARIS_RTC_P2P_MAX_CLIENT_COUNT = -10006;
/**
* @brief Singer is speaking with device(audio&&video).
* 当前人已经在和设备对讲
*/
    public final static int POLARIS_RTC_VIDEO_TALK_BUSY = -10007;

/**
* @brief Peer connection create failed.
* PeerConnection创建失败
*/
    public final static int POLARIS_RTC_PEER_CONNECTION_FAILED_CREATE = -1;
/**
* @brief SDP created failed.
* SDP创建失败
*/
    public final static int POLARIS_RTC_SDP_CREATE_FAILED = -3;
/**
* @brief SDP set failed.
* SDP设置失败
*/
    public final static int POLARIS_RTC_SDP_SET_FAILED = -4;
/**
* @brief Connect failed.
* 连接失败
*/
    public final static int POLARIS_RTC_CONNECT_FAILED = -2;
/**
* @brief Connect is unreliable.
* 连接不可靠
*/
    public final static int POLARIS_RTC_CONNECT_UNRELIABLE = -5;


/**
* @brief Polaris CMS cache is been in working and data transfer.
* POLARIS CMS正在缓冲
*/
    public final static int POLARIS_RTC_START_BUFFERING = 1;
/**
* @brief Polaris CMS cache is stoped and returned to normal.
* POLARIS CMS缓冲结束
*/
    public final static int POLARIS_RTC_STOP_BUFFERING = 2;

/**
* @brief Channel Id is null.
*/
    public final static int POLARIS_RTC_RES_CHANNEL_NULL = -1;
/**
* @brief Data channel is not created
* 数据通道未创建
*/
    public final static int POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED = -2;
/**
* @brief Data channel failed retrying
*/
    public final static int POLARIS_RTC_RES_DATA_CHANNEL_RETRY = -3;
/**
* @brief Data channel closed
* 数据通道已关闭
*/
    public final static int POLARIS_RTC_RES_DATA_CHANNEL_STOPPED = -4;
/**
* @brief Data send timeout
* 数据发送超时
*/
    public final static int POLARIS_RTC_RES_DATA_CHANNEL_TIMEOUT = -5;

/**
* @brief Data channel is opened with webrtc data channel.
*/
    public final static int POLARIS_RTC_DATA_CHANNEL_OPENED     = -100;
/**
* @brief Data channel is closed with webrtc data channel.
*/
    public final static int POLARIS_RTC_DATA_CHANNEL_NON_OPENED = -101;

    /**
     * Native channel pointer returned by createChannel; zero means no native channel, either
     * because the no-argument constructor was used or because release has run.
     */
    private long _handle;
    /**
     * Creates no native channel, so _handle stays 0 and every instance method passes 0 to native
     * code.
     */
    public POLARISRtStreamChanModule() {}

    /**
     * Same as the full constructor but passes null as tracePointStrategy.
     */
    public POLARISRtStreamChanModule(Context applicationContext,
                                    int receiveVideo, int receiveAudio,
                                    int sendVideo, int sendAudio,
                                    int view_width, int view_height, int fps,
                                    int hardwareEncoder,
                                    String iceServers, String ciidStr, int hasDataChannel)
    {
        POLARISRtcChannelCore(applicationContext, receiveVideo, receiveAudio, sendVideo, sendAudio
                , view_width, view_height, fps, hardwareEncoder
                , iceServers,null, ciidStr, hasDataChannel);
    }

    /**
     * Full form; every argument is handed unchanged to POLARISRtcChannelCore and then to
     * createChannel.
     */
    public POLARISRtStreamChanModule(Context applicationContext,
                                     int receiveVideo, int receiveAudio,
                                     int sendVideo, int sendAudio,
                                     int view_width, int view_height, int fps,
                                     int hardwareEncoder,
                                     String iceServers, String tracePointStrategy, String ciidStr, int hasDataChannel)
    {
        POLARISRtcChannelCore(applicationContext, receiveVideo, receiveAudio, sendVideo, sendAudio
                , view_width, view_height, fps, hardwareEncoder
                , iceServers, tracePointStrategy, ciidStr, hasDataChannel);
    }

    /**
     * Shared body of both constructors; ContextUtils is given the application context before
     * createChannel runs, and the returned pointer becomes this object's handle.
     */
    private void POLARISRtcChannelCore(Context applicationContext,
                                       int receiveVideo, int receiveAudio,
                                       int sendVideo, int sendAudio,
                                       int view_width, int view_height, int fps,
                                       int hardwareEncoder,
                                       String iceServers, String tracePointStrategy, String ciidStr, int hasDataChannel)
    {
        // The ICE server string is logged under the label "strategy", and ciidStr is not logged.
        Logging.d(TAG, "POLARISRtStreamChanModule applicationContext:" + applicationContext + ", receiveVideo:" + receiveVideo
        + ", receiveAudio:" + receiveAudio + ", sendVideo:" + sendVideo + ", sendAudio:" + sendAudio
        + ", width:" + view_width + ", height:" + view_height + ", fps:" + fps + ", strategy:" + iceServers
        + ", tracePointStrategy:" + tracePointStrategy + ", hasDataChannel:" + hasDataChannel);
        ContextUtils.initialize(applicationContext);
        _handle = createChannel(receiveVideo, receiveAudio, sendVideo, sendAudio, view_width, view_height, fps, hardwareEncoder,
                iceServers, tracePointStrategy, ciidStr, hasDataChannel);
    }

    /**
     * Frees the native channel at most once per created handle.
     */
    public void release() {
        Logging.d(TAG, "release ");
        if (_handle != 0) {
            // _handle is cleared before deleteChannel runs, so a second release sees 0 and does
            // nothing instead of deleting the same pointer twice.
            long handle = _handle;
            _handle = 0;
            deleteChannel(handle);
        }
    }

    /**
     * Registers the callback object with the native channel; its methods are the route by which
     * SDP, ICE candidates, status codes, signalling and data come back.
     */
    public void setContext(POLARISChanCtxRtc cb)
    {
        Logging.d(TAG, "setContext: " + cb);
        setCtxPolarisNative(_handle, cb);
    }

    /**
     * Returns the native result code; the config object is passed to native code as a plain
     * Object.
     */
    public int start(POLARISRtcConfigOfStrmChn param) {

        Logging.d(TAG, "start param:" + param);
        return startPolarisNative(_handle, param);
    }

    public int stop() {
        Logging.d(TAG, "stop ");
        return stopPolarisNative(_handle);
    }

    /**
     * The log label says channelType, but the value printed is the ciid argument; the SDP text
     * itself is not logged.
     */
    public int setRemoteSdp(String ciid, String sdp){

        Logging.d(TAG, "setRemoteSdp channelType:" + ciid);
        return setRemoteSdpPolarisNative(_handle, ciid, sdp);
    }

    public void setIceCandidate(String iceCandidates)
    {
        Logging.d(TAG, "setIceCandidate candidate:" + iceCandidates);
        setIceCandidatePolarisNative(_handle, iceCandidates);
    }

    /**
     * Passes an incoming signalling message with its command id, exception string and payload to
     * the native channel.
     */
    public void signallingIncome(int cmdid, String excep, String payload)
    {
        Logging.d(TAG, "signallingIncome cmdId:" + cmdid);
        signallingIncomePolarisNative(_handle, cmdid, excep, payload);
    }

    /**
     * length is passed separately from payload, so native code decides how many bytes to read; the
     * result is one of the data-channel result codes.
     */
    public int sendData(short cmd, byte[] excep, byte[] payload, int length)
    {
        Logging.d(TAG, "sendData cmdId:" + cmd);
        return sendDataPolarisNative(_handle, cmd, excep, payload, length);
    }

    /**
     * Returns the raw native pointer, or 0 once release has run.
     */
    public long getHandle() {
        return _handle;
    }

    public interface LoggingCallback {
        void onLogCb(int severity, String msg);
    }

    /**
     * No shown code refers to this enum; the severity methods take a plain int instead.
     */
    public enum LoggingSeverity {
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }

    /**
     * Callback contract implemented by the caller and invoked from native code for SDP, status,
     * signalling, ICE, stream statistics, data and trace events.
     */
    public interface POLARISChanCtxRtc {
        void OnLocalSdpReady(String ciid, String sdp);
        void OnStatus(int statusCode, String msg);
        void OnSignallingOutCb(String ciid, int cmdid, String excep, String payload);
        String OnTraceId();
        void OnIceCandidate(String iceCandidate);
        void OnChangeResolution(int videoStreamType, int width, int height);
        void OnUpdateFrameRate(int ssrc, double frameRate);
        void OnUpdateBitrate(int ssrc, int bitrate);
        void OnData(short cmdid, byte[] exceptions, byte[] payload);
        void OnDataBuffered(long bufferSize);
        void OnTracePointMsg(MsgTraceData data);
    }

    /**
     * Library-wide native setup with a log directory; it does not depend on any channel handle.
     */
    public static int initialize(String logPath) {
        return initializePolarisNative(logPath);
    }

    /**
     * Returns 0 without calling uninitializePolarisNative.
     */
    @Deprecated
    public static int uninitialize() {
        return 0;
    }

    /**
     * The same int both indexes Logging.Severity.values() and goes to native code. For example, 2
     * picks the third Java severity. A value outside the enum's range throws
     * ArrayIndexOutOfBoundsException before the native call is made.
     */
    public static void setLoggingSeverity(int severity) {
        Logging.enableLogTimeStamps();
        Logging.enableLogThreads();
        Logging.enableLogToDebugOutput(Logging.Severity.values()[severity]);
        setLoggingSeverityPolarisNative(severity);
    }

    /**
     * Like the single-argument form, but native logging also gets a log path and a maximum log
     * size.
     */
    public static void setLoggingSeverity(int severity, String logPath, int maxLogSize) {
        Logging.enableLogTimeStamps();
        Logging.enableLogThreads();
        Logging.enableLogToDebugOutput(Logging.Severity.values()[severity]);
        setLoggingSeverityNative2(severity, logPath, maxLogSize);
    }

    public static void setLoggingCallback(LoggingCallback loggingCallback) {
        setLoggingCallbackPolarisNative(loggingCallback);
    }

    public static native String getVersion();

    /**
     * Returns the pointer stored in _handle; release hands it back to deleteChannel.
     */
    private static native long createChannel(int receiveVideo, int receiveAudio,
                                         int sendVideo, int sendAudio,
                                         int view_width, int view_height, int fps, int hardwareEncoder,
                                         String iceServers, String tracePointStrategy, String ciidStr, int hasDataChannel);

    private static native void deleteChannel(long self);

    public static native int initializePolarisNative(String logPath);

    public static native int uninitializePolarisNative();

    private static native void setLoggingSeverityPolarisNative(int severity);

    private static native void setLoggingSeverityNative2(int severity, String logPath, int maxLogSize);

    private static native void setLoggingCallbackPolarisNative(LoggingCallback loggingCallback);

    /**
     * Instance natives still take the handle explicitly as self rather than reading _handle from
     * native code.
     */
    private native int startPolarisNative(long self, Object param);
    private native int stopPolarisNative(long self);
    private native int setRemoteSdpPolarisNative(long self, String ciid, String sdp);
    private native void setIceCandidatePolarisNative(long self, String iceCandidates);
    private native void setCtxPolarisNative(long self, POLARISChanCtxRtc cb);
    private native void signallingIncomePolarisNative(long self,int cmd, String excep, String payload);
    private native int sendDataPolarisNative(long self,short cmd, byte[] excep, byte[] payload, int length);

    /**
     * Codec identifiers exposed as int constants for callers.
     */
    public static final int POLARIS_CODEC_ID_PCM_MULAW          = 0x37313175;
    public static final int POLARIS_CODEC_ID_PCM_ALAW           = 0x37313161;
    public static final int POLARIS_CODEC_ID_G726               = 0x37323620;
    public static final int POLARIS_CODEC_ID_AAC                = 0x61616320;
    public static final int POLARIS_CODEC_ID_OPUS               = 0x6F707573;

    /**
     * The two channel names differ in letter case, so string comparisons against them must match
     * case exactly.
     */
    public static final String CHANNEL_CMS = "cms";
    public static final String CHANNEL_P2P = "P2P";

    /**
     * Two statistics kinds, one for playing video and one for pushing video.
     */
    public enum POLARIS_STATS_TYPE {
        POLARIS_STATS_PLAY_VIDEO,
        POLARIS_STATS_PUSH_VIDEO,
    }

    static {
        // Both libraries load when the class is first used. Any UnsatisfiedLinkError is logged and
        // not rethrown, so the class still loads but later native calls fail.
        try {
            System.loadLibrary("polarisrtcplayersdk");
            System.loadLibrary("NatBehaviorDiscovery");
        } catch (UnsatisfiedLinkError e) {
            Logging.e(TAG, "Failed to load native library: " + "polarisrtcsdk2", e);
        }
    }
}
