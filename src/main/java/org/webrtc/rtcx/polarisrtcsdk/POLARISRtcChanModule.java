/*
 * Wraps one native RTC channel in a Java object that can also share a camera capturer with other
 * instances. Each constructor stores the send flags and sets up the process-wide EGL context and
 * capturer on first use when video is sent. It adds a capturer reference, sets the speaker and
 * audio mode, then creates the native channel and keeps its handle in _handle. Almost every other
 * method logs and forwards _handle with its arguments to a native method. The capturer, EGL
 * context and local renderer are static and shared by all instances. release() drops this
 * instance's capturer reference and deletes the channel, after which _handle is 0.
 */
package org.webrtc.rtcx.polarisrtcsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.webrtc.rtcx.CapturerObserver;
import org.webrtc.rtcx.ContextUtils;
import org.webrtc.rtcx.EglBase;
import org.webrtc.rtcx.GlRectDrawer;
import org.webrtc.rtcx.Logging;
import org.webrtc.rtcx.SurfaceViewRenderer;

public class POLARISRtcChanModule {
	private static String TAG = "POLARISRtcChanModule";

	public static final String CHANNEL_P2P = "P2P";
	public static final String CHANNEL_CMS = "cms";

	/**
	 * Result and status codes are plain ints to compare by equality, not by sign: CONNECT_SUCCESS
	 * is negative (-10) while PUSH_SUCCEEDED is positive (10000).
	 */
	public static final int POLARIS_RTC_CONNECT_SUCCESS = -10;
	public static final int POLARIS_RTC_SUCCESS = 0;
	public static final int POLARIS_RTC_PEER_CONNECTION_FAILED_CREATE = -1;
	public static final int POLARIS_RTC_CONNECT_FAILED = -2;
	public static final int POLARIS_RTC_SDP_CREATE_FAILED = -3;
	public static final int POLARIS_RTC_SDP_SET_FAILED = -4;
	public static final int POLARIS_RTC_CONNECT_UNRELIABLE = -5;
	public static final int POLARIS_RTC_RESUORCE_NOT_ENOUGH = -10000;
	public static final int POLARIS_RTC_PUSH_SUCCEEDED = 10000;
	public static final int POLARIS_RTC_NO_RECORDED_FILE = -10001;
	public static final int POLARIS_RTC_CMS_ADDRESS_GET_FAILED = -10003;
	public static final int POLARIS_RTC_CMS_CONNECT_FAILED = -10004;
	public static final int POLARIS_RTC_AUDIO_TALK_BUSY = -10005;
	public static final int POLARIS_RTC_VIDEO_TALK_BUSY = -10007;

	public static final int POLARIS_RTC_START_BUFFERING = 1;
	public static final int POLARIS_RTC_STOP_BUFFERING = 2;
	public static final int POLARIS_RTC_SPEED_UNSUPPORTED = -10002;
	public static final int POLARIS_RTC_P2P_MAX_CLIENT_COUNT = -10006;

	/**
	 * Each _MAX value is one past the last valid id of its group (3 for video, 6 for audio), so it
	 * can serve as an exclusive bound.
	 */
	public static final int POLARIS_VIDEO_CODEC_ID_NONE = 0;     ///<  none video
	public static final int POLARIS_VIDEO_CODEC_ID_H264 = 1;
	public static final int POLARIS_VIDEO_CODEC_ID_H265 = 2;
	public static final int POLARIS_VIDEO_CODEC_ID_MAX = 3;
	public static final int POLARIS_AUDIO_CODEC_ID_NONE = 0;     ///<  none audio
	public static final int POLARIS_AUDIO_CODEC_ID_AAC = 1;
	public static final int POLARIS_AUDIO_CODEC_ID_PCM_ALAW = 2;
	public static final int POLARIS_AUDIO_CODEC_ID_PCM_MULAW = 3;
	public static final int POLARIS_AUDIO_CODEC_ID_G726 = 4;
	public static final int POLARIS_AUDIO_CODEC_ID_OPUS = 5;
	public static final int POLARIS_AUDIO_CODEC_ID_MAX = 6;

