/*
 * Wraps a native player handle from the arcplayer library: the constructor obtains a long handle
 * from nativeInit, and most public calls pass that handle and their arguments straight to a
 * matching native method. Callers push encoded video and audio packets with timestamps and name
 * the codec. They then drive start, play, close and release, and can draw frames through the GL
 * callbacks. Events enter through three private methods that post Messages to a Handler, which
 * dispatches them on its own thread to the message, state and render listeners. release must come
 * last: it stops event delivery, closes, frees the handle and leaves playerId at zero.
 */
package com.talmerex.libvideoplayer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ArcPlayer {
    private static final String TAG = "ArcPlayer";

    /**
     * Error codes are all negative, which sets them apart from the positive MESSAGE_OPEN_SUCCESS;
     * a MessageListener receives such ints only as raw arguments, unchanged by this class.
     */
    public static final int ERROR_UNKNOW = -1;
    public static final int ERROR_OPEN_FAILED = -1000;
    public static final int ERROR_SEEK_FAILED = -1001;
    public static final int ERROR_AUDIO_DECODE = -1002;
    public static final int ERROR_VIDEO_DECODE = -1003;
    public static final int ERROR_OPEN_TIMEOUT = -1004;
    public static final int ERROR_READ_TIMEOUT = -1005;
    public static final int ERROR_SEEK_TIMEOUT = -1006;
    public static final int ERROR_DROP_FRAME = -1007;

    public static final int MESSAGE_OPEN_SUCCESS = 1000;

    /**
     * Player states, delivered to a StateListener as raw ints; ArcPlayerView acts only on
     * PLAYER_STATE_PREPARED, where it calls play and resizes its surface.
     */
    public static final int PLAYER_STATE_IDLE = 0;
    public static final int PLAYER_STATE_PREPARING = 1;
    public static final int PLAYER_STATE_PREPARED = 2;
    public static final int PLAYER_STATE_PLAYING = 3;
    public static final int PLAYER_STATE_LOADING = 4;
    public static final int PLAYER_STATE_PAUSED = 5;
    public static final int PLAYER_STATE_SEEKING = 6;
    public static final int PLAYER_STATE_COMPETE = 7;
    public static final int PLAYER_STATE_CLOSED = 8;

    /**
     * Names that can be passed to setCodecName; the string goes to native code without any check,
     * so this class accepts any value.
     */
    public static final String CODEC_MPEG4 = "MPEG4";
    public static final String CODEC_H264 = "H264";
    public static final String CODEC_H265 = "H265";
    public static final String CODEC_VP8 = "VP8";
    public static final String CODEC_VP9 = "VP9";
    public static final String CODEC_MPEG2VIDEO = "MPEG2VIDEO";

    /**
     * Audio codec names for the first argument of setAudioStreamInfo, passed on without a check
     * like the video names.
     */
    public static final String AUDIO_CODEC_ID_AAC = "AAC";
    public static final String AUDIO_CODEC_ID_OPUS = "OPUS";
    public static final String AUDIO_CODEC_ID_G726 = "G726";
    public static final String AUDIO_CODEC_ID_G711A = "G711A";
    public static final String AUDIO_CODEC_ID_G711U = "G711U";


    /**
     * Handler what codes that route a posted event to the matching listener; the values only need
     * to be distinct.
     */
    private static final int MSG_MESSAGE = 1;
    private static final int MSG_STATE_CHANGED = 2;
    private static final int MSG_REQUEST_RENDER = 4;

    private ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private MessageListener messageListener;
    private StateListener stateListener;
    private RenderListener renderListener;
    private Surface outputSurface;
    private int textureId;
    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that constructs
     * ArcPlayer; that thread must have one, and every listener callback runs on it.
     */
    private final Handler handler = new ArcPlayerHandler(this);
    /**
     * Opaque native handle from nativeInit; passed to almost every native method and set to zero
     * by release.
     */
    private long playerId;



    /**
     * The static block below loads the library when the class initializes, which happens before
     * this constructor runs, so nativeInit can resolve.
     */
    public ArcPlayer() {
        playerId = nativeInit();
    }


    static {
        System.loadLibrary("arcplayer");
    }

    /**
     * Null and zero-length arrays are dropped here, so native code never receives an empty packet;
     * otherwise the whole array is sent with its length and pts.
     */
    public void addVideoBytePacket(byte[] codecData, long pts) {
        if (codecData == null) return;
        if (codecData.length == 0) return;
        nativeAddBytePacket(playerId, codecData, codecData.length, pts);
    }

    public void addAudioBytePacket(byte[] codecData, long pts) {
        if (codecData == null) return;
        if (codecData.length == 0) return;
        nativeAddAudioBytePacket(playerId, codecData, codecData.length, pts);
    }

    public void setCodecName(String codecName) {
        nativeSetCodecName(playerId, codecName);
    }

    public String getCodecName() {
        return nativeGetCodecName(playerId);
    }

    public void setAudioStreamInfo(String audioCodecId, int audioSampleRate, int audioChannelCount) {
        nativeSetAudioStreamInfo(playerId, audioCodecId, audioSampleRate, audioChannelCount);
    }

    public void start() {
        nativeStart(playerId);
    }

    public void play() {
        nativePlay(playerId);
    }

    /**
     * Queued events are cleared first, so no listener fires for messages posted before the close;
     * the native handle itself stays allocated until release.
     */
    public void close() {
        handler.removeCallbacksAndMessages(null);
        nativeClose(playerId);
    }

    /**
     * Order matters: pending events are dropped and playback is closed. The executor then gets up
     * to two one-second waits to finish, and only after that is the native handle freed.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        nativeClose(playerId);
        if (threadPool != null) {
            try {
                threadPool.shutdown();
                if (!threadPool.awaitTermination(1, TimeUnit.SECONDS)) {
                    threadPool.shutdownNow();
                    if (!threadPool.awaitTermination(1, TimeUnit.SECONDS)) {
                        Log.e(TAG, "ThreadPool shutdown timeout");
                    }
                }
                // Set to null on success, so a second release skips the executor block.
                threadPool = null;
            } catch (Exception e) {
                threadPool.shutdownNow();
            }
        }
        // This block shares the instance lock with the GL draw and resize calls; freeing the
        // handle and zeroing playerId happen together under the lock.
        synchronized (this) {
            nativeRelease(playerId);
            playerId = 0;
        }
    }

    public void setOption(String key, String value) {
        nativeSetOption(playerId, key, value);
    }

    public void clearOption() {
        nativeClearOption(playerId);
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public int getVideoWidth() {
        return nativeGetVideoWidth(playerId);
    }

    public int getVideoHeight() {
        return nativeGetVideoHeight(playerId);
    }

    public void setVolume(int volume) {
        nativeSetVolume(playerId, volume);
    }

    public int getVolume() {
        return nativeGetVolume(playerId);
    }

    /**
     * Only stores the reference; unlike setGLSurface it makes no native call.
     */
    public void setSurface(Surface surface) {
        outputSurface = surface;
    }

    public void screenshot(Bitmap bm) {
        nativeScreenshot(playerId, bm);
    }

    /**
     * No Java caller appears here; each of these three methods only posts its two ints to the
     * handler, so listeners run on the handler's thread rather than on the calling one.
     */
    private void onMessage(int arg1, int arg2) {
        handler.sendMessage(handler.obtainMessage(MSG_MESSAGE, arg1, arg2));
    }

    private void onRequestRenderFrame(int arg1, int arg2) {
        handler.sendMessage(handler.obtainMessage(MSG_REQUEST_RENDER, arg1, arg2));
    }

    private void onStateChanged(int arg1, int arg2) {
        handler.sendMessage(handler.obtainMessage(MSG_STATE_CHANGED, arg1, arg2));
    }

    private void handleOnMessage(int arg1, int arg2) {
        if (messageListener != null) {
            messageListener.onMessage(arg1, arg2);
        }
    }

    private void handleOnStateChanged(int arg1, int arg2) {
        if (stateListener != null) {
            stateListener.onStateChanged(arg1, arg2);
        }
    }

    /**
     * RenderListener takes no arguments, so the ret and format values carried in the message go no
     * further.
     */
    private void handleOnRequestRender(int ret, int format) {
        if (renderListener != null) {
            renderListener.onRequestRender();
        }
    }

    public void setRenderListener(RenderListener listener) {
        renderListener = listener;
    }

    private static class ArcPlayerHandler extends Handler {

        /**
         * Weak, so queued messages do not keep a discarded player reachable; once the player is
         * collected, any remaining messages are dropped.
         */
        private WeakReference<ArcPlayer> arcPlayerWeakReference;

        private ArcPlayerHandler(ArcPlayer arcPlayer) {
            arcPlayerWeakReference = new WeakReference<>(arcPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            // Exceptions thrown from a listener are printed and swallowed here, so one failing
            // callback does not escape handleMessage.
            try {
                if (arcPlayerWeakReference != null) {
                    ArcPlayer player = arcPlayerWeakReference.get();
                    if (player != null) {
                        if (msg.what == MSG_MESSAGE) {
                            player.handleOnMessage(msg.arg1, msg.arg2);
                        } else if (msg.what == MSG_STATE_CHANGED) {
                            player.handleOnStateChanged(msg.arg1, msg.arg2);
                        } else if (msg.what == MSG_REQUEST_RENDER) {
                            player.handleOnRequestRender(msg.arg1, msg.arg2);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every native method takes the handle from nativeInit as its first argument, except
     * nativeInit itself and nativeSurfaceCreated.
     */
    private native void nativeAddBytePacket(long playerId, byte[] data, int len, long pts);

    private native void nativeAddAudioBytePacket(long playerId, byte[] data, int len, long pts);

    private native void nativeSetCodecName(long playerId, String codecName);

    private native String nativeGetCodecName(long playerId);

    private native void nativeSetAudioStreamInfo(long playerId, String audioCodecId, int audioSampleRate, int audioChannelCount);

    private native long nativeInit();

    private native void nativeStart(long playerId);

    private native void nativePlay(long playerId);

    private native void nativeClose(long playerId);

    private native void nativeSetOption(long playerId, String key, String value);

    private native void nativeClearOption(long playerId);

    private native void nativeRelease(long playerId);

    private native int nativeGetVideoWidth(long playerId);

    private native int nativeGetVideoHeight(long playerId);

    private native void nativeSetVolume(long playerId, int volume);

    private native int nativeGetVolume(long playerId);

    private native void nativeScreenshot(long playerId, Bitmap bm);


    public interface MessageListener {
        void onMessage(int msgId, int msgSubId);
    }

    /**
     * Arguments arrive in the order the state event supplied them: arg1 as newState, arg2 as
     * oldState.
     */
    public interface StateListener {
        void onStateChanged(int newState, int oldState);
    }

    public interface RenderListener {
        void onRequestRender();
    }


    /**
     * Passes no handle and takes no lock, unlike the resize and draw calls below.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeSurfaceCreated(gl, config);
    }

    /**
     * After release, this call and onDrawFrame pass a zero handle, since playerId is cleared
     * inside the same lock.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        synchronized (this) {
            nativeSurfaceChanged(playerId, gl, width, height);
        }
    }

    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            nativeDrawFrame(playerId, gl);
        }
    }

    /**
     * Stores both values but hands only the texture id to native code; the surface stays in the
     * Java field.
     */
    public void setGLSurface(Surface surface, int textureId) {
        this.outputSurface = surface;
        this.textureId = textureId;
        nativeSetTextureId(playerId, textureId);
    }

    private native void nativeSetVR360(long playerId, boolean enable);

    private native void nativeSetScale(long playerId, float scale);

    private native void nativeSetOffsetXY(long playerId, float x, float y);

    private native void nativeSurfaceCreated(GL10 gl, EGLConfig config);

    private native void nativeSurfaceChanged(long playerId, GL10 gl, int width, int height);

    private native void nativeDrawFrame(long playerId, GL10 gl);

    /**
     * View adjustments and touch input go straight to native code, with no lock or state check on
     * the Java side.
     */
    public void setVR360(boolean enable) {
        nativeSetVR360(playerId, enable);
    }


    public void setScale(float scale) {
        nativeSetScale(playerId, scale);
    }

    public void setOffsetXY(float offsetX, float offsetY) {
        nativeSetOffsetXY(playerId, offsetX, offsetY);
    }

    public void handleTouchEvent(float x, float y) {
        nativeHandleTouchEvent(playerId, x, y);
    }

    public void handleTouchEnd() {
        nativeHandleTouchEnd(playerId);
    }

    private native void nativeHandleTouchEvent(long playerId, float x, float y);

    private native void nativeHandleTouchEnd(long playerId);

    private native void nativeSetTextureId(long playerId, int textureId);
}
