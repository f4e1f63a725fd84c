/*
 * Wraps a native media player that is identified by the long id from nativeInit, and almost every
 * public method forwards to a matching native method with that id. Message, state and subtitle
 * callbacks are posted to a Handler, so listeners run on the thread that created the player.
 * There, the looping flag can turn a completion into a seek back to zero. Asynchronous prepare,
 * seeks and track switches go to one single-thread executor, so they run one at a time in the
 * order they were submitted. release clears queued callbacks and listeners, drains that executor,
 * frees the native player and sets the id to zero.
 */
package com.talmerex.media.player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.talmerex.media.player.subtitle.SubtitleData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ArcPlayer {
    private final static String TAG = "ArcPlayer";

    /**
     * Internal `what` codes for the handler messages that dispatch to the three listener kinds;
     * they are never passed to listeners themselves.
     */
    private final static int MSG_MESSAGE = 1;
    private final static int MSG_STATE_CHANGED = 2;
    private final static int MSG_SUBTITLE = 3;

    /**
     * Public codes passed to MessageListener.onMessage as messageType; the success code is
     * positive and the error codes below are negative.
     */
    public final static int MESSAGE_OPEN_SUCCESS = 1000;

    public final static int ERROR_UNKNOW = -1;
    public final static int ERROR_OPEN_FAILED = -1000;
    public final static int ERROR_SEEK_FAILED = -1001;
    public final static int ERROR_AUDIO_DECODE = -1002;
    public final static int ERROR_VIDEO_DECODE = -1003;
    public final static int ERROR_OPEN_TIMEOUT = -1004;
    public final static int ERROR_READ_TIMEOUT = -1005;
    public final static int ERROR_SEEK_TIMEOUT = -1006;
    public final static int ERROR_DROP_FRAME = -1007;

    /**
     * State values to compare against getPlayerState and against the state argument of
     * StateListener; pause, seek and the track setters check them before acting.
     */
    public final static int PLAYER_STATE_IDLE = 0;
    public final static int PLAYER_STATE_PREPARING = 1;
    public final static int PLAYER_STATE_PREPARED = 2;
    public final static int PLAYER_STATE_PLAYING = 3;
    public final static int PLAYER_STATE_LOADING = 4;
    public final static int PLAYER_STATE_PAUSED = 5;
    public final static int PLAYER_STATE_SEEKING = 6;
    public final static int PLAYER_STATE_COMPETE = 7;
    public final static int PLAYER_STATE_CLOSED = 8;

    /**
     * The ordinal of the chosen value is what nativeInit receives (0 for audio-video, 1 for audio,
     * 2 for video), so reordering these constants changes what the native side is told.
     */
    public enum PlayType {
        PLAY_TYPE_AUDIO_VIDEO,
        PLAY_TYPE_AUDIO,
        PLAY_TYPE_VIDEO,
    }

    /**
     * The only worker for queued native calls, which keeps their order; it is set to null by a
     * completed release, after which each method that submits to it does nothing.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private final PlayType playType;
    /**
     * Handle returned by nativeInit and passed to every native call; release sets it to 0
     * afterwards.
     */
    private long playerId;
    private String url;
    /**
     * Handler() binds to the Looper of the constructing thread, so the player must be created on a
     * thread that has one, and every listener runs there.
     */
    private final Handler handler = new ArcPlayerHandler(this);
    /**
     * Read only when a completion state is dispatched; it can be changed at any time before that.
     */
    private boolean looping;

    /**
     * These lists are created on the first add and set back to null by release; each dispatch loop
     * checks for null first.
     */
    private List<MessageListener> messageListenerList;
    private List<StateListener> stateListenerList;
    private List<SubtitleListener> subtitleListenerList;

    public interface MessageListener {
        void onMessage(int messageType, int extra);
    }

    public interface StateListener {
        void onStateChanged(int state, int extra);
    }

    public interface SubtitleListener {
        void onSubtitleData(SubtitleData subtitleData);
    }

    private Surface outputSurface;

    public ArcPlayer() {
        this(PlayType.PLAY_TYPE_AUDIO_VIDEO);
    }

    public ArcPlayer(PlayType playType) {
        // The native player is created before any other field is used, so every later call has a
        // valid id until release.
        playerId = nativeInit(playType.ordinal());
        this.playType = playType;
    }

    private native long nativeInit(int playerType);

    private native void nativeSetOption(long playerId, String name, String value);

    private native void nativeClearOption(long playerId);

    private native void nativeSetDataSource(long playerId, String url);

    private native boolean nativePrepare(long playerId);

    private native void nativeClose(long playerId);

    private native void nativePlay(long playerId);

    private native void nativePause(long playerId, boolean pause);

    private native void nativeSendData(long playerId, byte[] data, int type);

    private native void nativeSeek(long playerId, long timeMillis);

    private native void nativeRelease(long playerId);

    private native void nativeSetAudioTrackIndex(long playerId, int index);

    private native void nativeSetSubtitleTrackIndex(long playerId, int index);

    private native void nativeSetVolume(long playerId, int volume);
    private native int nativeGetVolume(long playerId);
    private native long nativeGetCurrentTimeMillis(long playerId);
    private native long nativeGetTotalTimeMillis(long playerId);
    private native int nativeGetVideoWidth(long playerId);
    private native int nativeGetVideoHeight(long playerId);
    private native int nativeGetPlayerState(long playerId);
    private native void nativeSetSync(long playerId, boolean enable);

    private native String nativeGetAudioCodecName(long playerId);
    private native String nativeGetVideoCodecName(long playerId);
    private native String nativeGetSubtitleCodecName(long playerId);

    private native int nativeGetAudioTrackIndex(long playerId);
    private native int nativeGetVideoTrackIndex(long playerId);
    private native int nativeGetSubtitleTrackIndex(long playerId);

    private native int nativeGetAudioTrackCount(long playerId);
    private native int nativeGetVideoTrackCount(long playerId);
    private native int nativeGetSubtitleTrackCount(long playerId);

    private native String[] nativeGetAudioTrackLanguage(long playerId);
    private native String[] nativeGetSubtitleTrackLanguage(long playerId);

    private native void nativeSetRate(long playerId, int rate);
    private native int nativeGetRate(long playerId);

    private native void nativeSetVideoDelay(long playerId, long videoDelay);
    private native long nativeGetVideoDelay(long playerId);

    private native void nativeSetSubtitleDelay(long playerId, long subtitleDelay);
    private native long nativeGetSubtitleDelay(long playerId);

    private native void nativeSetOpenTimeout(long playerId, long timeout);

    private native void nativeSetReadTimeout(long playerId, long timeout);

    private native void nativeSetSeekTimeout(long playerId, long timeout);

    private native String nativeGetAudioCodecProfile(long playerId);
    private native String nativeGetVideoCodecProfile(long playerId);
    private native String nativeGetSubtitleCodecProfile(long playerId);

    private native int nativeGetSampleFormat(long playerId);
    private native int nativeGetPixelFormat(long playerId);
    private native long nativeGetBitRate(long playerId);
    private native int nativeGetFPS(long playerId);
    private native int nativeGetAudioSampleRate(long playerId);
    private native int nativeGetAudioChannels(long playerId);

    private native void nativeSetBufferSize(long playerId, int size);
    private native int nativeGetBufferSize(long playerId);
    private native long nativeGetBufferTimeMillis(long playerId);


    /**
     * Static with a weak reference, so queued messages do not keep the player alive; a message
     * that arrives after the player has been collected is dropped.
     */
    private static class ArcPlayerHandler extends Handler {

        private WeakReference<ArcPlayer> arcPlayerWeakReference;

        private ArcPlayerHandler(ArcPlayer arcPlayer) {
            arcPlayerWeakReference = new WeakReference<>(arcPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception from a listener is caught and printed, so the Looper keeps running,
            // but the listeners after it in the list miss that event.
            try {
                if (arcPlayerWeakReference != null) {
                    ArcPlayer arcPlayer = arcPlayerWeakReference.get();
                    if (arcPlayer != null) {
                        if (msg.what == MSG_MESSAGE) {
                            arcPlayer.handleOnMessage(msg.arg1, msg.arg2);
                        } else if (msg.what == MSG_STATE_CHANGED) {
                            arcPlayer.handleOnStateChanged(msg.arg1, msg.arg2);
                        } else if(msg.what == MSG_SUBTITLE) {
                            // obj may be null when the subtitle callback got type -1, and that
                            // null is passed on to the listeners unchanged.
                            arcPlayer.handleOnSubtitleData((SubtitleData) msg.obj);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This and the two methods below may be called from any thread; they only post a message, and
     * the listener lists are touched later on the handler thread.
     */
    private void onMessage(int messageType, int extra) {
        handler.sendMessage(handler.obtainMessage(MSG_MESSAGE, messageType, extra));
    }

    private void onStateChanged(int state, int extra) {
        handler.sendMessage(handler.obtainMessage(MSG_STATE_CHANGED, state, extra));
    }

    private void onSubtitleData(int type, byte[] data, int x, int y, int width, int height) {
        // A type of -1 sends null instead of a SubtitleData; every other type is copied field by
        // field into a new object.
        if (type != -1) {
            SubtitleData subtitleData = new SubtitleData();
            subtitleData.setType(type);
            subtitleData.setData(data);
            subtitleData.setX(x);
            subtitleData.setY(y);
            subtitleData.setWidth(width);
            subtitleData.setHeight(height);
            handler.sendMessage(handler.obtainMessage(MSG_SUBTITLE, subtitleData));
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_SUBTITLE, null));
        }
    }

    private void handleOnMessage(int messageType, int extra) {
        if (messageListenerList != null) {
            for (MessageListener messageListener : messageListenerList) {
                messageListener.onMessage(messageType, extra);
            }
        }
    }

    /**
     * Listeners are iterated directly, so adding or removing a listener from inside a callback can
     * throw ConcurrentModificationException, which the handler then catches.
     */
    private void handleOnStateChanged(int state, int extra) {
        // When looping, restart from the beginning instead of reporting completion
        if (state == ArcPlayer.PLAYER_STATE_COMPETE && looping) {
            // The completion is swallowed, so state listeners never see PLAYER_STATE_COMPETE while
            // looping is true; the seek is queued like any other seek.
            seek(0);
        } else {
            if (stateListenerList != null) {
                for (StateListener stateListener : stateListenerList) {
                    stateListener.onStateChanged(state, extra);
                }
            }
        }
    }

    private void handleOnSubtitleData(SubtitleData subtitleData) {
        if (subtitleListenerList != null) {
            for (SubtitleListener subtitleListener : subtitleListenerList) {
                subtitleListener.onSubtitleData(subtitleData);
            }
        }
    }

    /**
     * The same listener can be added twice and will then be called twice for each event; remove
     * takes out one occurrence at a time.
     */
    public void addMessageListener(MessageListener messageListener) {
        if (messageListenerList == null) {
            messageListenerList = new ArrayList<>();
        }
        messageListenerList.add(messageListener);
    }

    public void removeMessageListener(MessageListener messageListener) {
        if (messageListenerList != null) {
            messageListenerList.remove(messageListener);
        }
    }

    public void addStateListener(StateListener stateListener) {
        if (stateListenerList == null) {
            stateListenerList = new ArrayList<>();
        }
        stateListenerList.add(stateListener);
    }

    public void removeStateListener(StateListener stateListener) {
        if (stateListenerList != null) {
            stateListenerList.remove(stateListener);
        }
    }

    public void addSubtitleListener(SubtitleListener subtitleListener) {
        if (subtitleListenerList == null) {
            subtitleListenerList = new ArrayList<>();
        }
        subtitleListenerList.add(subtitleListener);
    }

    public void removeSubtitleListener(SubtitleListener subtitleListener) {
        if (subtitleListenerList != null) {
            subtitleListenerList.remove(subtitleListener);
        }
    }

    public void setSurface(Surface surface) {
        outputSurface = surface;
    }

    public void setOption(String name, String value) {
        nativeSetOption(playerId, name, value);
    }

    public void clearOption() {
        nativeClearOption(playerId);
    }

    /**
     * The url is stored only after the native call returns, so getUrl gives the last value that
     * was passed here, or null if none was.
     */
    public void setDataSource(String url) {
        nativeSetDataSource(playerId, url);
        this.url = url;
    }

    /**
     * Blocks the calling thread until the native prepare finishes and returns its result.
     */
    public boolean prepare() {
        return nativePrepare(playerId);
    }

    public void prepareAsync() {
        if (threadPool != null) {
            // Runs on the executor and drops the boolean result; callers have to learn the outcome
            // by other means, such as getPlayerState or the listeners.
            threadPool.submit(() -> nativePrepare(playerId));
        }
    }

    public String getUrl() {
        return url;
    }

    public void sendData(byte[] data, int type) {
        nativeSendData(playerId, data, type);
    }

    public void play() {
        nativePlay(playerId);
    }

    public void pause(boolean pause) {
        // Ignored without any signal while preparing or seeking; the state is read twice, so a
        // change between the two reads can let the call through.
        if (getPlayerState() != PLAYER_STATE_PREPARING && getPlayerState() != PLAYER_STATE_SEEKING) {
            nativePause(playerId, pause);
        }
    }

    public void seek(long timeMillis) {
        int state = getPlayerState();
        // Only the preparing state blocks a seek. The seek is queued behind any earlier
        // prepareAsync, seek or track change and returns at once.
        if (state != PLAYER_STATE_PREPARING) {
            Log.e("VideoViewController", "seek开始");
            if (threadPool != null) {
                threadPool.submit(() -> nativeSeek(playerId, timeMillis));
            }
        }
    }

    public void setSync(boolean enable) {
        nativeSetSync(playerId, enable);
    }

    public void setRate(float rate) {
        // Sent as hundredths, truncated toward zero: 1.5 gives 150 and 0.333 gives 33, which
        // getRate then reports as 0.33.
        nativeSetRate(playerId, (int) (rate * 100));
    }

    public float getRate() {
        // Reverses the scaling of setRate, so 150 from native gives 1.5.
        return nativeGetRate(playerId) / 100.f;
    }

    public void setVideoDelay(long videoDelay) {
        nativeSetVideoDelay(playerId, videoDelay);
    }

    public long getVideoDelay() {
        return nativeGetVideoDelay(playerId);
    }

    public void setSubtitleDelay(long subtitleDelay) {
        nativeSetSubtitleDelay(playerId, subtitleDelay);
    }

    public long getSubtitleDelay() {
        return nativeGetSubtitleDelay(playerId);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void close() {
        // Posted messages that have not run yet are removed, so callbacks queued before close
        // never reach the listeners. The executor keeps running.
        handler.removeCallbacksAndMessages(null);
        nativeClose(playerId);
    }

    public void release() {
        // Pending callbacks are dropped first, so no listener is invoked during or after the
        // teardown below.
        handler.removeCallbacksAndMessages(null);
        ExecutorService pendingPool = null;
        if (threadPool != null) {
            // The executor is drained before nativeRelease so no queued task runs against a
            // released id. The wait is up to one second, then up to one more second after
            // shutdownNow. After that, nativeRelease waits on a background thread.
            try {
                threadPool.shutdown();
                if (!threadPool.awaitTermination(1, TimeUnit.SECONDS)) {
                    threadPool.shutdownNow();
                    if (!threadPool.awaitTermination(1, TimeUnit.SECONDS)) {
                        Log.e(TAG, "ThreadPool shutdown timeout");
                        pendingPool = threadPool;
                    }
                }
                // Reached only if awaitTermination did not throw; on an interrupt the catch below
                // stops the pool but leaves the field set.
                threadPool = null;
            } catch (Exception e) {
                threadPool.shutdownNow();
            }
        }
        // Listeners are dropped so the player holds no references to them; events that arrive
        // later find null lists and are ignored.
        if (messageListenerList != null) {
            messageListenerList.clear();
            messageListenerList = null;
        }
        if (stateListenerList != null) {
            stateListenerList.clear();
            stateListenerList = null;
        }
        if (subtitleListenerList != null) {
            subtitleListenerList.clear();
            subtitleListenerList = null;
        }
        // The id is read and zeroed under the lock, so the background release gets its own copy of
        // the old id and every later call sees 0.
        synchronized (this) {
            if (pendingPool == null) {
                nativeRelease(playerId);
            } else {
                releaseAfter(pendingPool, playerId);
            }
            playerId = 0;
        }
    }

    /**
     * Used when the executor would not stop within the two waits; the id is passed in because the
     * field is zeroed right after this is called.
     */
    private void releaseAfter(final ExecutorService pool, final long id) {
        new Thread(() -> {
            try {
                // Long.MAX_VALUE nanoseconds is about 292 years, so in practice this waits until
                // the last running task ends before freeing the native player.
                pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                nativeRelease(id);
            } catch (InterruptedException e) {
                // If interrupted, nativeRelease is skipped for this id.
                Log.e(TAG, "Release interrupted");
            }
        }).start();
    }

    public int getPlayerState() {
        return nativeGetPlayerState(playerId);
    }

    public long getDuration() {
        return nativeGetTotalTimeMillis(playerId);
    }

    public int getVideoWidth() {
        return nativeGetVideoWidth(playerId);
    }

    public int getVideoHeight() {
        return nativeGetVideoHeight(playerId);
    }

    public String getAudioCodecName() {
        return nativeGetAudioCodecName(playerId);
    }

    public String getVideoCodecName() {
        return nativeGetVideoCodecName(playerId);
    }

    public String getAudioCodecProfile() {
        return nativeGetAudioCodecProfile(playerId);
    }

    public String getVideoCodecProfile() {
        return nativeGetVideoCodecProfile(playerId);
    }

    public String getSubtitleCodecProfile() {
        return nativeGetSubtitleCodecProfile(playerId);
    }

    public String getSubtitleCodecName() {
        return nativeGetSubtitleCodecName(playerId);
    }

    public int getAudioTrackCount() {
        return nativeGetAudioTrackCount(playerId);
    }

    public int getAudioTrackIndex() {
        return nativeGetAudioTrackIndex(playerId);
    }

    public void setAudioTrackIndex(final int index) {
        // Same rule as pause: ignored while preparing or seeking, otherwise queued on the executor
        // so it runs after any pending seek or prepare.
        if (getPlayerState() != PLAYER_STATE_PREPARING && getPlayerState() != PLAYER_STATE_SEEKING) {
            if (threadPool != null) {
                threadPool.submit(()-> nativeSetAudioTrackIndex(playerId, index));
            }
        }
    }

    public int getVideoTrackCount() {
        return nativeGetVideoTrackCount(playerId);
    }

    public int getVideoTrackIndex() {
        return nativeGetVideoTrackIndex(playerId);
    }

    public int getSubtitleTrackCount() {
        return nativeGetSubtitleTrackCount(playerId);
    }

    public int getSubtitleTrackIndex() {
        return nativeGetSubtitleTrackIndex(playerId);
    }

    public void setSubtitleTrackIndex(final int index) {
        // Queued and filtered in the same way as setAudioTrackIndex.
        if (getPlayerState() != PLAYER_STATE_PREPARING && getPlayerState() != PLAYER_STATE_SEEKING) {
            if (threadPool != null) {
                threadPool.submit(()-> nativeSetSubtitleTrackIndex(playerId, index));
            }
        }
    }

    public String[] getAudioTrackLanguage() {
        return nativeGetAudioTrackLanguage(playerId);
    }

    public String[] getSubtitleTrackLanguage() {
        return nativeGetSubtitleTrackLanguage(playerId);
    }

    public void setVolume(int volume) {
        nativeSetVolume(playerId, volume);
    }

    public int getVolume() {
        return nativeGetVolume(playerId);
    }

    public long getCurrentPosition() {
        return nativeGetCurrentTimeMillis(playerId);
    }

    public void setBufferSize(int size) {
        nativeSetBufferSize(playerId, size);
    }

    public int getBufferSize() {
        return nativeGetBufferSize(playerId);
    }

    public long getBufferPosition() {
        return nativeGetBufferTimeMillis(playerId);
    }

    public void setOpenTimeout(long timeout) {
        nativeSetOpenTimeout(playerId, timeout);
    }

    public void setReadTimeout(long timeout) {
        nativeSetReadTimeout(playerId, timeout);
    }

    public void setSeekTimeout(long timeout) {
        nativeSetSeekTimeout(playerId, timeout);
    }

    public int getSampleFormat() {
        return nativeGetSampleFormat(playerId);
    }

    public int getPixelFormat() {
        return nativeGetPixelFormat(playerId);
    }

    public long getBitRate() {
        return nativeGetBitRate(playerId);
    }

    public int getFPS() {
        return nativeGetFPS(playerId);
    }

    public int getAudioSampleRate() {
        return nativeGetAudioSampleRate(playerId);
    }

    public int getAudioChannels() {
        return nativeGetAudioChannels(playerId);
    }
    static {
        // Runs when the class is first initialized, before any constructor can call nativeInit.
        System.loadLibrary("arcmedia");
    }
}