	/**
	 * Static, so it holds the last renderer passed by any instance; setupLocalVideo releases a
	 * previous SurfaceViewRenderer before storing a new one.
	 */
	private static Object localRenderer_; ///<  本地预览渲染器，由SDK内部释放

	/**
	 * One capturer per process, created by the first instance constructed with sendVideo > 0; each
	 * sending instance adds a reference in POLARISRtcChannelCore.
	 */
	private static POLARISCaperRtc videoCaper_; ///<  内部调用进行本地视频采集.
	/**
	 * Created before the capturer because the capturer's constructor takes it; a local
	 * SurfaceViewRenderer is initialised with the same context, and it is released only together
	 * with the capturer.
	 */
	private static EglBase eglBase_;

	/**
	 * Native channel handle returned by createChannel; it stays 0 for the no-argument constructor
	 * and is reset to 0 by release().
	 */
	private long _handle;
	/**
	 * Gates every capturer call in this class: only an instance built with sendVideo > 0 starts,
	 * stops, switches or releases the shared capturer.
	 */
	private int sendVideo_;
	private int sendAudio_;
	/**
	 * Last surface forwarded to native code, compared by identity so that repeated
	 * setupRemoteVideo calls with the same surface skip the native call.
	 */
	private Surface lastRemoteView_;

	/**
	 * Listener handed to native code through setContext; OnTraceId is its only method that returns
	 * a value.
	 */
	public interface POLARISChanCtxRtc {
		void OnLocalSdpReady(String type, String sdp);

		void OnSnapshotTaken(Bitmap bmp);

		void OnCustomData(byte[] data, int len);

		void OnYUVData(byte[] y, byte[] u, byte[] v, int width, int height);

		void OnEncodedVideoData(int codec, long timestamp, long frametype, byte[] data, int len);

		void OnEncodedAudioData(int codec, int sampleRate, int channels, long timestamp, byte[] data, int len);

		void OnDianyunData(byte[] data, int len);

		void OnStatus(int code, String info);

		void OnRecordAudioDataCb(int size, int bits, byte[] buffer);

		void OnRecordProgressCb(int ntimestamp, int nduration);

		void OnRecordErrorCb(int code, String info);

		void OnPathOfRecordedFile(String path);

		void OnIceCandidate(String candidate);

		void OnQosInfo(String info);

		/**
		 * Carries the same channelType, cmdId, info and token fields that signallingIncome
		 * accepts.
		 */
		void OnSignallingOutCb(String channelType, int cmdId, String info,String token);

		void OnChannelCurrent(String channelType);

		void OnPlayCurrentUTC(long timeStamp);

		void OnTracePointMsg(MsgTraceData data);

		void OnChangeResolution(int videoWidth, int videoHeight, int rotation);

		void OnPlayDuration(int duration);

		void OnUpdateBitrate(int streamType, int bitrate);

		void OnUpdateFrameRate(int streamType, double fps);

		String OnTraceId();

	}

	/**
	 * Ordinals run from 0 (LS_VERBOSE) to 4 (LS_NONE); setLoggingSeverity takes a plain int, not
	 * this enum.
	 */
	public enum LoggingSeverity {
		LS_VERBOSE,
		LS_INFO,
		LS_WARNING,
		LS_ERROR,
		LS_NONE
	}

	public interface POLARISRtcStatsInfoCallback {
		void OnUpdateBitrate(POLARIS_STATS_TYPE type, int bitrate);

		void OnUpdateFrameRate(POLARIS_STATS_TYPE type, double fps);
	}

	public enum POLARIS_STATS_TYPE {
		POLARIS_STATS_PLAY_VIDEO,///<  播放器视频统计
		POLARIS_STATS_PUSH_VIDEO,///<  推流视频统计
	}

	/**
	 * Passes null for tracePointServers; otherwise identical to the overload below.
	 */
	public POLARISRtcChanModule(
			Context applicationContext, int receiveVideo, int receiveAudio, int sendVideo,
			int sendAudio, int videoWidth, int videoHeight,
			int videoFramerate, int engine, String ice_servers,
			long transmit_mode, long play_type, String resolution, boolean disableP2pMute) {
		POLARISRtcChannelCore(applicationContext, receiveVideo, receiveAudio, sendVideo, sendAudio, videoWidth, videoHeight,
				videoFramerate, engine, ice_servers, null, transmit_mode, play_type, resolution, disableP2pMute);
	}

	public POLARISRtcChanModule(
			Context applicationContext, int receiveVideo, int receiveAudio, int sendVideo,
			int sendAudio, int videoWidth, int videoHeight,
			int videoFramerate, int engine, String ice_servers,
			String tracePointServers, long transmit_mode, long play_type, String resolution, boolean disableP2pMute) {
		POLARISRtcChannelCore(applicationContext, receiveVideo, receiveAudio, sendVideo, sendAudio, videoWidth, videoHeight,
				videoFramerate, engine, ice_servers, tracePointServers, transmit_mode, play_type, resolution, disableP2pMute);
	}

	public void release() {
		Logging.d(TAG, "release ");
		// A non-sending instance never touches the shared capturer. A sending one drops its
		// reference, and only when the capturer's release() returns 0 are the capturer and EGL
		// context cleared, so the next sending instance builds new ones.
		if (videoCaper_ != null && sendVideo_ > 0) {
			if (videoCaper_.release() == 0) {
				videoCaper_ = null;
				if (eglBase_ != null) {
					eglBase_.release();
					eglBase_ = null;
				}
			}
		}
		if (_handle != 0) {
			// The handle is copied and zeroed before deleteChannel, so a second release() call
			// skips the native delete.
			long handle = _handle;
			_handle = 0;
			deleteChannel(handle);
		}
	}

	public void setContext(POLARISChanCtxRtc ctx) {
		Logging.d(TAG, "setContext: " + ctx);
		// Uses the current _handle, so it must run after a constructor has created the channel and
		// before release().
		setCtxPolarisNative(_handle, ctx);
	}

	/*
	setupLocalVideo 说明：用来设置本地显示视频流的 surface view。
			renderer: 本地预览渲染器，可为 SurfaceViewRenderer
	 */
	public int setupLocalVideo(Object renderer) {
		Logging.d(TAG, "setupLocalVideo: " + renderer);

		// The old renderer is released even when it is the same object as the new one; in that
		// case it is then initialised again below if a capturer exists.
		if (localRenderer_ != null) {
			if (localRenderer_ instanceof SurfaceViewRenderer) {
				((SurfaceViewRenderer) localRenderer_).release();
			}
			localRenderer_ = null;
		}

		// The renderer is initialised only if some sending instance has created the capturer and
		// EGL context; it then draws with the capturer's EGL context. Otherwise it goes to native
		// code uninitialised.
		if (videoCaper_ != null && eglBase_ != null && renderer != null && renderer instanceof SurfaceViewRenderer) {
			if (renderer != null) {
				((SurfaceViewRenderer) renderer).init(eglBase_.getEglBaseContext(), null, EglBase.CONFIG_PLAIN, new GlRectDrawer());
			}
		}

		// Stored even when null, which clears the shared local renderer.
		localRenderer_ = renderer;

		return setupLocalVideoPolarisNative(_handle, renderer);
	}

	/*
	setupRemoteVideo 说明：用来设置对端视频流的显示渲染 surface view
			view: 对端视频流的显示渲染 surface view
	 */
	public int setupRemoteVideo(Surface view) {
		Logging.d(TAG, "setupRemoteVideo: " + view);
		// Identity check: calling twice with the same surface, or with null twice, returns 0
		// without reaching native code.
		if (lastRemoteView_ == view) {
			return 0;
		}

		// Null passes through to detach the view. A non-null surface that is not yet valid returns
		// 0 without being recorded, so a later call with the same surface, once valid, is still
		// forwarded.
		if ((view == null) || (view != null && view.isValid())) {
			lastRemoteView_ = view;
			return setupRemoteVideoPolarisNative(_handle, view);
		}

		return 0;
	}


	/*
	start 说明：开始 p2p 或者 Cms 通道。
			config: 参数配置。
	 */
	public int start(POLARISRtcConfigOfStrmChn config) {
		Logging.d(TAG, "start param:" + config);

		// The shared capturer is pointed at the native channel's video device before the channel
		// starts. Unlike startCamera, this does not check cap_started_.
		if (videoCaper_ != null && sendVideo_ > 0) {
			CapturerObserver videoDevice = (CapturerObserver) getVideoDevicePolarisNative(_handle);
			videoCaper_.start(videoDevice);
			Logging.d(TAG, "start videoCaper_.start");
		}
		return startPolarisNative(_handle, config);
	}

	public int seek(POLARISRtcConfigOfStrmChn config) {
		Logging.d(TAG, "seek param:" + config);
		return seekPolarisNative(_handle, config);
	}

	public int startStream(POLARISRtcConfigOfStrmChn config) {
		Logging.d(TAG, "start stream ");
		return startStreamPolarisNative(_handle, config);
	}

	public int stopStream() {
		Logging.d(TAG, "stop stream ");
		return stopStreamPolarisNative(_handle);
	}

	/*
	stop 说明：停止 p2p 或者 Cms 通道。
	 */
	public int stop() {
		Logging.d(TAG, "stop ");
		// The capturer is stopped before the native channel, and it is the shared one that other
		// sending instances also use.
		if (videoCaper_ != null && sendVideo_ > 0) {
			videoCaper_.stop();
		}
		return stopPolarisNative(_handle);
	}

	/*
			setRemoteSdp 说明：设置对端的 sdp 描述。
			channelType："P2P" or "cms"
			sdp: sdp text
	 */
	public int setRemoteSdp(String channelType, String sdp) {
		Logging.d(TAG, "setRemoteSdp channelType:" + channelType);
		return setRemoteSdpPolarisNative(_handle, channelType, sdp);
	}

	public int startRtcChnRecord(String pathOfFile, int bWithWaterMark) {
		Logging.d(TAG, "startRtcChnRecord filePath:" + pathOfFile + ", bWithWaterMark:" + bWithWaterMark);
		return startRecordPolarisNative(_handle, pathOfFile, bWithWaterMark);
	}

	public int stopRtcChnRecord() {
		Logging.d(TAG, "stopRtcChnRecord ");
		return stopRecordPolarisNative(_handle);
	}

	public int muteLocalVideoStream(int mute) {
		Logging.d(TAG, "muteLocalVideoStream mute:" + mute);
		return muteLocalVideoStreamPolarisNative(_handle, mute);
	}

	public int muteLocalAudioStream(int mute) {
		Logging.d(TAG, "muteLocalAudioStream mute:" + mute);
		return muteLocalAudioStreamPolarisNative(_handle, mute);
	}

	public int muteRemoteAudioStream(int mute) {
		Logging.d(TAG, "muteRemoteAudioStream mute:" + mute);
		return muteRemoteAudioStreamPolarisNative(_handle, mute);
	}

	public int muteRemoteVideoStream(int mute) {
		Logging.d(TAG, "muteRemoteVideoStream mute:" + mute);
		return muteRemoteVideoStreamPolarisNative(_handle, mute);
	}

	/**
	 * Returns the native result; the image itself, if any, is delivered through the
	 * POLARISChanCtxRtc listener, whose OnSnapshotTaken takes a Bitmap.
	 */
	public int takeSnapshot(boolean bWithWatermark) {
		Logging.d(TAG, "takeSnapshot");
		return takeSnapshotPolarisNative(_handle, bWithWatermark);
	}

	public void getStats() {
		getStatsPolarisNative(_handle);
	}


	//切换摄像机
	public void switchCamera() {
		Logging.d(TAG, "switchCamera");
		// Silently does nothing unless the capturer exists, this instance sends video and capture
		// has started.
		if (videoCaper_ != null && sendVideo_ > 0 && POLARISCaperRtc.cap_started_) {
			videoCaper_.switchCamera();
		}
	}

	public void remoteViewPinchTouch(float x, float y, float distance) {
		// Touch gestures on the remote view are forwarded unchanged to native code, together with
		// the handle.
		remoteViewPinchTouchPolarisNative(_handle, x, y, distance);
	}

	public void remoteViewMoveTouch(float x, float y, float xOffset, float yOffset) {
		remoteViewMoveTouchPolarisNative(_handle, x, y, xOffset, yOffset);
	}

	public void remoteViewByDoubleTap(float x, float y) {
		remoteViewByDoubleTapPolarisNative(_handle, x, y);
	}

	/**
	 * Static helper that turns a raw ARGB_8888 pixel buffer into a Bitmap, flipping it unless
	 * bWithWatermark is set.
	 */
	public static Bitmap getBitmap(boolean bWithWatermark, int width, int height, byte[] buffer) {
		Logging.d(TAG, "getBitmap with_watermark:" + bWithWatermark + ", width:" + width + ", height:" + height);
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		Bitmap bitmap_ = null;

		// A null buffer or a width or height of zero or less returns null.
		if ((buffer != null) && (width > 0 && height > 0)) {
			bitmap_ = Bitmap.createBitmap(width, height, config);
			// The buffer must hold at least width*height*4 bytes, otherwise Android throws
			// (1280x720 needs 3,686,400).
			bitmap_.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
			if (bWithWatermark) {
				return bitmap_;
			} else {
				// without watermark the buffer is upside down, flip it vertically
				Matrix m = new Matrix();
				m.setScale(1, -1);
				// The flip uses the full source size, so a 640x480 input gives a 640x480 result
				// with rows reversed.
				return Bitmap.createBitmap(bitmap_, 0, 0, bitmap_.getWidth(), bitmap_.getHeight(), m, true);
			}
		} else return bitmap_;
	}

	/*
	setVideoLogoOsd 说明：设置 logo 水印。
			osdFilePath: 用户设置的 logo BMP 路径。
			osdparams：logo x 坐标，Logo y 坐标，Logo 宽度，Logo 高度。
	 */
	public void setVideoLogoOsd(String osdFilePath, float[] osdparams) {
		Logging.d(TAG, "setVideoLogoOsd bmpPath:" + osdFilePath);
		setVideoOsdPolarisNative(_handle, osdFilePath, osdparams);
	}

	public void setParamDistortion(double[] dblArrParam) {
		Logging.d(TAG, "setParamDistortion dblArrParam: ");
		setParamDistortionPolarisNative(_handle, dblArrParam);
	}

	/*
	setParamFeatureTracking 说明：是否动态追踪目标。
			is_featrue_tracking: 是否动态追踪目标
			smooth_param：平滑系数
	 */
	public void setParamFeatureTracking(boolean is_featrue_tracking, int smooth_param) {
		Logging.d(TAG, "setParamFeatureTracking is_featrue_tracking:" + is_featrue_tracking + ", smooth_param:" + smooth_param);
		setParamFeatureTrackingPolarisNative(_handle, is_featrue_tracking, smooth_param);
	}

	public void setParamWatermark(POLARISRtcConfigOfOsd osdConfig) {
		Logging.d(TAG, "setParamWatermark param:" + osdConfig);
		setParamWatermarkPolarisNative(_handle, osdConfig);
	}

	public void setIceCandidate(String candidate) {
		Logging.d(TAG, "setIceCandidate candidate:" + candidate);
		setIceCandidatePolarisNative(_handle, candidate);
	}

	public void signallingIncome(String channelType, int cmdId, String info,String token) {
		Logging.d(TAG, "signallingIncome channelType:" + channelType + ", cmdId:" + cmdId);
		signallingIncomePolarisNative(_handle, channelType, cmdId, info,token);
	}

	/*
	setRotate 说明：设置视频旋转。
			rot：旋转参数。
	 */
	public void setRotate(int rot) {
		Logging.d(TAG, "setRotate rotate:" + rot);
		setRotatePolarisNative(_handle, rot);
	}

	public void setBackgroundColor(long color) {
		Logging.d(TAG, "setBackgroundColor color:" + color);
		setBackgroundColorPolarisNative(_handle, color);
	}

	static {
		// The player library is loaded before NatBehaviorDiscovery; if the first fails, the second
		// is not attempted.
		try {
			System.loadLibrary("polarisrtcplayersdk");
			System.loadLibrary("NatBehaviorDiscovery");
		} catch (UnsatisfiedLinkError e) {
			// The error is only logged, so the class still loads and any later native call throws
			// UnsatisfiedLinkError.
			Logging.e(TAG, "Failed to load native library: polarisrtcsdk2", e);
		}
	}

	/**
	 * Creates no native channel and no capturer: sendVideo_ and _handle stay 0, so release() only
	 * logs.
	 */
	public POLARISRtcChanModule() {

	}

	/**
	 * Static because it runs before any handle exists; the returned value becomes _handle.
	 */
	private static native long createChannel(int receiveVideo, int receiveAudio,
									  int sendVideo, int sendAudio, int videoWidth,
									  int videoHeight, int videoFramerate, int engine,
									  String ice_servers, String tracePointServers, long transmit_mode, long play_type,
									  String resolution, boolean disableP2pMute);

	private native void setCtxPolarisNative(long handle, POLARISChanCtxRtc ctx);

	private static native void deleteChannel(long handle);

	private native void getStatsPolarisNative(long handle);

	private native Object getVideoDevicePolarisNative(long handle);

	private native int setupLocalVideoPolarisNative(long handle, Object renderer);

	private native int setupRemoteVideoPolarisNative(long handle, Surface view);

	private native int startPolarisNative(long handle, Object config);

	private native int seekPolarisNative(long handle, Object config);

	private native int startStreamPolarisNative(long handle, Object config);

	private native int stopStreamPolarisNative(long handle);

	private native int stopPolarisNative(long handle);

	private native int setRemoteSdpPolarisNative(long handle, String channelType, String sdp);

	private native int startRecordPolarisNative(long handle, String pathOfFile, int bWithWaterMark);

	private native int stopRecordPolarisNative(long handle);

	private native int muteLocalVideoStreamPolarisNative(long handle, int mute);

	private native int muteLocalAudioStreamPolarisNative(long handle, int mute);

	private native int muteRemoteAudioStreamPolarisNative(long handle, int mute);

	private native int muteRemoteVideoStreamPolarisNative(long handle, int mute);

	private native int setVolumePolarisNative(long handle, int volume);

	private native int takeSnapshotPolarisNative(long handle, boolean bWithWatermark);

	private native void setVideoOsdPolarisNative(long handle, String osdParams, float[] ppsRatio);

	private native void updateBitratePolarisNative(long handle, long level);

	private native void remoteViewPinchTouchPolarisNative(long handle, float x, float y, float distance);

	private native void remoteViewMoveTouchPolarisNative(long handle, float x, float y, float xOffset, float yOffset);

	private native void remoteViewByDoubleTapPolarisNative(long handle, float x, float y);

	private native void setParamDistortionPolarisNative(long handle, double[] dblArrParam);

	private native void setParamFeatureTrackingPolarisNative(long handle, boolean is_featrue_tracking, int smooth_param);

	private native void setParamWatermarkPolarisNative(long handle, Object param);

	private native void setIceCandidatePolarisNative(long handle, String candidate);

	private native void signallingIncomePolarisNative(long handle, String channelType, int cmdId, String info,String token);

	private native void setRotatePolarisNative(long handle, int rot);

	private native void setBackgroundColorPolarisNative(long handle, long color);

	private native void setOptionLongPolarisNative(long handle, int configType, long configValue);

	private native int getOptionLongPolarisNative(long handle, int configType, long[] configValue);

	public static native String getVersion();

	public static native String[] enumerateVideoDevices();

	private static native void setLoggingSeverityPolarisNative(int severity);

	private static native void setLoggingSeverityNative2(int severity, String pathOfLog, int perLogSize);

	public void startCamera() {
		Logging.d(TAG, "startCamera ");
		// Starts capture only if it is not already running, and fetches the native video device on
		// each call.
		if (videoCaper_ != null && sendVideo_ > 0 && POLARISCaperRtc.cap_started_ == false) {
			CapturerObserver videoDevice = (CapturerObserver) getVideoDevicePolarisNative(_handle);
			videoCaper_.start(videoDevice);
			Logging.d(TAG, "start videoCaper_.start");
		}
	}

	public boolean setOption(int configType, long configValue) {
		Logging.d(TAG, "setOption configId:" + configType + ", value:" + configValue);
		// The native setter returns nothing, so this always reports true, whatever the value.
		setOptionLongPolarisNative(_handle, configType, configValue);
		return true;
	}

	public int getOption(int configType, long[] configValue) {
		Logging.d(TAG, "getOption configId:" + configType);
		// The long[] goes to native code together with the type, and the int result is returned
		// unchanged.
		return getOptionLongPolarisNative(_handle, configType, configValue);
	}

	private void POLARISRtcChannelCore(
			Context applicationContext, int receiveVideo, int receiveAudio, int sendVideo,
			int sendAudio, int videoWidth, int videoHeight,
			int videoFramerate, int engine, String ice_servers, String tracePointServers,
			long transmit_mode, long play_type, String resolution,
			boolean disableP2pMute) {
		Logging.d(TAG, "POLARISRtcChanModule applicationContext:" + applicationContext + ", receiveVideo:" + receiveVideo
				+ ", receiveAudio:" + receiveAudio + ", sendVideo:" + sendVideo + ", sendAudio:" + sendAudio
				+ ", width:" + videoWidth + ", height:" + videoHeight + ", fps:" + videoFramerate
				+ ", strategy:" + ice_servers + ", tracePointStrategy:" + tracePointServers + ", disableP2pMute:" + disableP2pMute);

		// Stored first so that release(), start() and stop() know whether this instance owns a
		// capturer reference.
		sendVideo_ = sendVideo;
		sendAudio_ = sendAudio;

		ContextUtils.initialize(applicationContext);

		// Reused if an earlier instance already created it, and it must exist before the capturer
		// that takes it.
		if (eglBase_ == null && sendVideo > 0) {
			eglBase_ = EglBase.create(null, EglBase.CONFIG_PLAIN);
			Logging.d(TAG, "POLARISRtcChanModule eglBase_:" + eglBase_);
		}

		// Only the first sending instance sets the capture size and frame rate. A later instance
		// built with 1920x1080 still shares a capturer created at, say, 640x480, although its own
		// values do go to createChannel.
		if (videoCaper_ == null && sendVideo > 0) {
			if (videoCaper_ == null) {
				videoCaper_ = new POLARISCaperRtc(eglBase_, applicationContext, videoWidth, videoHeight, videoFramerate);
			}
			Logging.d(TAG, "POLARISRtcChanModule videoCaper_:" + videoCaper_);
		}
		// Each sending channel adds a reference on the shared capturer. release() tears the
		// capturer and EGL context down only once that count lets the capturer's release() return
		// 0.
		if (videoCaper_ != null && sendVideo > 0) {
			// Called for every sending instance, the creator included, so each needs its own
			// release().
			videoCaper_.addRef();
		}
		AudioManager audioManager = ((AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE));
		// Applied on every construction, whatever the send and receive flags, and it changes
		// device-wide audio routing.
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		// Runs last, so if an earlier step throws, no native channel is created and _handle stays
		// 0.
		this._handle = createChannel(receiveVideo, receiveAudio, sendVideo, sendAudio, videoWidth,
				videoHeight, videoFramerate, engine, ice_servers, tracePointServers, transmit_mode, play_type, resolution, disableP2pMute);
	}

	public static void setLoggingSeverity(int severity) {
		Logging.enableLogTimeStamps();
		Logging.enableLogThreads();
		// The severity indexes Logging.Severity.values(), so an out-of-range int throws
		// ArrayIndexOutOfBoundsException before native logging is set.
		Logging.enableLogToDebugOutput(Logging.Severity.values()[severity]);
		POLARISRtcChanModule.setLoggingSeverityPolarisNative(severity);
	}

	public static void setLoggingSeverity(int severity, String pathOfLog, int perLogSize) {
		Logging.enableLogTimeStamps();
		Logging.enableLogThreads();
		Logging.enableLogToDebugOutput(Logging.Severity.values()[severity]);
		// Same Java-side setup as above, but the log path and per-file size go to a second native
		// setter.
		POLARISRtcChanModule.setLoggingSeverityNative2(severity, pathOfLog, perLogSize);
	}
}
