/*
 * Wraps a native media engine behind an Android player API. The constructor binds a Handler to the
 * calling thread's looper, or to the main looper, and passes a weak reference of itself to
 * native_polaris_setup. Native events come back through postEventFromNativeLayer, which queues
 * them on that handler. MainPlayerHandler.handleMessage then updates the shared mstatusPlayer and
 * mIsInitialized fields, sends recording and log-collection info to their listeners, and passes
 * each message on to the info listener. The documented order is setPlayerDataSource,
 * preparePlayerAsync, wait for POLARIS_MEDIA_PREPARED, then start, and most other methods log and
 * call straight into native.
 */
package com.ixleto.MediaPlayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * loadLibraries must have run before an instance is built, because the constructor calls native
 * methods at once; after release the status is 10 until a new data source sets it to 1.
 */
public class POLARISMediaPlayer {

    /**
     * Event codes that arrive as Message.what from the native layer; handleMessage switches on
     * them, and any other code takes the default branch, which logs an error but is still passed
     * on to the info listener.
     */
    public static final int POLARIS_MEDIA_NOP = 0;
    public static final int POLARIS_MEDIA_PREPARED = 1;
    public static final int POLARIS_MEDIA_PLAYBACK_COMPLETE = 2;
    public static final int POLARIS_MEDIA_BUFFERING_UPDATE = 3;
    public static final int POLARIS_MEDIA_SEEK_COMPLETE = 4;
    public static final int POLARIS_MEDIA_VIDEO_SIZE_CHANGE = 5;
    public static final int POLARIS_MEDIA_STOPPED = 8;
    public static final int POLARIS_MEDIA_ERROR = 100;
    public static final int POLARIS_MEDIA_INFO = 200;
    public static final int POLARIS_MEDIA_MESSAGE = 1000;

    /**
     * Coarse state code written by both the public methods and handleMessage: 1 after a data
     * source is set, 2 on PREPARED, 3 on rendering start, 4 after start, 5 after pause, 7 after
     * stop, 8 on a STOPPED event, 10 after release and 12 on an error event. Position and option
     * queries reach native only for values 2 to 6.
     */
    private int mstatusPlayer = 0;

    /**
     * Play modes passed to native_polaris_setPlayMode; setPlayerSpeed chooses only between NORMAL
     * and FORWARD.
     */
    private static int POLARIS_MEDIA_PLAYER_MODE_NORMAL = 0;
    private static int POLARIS_MEDIA_PLAYER_MODE_FORWARD = 2;
    private static int POLARIS_MEDIA_PLAYER_MODE_BACKWARD = 3;
    /**
     * True only from a PREPARED event until the next setPlayerDataSource, stop or release.
     */
    private boolean mIsInitialized = false;

    public static final int POLARIS_MEDIA_ASPECT_RATIO_UNKNOWN = 0;
    public static final int POLARIS_MEDIA_ASPECT_RATIO_4_3 = 1;
    public static final int POLARIS_MEDIA_ASPECT_RATIO_16_9 = 2;
    public static final int POLARIS_MEDIA_ASPECT_RATIO_100_221 = 3;
    public static final int POLARIS_MEDIA_ASPECT_RATIO_24_10 = 4;

    public static final int POLARIS_RENDER_ROTATION_0 = 0;
    public static final int POLARIS_RENDER_ROTATION_90 = 90;
    public static final int POLARIS_RENDER_ROTATION_180 = 180;
    public static final int POLARIS_RENDER_ROTATION_270 = 270;

    /**
     * Values carried in arg1 of POLARIS_MEDIA_INFO messages; 900, 901 and 902 to 904 get extra
     * handling in handleMessage, and the rest are only logged and passed on.
     */
    public static final int POLARIS_PLAYER_INFO_BUFFERING_START = 701;
    public static final int POLARIS_PLAYER_INFO_BUFFERING_END = 702;
    public static final int POLARIS_PLAYER_INFO_NOT_SEEKABLE = 801;
    public static final int POLARIS_PLAYER_INFO_METADATA_UPDATE = 802;
    public static final int POLARIS_PLAYER_INFO_RENDERING_START = 900;
    public static final int POLARIS_PLAYER_INFO_LOG_COLLECTION = 901;
    public static final int POLARIS_PLAYER_INFO_MP4_REOCORD_PROGRESS = 902;
    public static final int POLARIS_PLAYER_INFO_MP4_REOCORD_FILEPATH = 903;
    public static final int POLARIS_PLAYER_INFO_MP4_REOCORD_ERROR = 904;
    /**
     * infoType values given to OnPOLARISReorderListener; handleMessage maps info 902, 903 and 904
     * onto 1, 2 and 3.
     */
    public static final int POLARIS_MP4_MUX_PROGRESS = 1;
    public static final int POLARIS_MP4_MUX_FILEPATH = 2;
    public static final int POLARIS_MP4_MUX_ERROR = 3;

    /**
     * Http request response error code (400 ~ 5xx)
     */
    public static final int POLARIS_ERROR_PLAYER_NONE = 0;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_400 = 60401;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_401 = 60402;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_403 = 60404;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_404 = 60405;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_408 = 60409;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_500 = 60501;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_503 = 60504;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_HTTP_RESP_504 = 60505;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_CODEC_UNSUPPORT = 60301;

    /**
     * Player error code
     */
    public static final int POLARIS_ERROR_PLAYER_SOURCE_BASE = 60001;
    public static final int POLARIS_ERROR_PLAYER_UNKNOWN = 60002;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_UNSUPPORTED_SCHEME = 60003;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_NETWORK_CONNECTION = 60004;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_STREAM_OPEN = 60005;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_STREAM_SEEK = 60006;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_DATA_TIMEOUT = 60007;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_FORMAT_UNSUPPORTED = 60008;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_DNS_RESOLVE = 60009;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_BAD_VALUE = 60010;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_INVALID_OPERATION = 60011;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_TCPBUFFER_ERROR = 60012;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_IPCAMERA_AUDIOVIDEO_CONFIG = 60013;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_IPCAMERA_DATA_FORMAT = 60014;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_CREATE_PLUGIN = 60015;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_DISPLAY_INIT = 60016;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_IPCAMERA_DATA_SOURCE = 60017;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_P2P_TIMEOUT = 60018;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_NO_DISPLAY_VIEW = 60019;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_AUDIO_DEVICE = 60020;
    public static final int POLARIS_ERROR_PLAYER_SOURCE_PARSER_INIT_FAIL = 60021;
    public static final int POLARIS_ERROR_PLAYER_PLAYER_NOT_INIT = 60022;

    /**
     * Inner holder of compile-time constants for info levels and message codes that callers
     * compare against in their info listener.
     */
    public class PolarisPlayerInfo {

        /* Player Info Message: Level  */
        public static final int POLARIS_INFO_LEVEL_NONE = 257;
        public static final int POLARIS_INFO_LEVEL_WARNING = 258;
        public static final int POLARIS_INFO_LEVEL_ERROR = 259;
        public static final int POLARIS_INFO_LEVEL_USERDEFINED = 260;
        public static final int POLARIS_INFO_LEVEL_AUTOCURISE = 83886189;
        public static final int POLARIS_INFO_LEVEL_REACHED_EDGE = 83886190;

        /* Player Info Message: special definition  */
        public static final int POLARIS_PLAYER_MESSAGE_BASE = 28672;
        public static final int POLARIS_PLAYER_MESSAGE_UNKNOWN = (POLARIS_PLAYER_MESSAGE_BASE + 1);
        public static final int POLARIS_PLAYER_MESSAGE_SPLITTER_NOVIDEO = (POLARIS_PLAYER_MESSAGE_BASE + 2);
        public static final int POLARIS_PLAYER_MESSAGE_SPLITTER_NOAUDIO = (POLARIS_PLAYER_MESSAGE_BASE + 3);
        public static final int POLARIS_PLAYER_MESSAGE_NOAUDIO_UNSUPPORTVIDEO = (POLARIS_PLAYER_MESSAGE_BASE + 4);
        public static final int POLARIS_PLAYER_MESSAGE_NOVIDEO_UNSUPPORTAUDIO = (POLARIS_PLAYER_MESSAGE_BASE + 5);
        public static final int POLARIS_PLAYER_MESSAGE_AVCODEC_UNSUPPORT = (POLARIS_PLAYER_MESSAGE_BASE + 6);
        public static final int POLARIS_PLAYER_MESSAGE_VCODEC_HW2SW = (POLARIS_PLAYER_MESSAGE_BASE + 7);
        public static final int POLARIS_PLAYER_MESSAGE_TIMELINE_NEAR_END = (POLARIS_PLAYER_MESSAGE_BASE + 8);
        public static final int POLARIS_PLAYER_MESSAGE_VCODEC_UNSUPPORTED = (POLARIS_PLAYER_MESSAGE_BASE + 9);
        public static final int POLARIS_PLAYER_MESSAGE_GOPLIST_NEAR_END = (POLARIS_PLAYER_MESSAGE_BASE + 11);
        public static final int POLARIS_PLAYER_MESSAGE_STREAMSDK_ERROR = (POLARIS_PLAYER_MESSAGE_BASE + 12);
        public static final int POLARIS_PLAYER_MESSAGE_AUDIO_TALK_STATUS = (POLARIS_PLAYER_MESSAGE_BASE + 14);
        public static final int POLARIS_PLAYER_MESSAGE_NO_VALID_VIDEO_FRAME = (POLARIS_PLAYER_MESSAGE_BASE + 15);
        public static final int POLARIS_PLAYER_MESSAGE_P2P_SESSION_STATUS = (POLARIS_PLAYER_MESSAGE_BASE + 16);
    }

    /**
     * Handler bound to the looper chosen at construction; when it is null,
     * postEventFromNativeLayer drops every native event.
     */
    private MainPlayerHandler mMainHdl;
    private long mNativeCtx;
    private Surface mSurface;
    private SurfaceHolder mHolderSurf;
    private OnPOLARISPlayerInfoListener mOnPOLARISPlayerInfoListener;
    private OnLogCListener mOnLogCListener;
    /**
     * Last recording length seen in a PROGRESS info; it is reported again with the FILEPATH event
     * and then set back to zero.
     */
    private int mCurRecLen = 0;
    /**
     * Set through setOption and passed as a decimal string, for example "2", as the level argument
     * of each log-collection callback.
     */
    private long mDataColLevel = 0;
    /**
     * getSnapShot builds a bitmap only when snapshotW and snapshotH are both positive.
     */
    private int snapshotW = 0;
    private int snapshotH = 0;
    private int snapshotPixelFmt = 0;
    /**
     * Set to 1 by setOption; while it is 1 and a holder is set, getSnapShot draws to the holder
     * instead of returning a bitmap.
     */
    private int snapshotToSurface = 0;
    private OnPOLARISReorderListener mOnPOLARISReorderListener = null;
    private static final String TAG = "POLARISMediaPlayer";

    /**
     * Threshold for the Log helper: only levels below 4 print.
     */
    private int mLogLevel;

    /**
     * Initialisation calls native_polaris_setup straight away; the log level and config path are
     * handed to native unchanged.
     */
    public POLARISMediaPlayer(int loglevel, String configpath) {
        mLogLevel = loglevel;
        POLARISMediaPlayerInit(loglevel, configpath);
    }

    /**
     * Loads each native library the player uses, with polarisjni last. It must run before a player
     * is constructed; if it has not run, getVersion returns null instead of failing.
     */
    public static void loadLibraries() {
        IoTSoLoader.loadLibrary("polarisavcodec");
        IoTSoLoader.loadLibrary("polarisavfilter");
        IoTSoLoader.loadLibrary("polarisavformat");
        IoTSoLoader.loadLibrary("polarisavutil");
        IoTSoLoader.loadLibrary("polarisswresample");
        IoTSoLoader.loadLibrary("polarisswscale");
        IoTSoLoader.loadLibrary("polarisutility");
        IoTSoLoader.loadLibrary("polarisvideorenderer");
        IoTSoLoader.loadLibrary("mk_api");
        IoTSoLoader.loadLibrary("polarissrcsplit");
        IoTSoLoader.loadLibrary("polarisaudiorenderer");
        IoTSoLoader.loadLibrary("polarisplayercore");
        IoTSoLoader.loadLibrary("polarismp4muxer");
        IoTSoLoader.loadLibrary("polarisaudioreader");
        IoTSoLoader.loadLibrary("polarisffmpegneondec");
        IoTSoLoader.loadLibrary("polarisaudiocodec");
        IoTSoLoader.loadLibrary("polarisswvidreader");
        IoTSoLoader.loadLibrary("polarishwvidreader");
        IoTSoLoader.loadLibrary("polarisaudiotalk");
        IoTSoLoader.loadLibrary("polarisjni");
    }

    /**
     * Target of setLoggingCallback; the level and text come from the native logger.
     */
    public interface LoggingCallback {

        /**
         * logcat collection callback
         *
         * @param level
         * @param log
         */
        void onLogCb(int level, String log);
    }

    /**
     * Static, so it needs only the libraries loaded, not a player instance; the callback goes
     * straight to native.
     */
    public static void setLoggingCallback(LoggingCallback cb) {
        native_polaris_setloggingcallback(cb);
    }

    public interface OnPOLARISReorderListener {

        /**
         * @param mediaPlayer POLARISMediaPlayer * instante
         * @param infoType    POLARIS_MP4_MUX_PROGRESS,
         *                    POLARIS_MP4_MUX_FILEPATH,
         *                    POLARIS_MP4_MUX_ERROR
         * @param param1      infoType equals
         *                    POLARIS_MP4_MUX_PROGRESS:
         *                    <p>
         *                    the recording progress of mp4 file.
         *                    infoType equals
         *                    POLARIS_MP4_MUX_FILEPATH:
         *                    <p>
         *                    the last reported recording progress.
         *                    infoType equals
         *                    POLARIS_MP4_MUX_ERROR:
         *                    <p>
         *                    the value reported with the error.
         * @param param2      infoType equals
         *                    POLARIS_MP4_MUX_PROGRESS,
         *                    POLARIS_MP4_MUX_ERROR
         *                    <p>
         *                    this value will be null.
         *                    infoType equals
         *                    POLARIS_MP4_MUX_FILEPATH:
         *                    <p>
         *                    full file path of the record mp4 file
         */
        void onPOLARISReorderCallback(POLARISMediaPlayer mediaPlayer, int infoType, int param1,
                                      String param2);
    }

    /**
     * Only stores the listener, and the body throws none of the declared exceptions. While the
     * listener is null, recording events still reach the info listener, but mCurRecLen is not
     * updated.
     */
    public void setOnPOLARISReorderListener(OnPOLARISReorderListener listener)
            throws IllegalArgumentException, IllegalStateException, IOException {
        Log("setOnPOLARISReorderListener listener:" + listener);
        mOnPOLARISReorderListener = listener;
    }

    /**
     * Instance logging gate: with mLogLevel 3 the text goes to Log.i, with 4 or higher it is
     * dropped. Lines that call Log.i or Log.e directly bypass this check.
     */
    protected void Log(String content) {
        if (mLogLevel < 4) {
            Log.i(TAG, content);
        }
    }

    /**
     * Uses the calling thread's looper, or the main looper when that thread has none, so listener
     * callbacks run on that looper's thread. The player is handed to native wrapped in a
     * WeakReference, so that reference alone does not keep the player alive.
     */
    private void POLARISMediaPlayerInit(int loglevel, String configpath) {
        Looper looper;
        looper = Looper.myLooper();
        if (looper != null) {
            mMainHdl = new MainPlayerHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                mMainHdl = new MainPlayerHandler(this, looper);
            } else {
                mMainHdl = null;
            }
        }

        if (mMainHdl != null) {
            mMainHdl.removeCallbacksAndMessages(null);
        }

        native_polaris_setup(new WeakReference<>(this), loglevel, configpath);

        // getVersion may return null here if the libraries are missing; these two lines print
        // whatever mLogLevel is.
        Log.i(TAG, "polarisplayer SDK version is:" + getVersion());
        Log.i(TAG, "polarisplayer logLevel is:" + loglevel);
    }

    /**
     * note: only set when A surface is not created;
     */
    public void setSurfHolder(SurfaceHolder sh) {
        Log("setDisplay sh:" + sh);

        // The holder is kept for getSnapShot's draw-to-surface path; a null holder also clears the
        // surface.
        mHolderSurf = sh;
        if (sh != null) {
            setSurf(sh.getSurface());
        } else {
            setSurf(null);
        }
    }

    /**
     * if a surface is created, you can set surface to player core;
     */
    public void setSurf(Surface sf) {
        Log("setSurf sf:" + sf);

        // Compared by reference, so setting the same Surface again, or null twice, skips the
        // native call; mSurface is assigned before the argument-less native call runs.
        if (sf != mSurface) {
            mSurface = sf;
            native_polaris_setVideoSurface();
        }
    }

    /**
     * call setPlayerDataSource()/onPOLARISPlayerInfo(MEDIA_PREPARED)/start()
     *
     * @param fd ParcelFileDescriptor of the FileDescriptor
     */
    public void setPlayerDataSource(ParcelFileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException {
        Log("setPlayerDataSource fd:" + fd);
        // Delegates with offset 0 and this fixed length, which the three-argument overload passes
        // to native unchanged.
        setPlayerDataSource(fd, 0, 576460752303423487L);
    }

    /**
     * call setPlayerDataSource()/onPOLARISPlayerInfo(MEDIA_PREPARED)/start()
     *
     * @param context
     * @param uri
     * @param headers
     */
    public void setPlayerDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        Log("setPlayerDataSource uri:" + uri);
        final String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            setPlayerDataSource(uri.getPath(), headers);
            return;
        }

        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            fd = resolver.openAssetFileDescriptor(uri, "r");
            // If the resolver gives no descriptor, the call ends with no source set and without
            // the string fallback below.
            if (fd == null) {
                return;
            }

            // A negative declared length means the length is unknown, so the whole descriptor is
            // used; otherwise the asset's start offset and declared length select a slice of a
            // larger file.
            if (fd.getDeclaredLength() < 0) {
                setPlayerDataSource(fd.getParcelFileDescriptor());
            } else {
                setPlayerDataSource(fd.getParcelFileDescriptor(), fd.getStartOffset(),
                        fd.getDeclaredLength());
            }
            // Returning here still runs the finally block, so the descriptor is closed right after
            // native has been given its fd number.
            return;
        } catch (SecurityException ex) {
        } catch (IOException ex) {
        } finally {
            // close can throw IOException, which then leaves this method, and in the catch path
            // the fallback below is skipped.
            if (fd != null) {
                fd.close();
            }
        }

        // the descriptor could not be used, fall back to the uri string
        setPlayerDataSource(uri.toString(), headers);
    }

    /**
     * call setPlayerDataSource()/onPOLARISPlayerInfo(MEDIA_PREPARED)/start()
     *
     * @param fd     parcelfiledescriptor of the FileDescriptor
     * @param offset
     * @param length
     */
    public void setPlayerDataSource(ParcelFileDescriptor fd, long offset, long length)
            throws IOException, IllegalArgumentException, IllegalStateException {
        Log("setPlayerDataSource fd:" + fd + ", offset:" + offset + ", length:" + length);
        // Clears the prepared flag and moves status to 1, so getCurrentPosition and getOption give
        // 0 until PREPARED arrives; fd must be non-null because its raw descriptor number is read.
        mIsInitialized = false;
        mstatusPlayer = 1;
        native_polaris_setDataSource(fd.getFd(), offset, length);
    }

    /**
     * set a file path or url as data source
     *
     * @param path     file path or url.
     * @param headers
     */
    public void setPlayerDataSource(String path, Map<String, String> headers)
            throws IOException, IllegalArgumentException, IllegalStateException {
        Log("setPlayerDataSource path:" + path + ", headersmap:" + headers);
        Log("setPlayerDataSource sdk version:" + Build.VERSION.SDK_INT);
        // Same reset as the descriptor overload: status 1 and not prepared until the PREPARED
        // event.
        mIsInitialized = false;
        mstatusPlayer = 1;
        native_polaris_setDataSource(path, headers);
    }

    /**
     * Public native overload that takes a raw descriptor number; calling it directly skips the
     * status reset done by the Java overloads.
     */
    public native void native_polaris_setDataSource(int fd, long offset, long length)
            throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * prepare and send player to ready-state;
     */
    public void preparePlayerAsync() throws IllegalStateException {
        // Returns without waiting; completion is signalled by a POLARIS_MEDIA_PREPARED event,
        // which sets status 2.
        Log("preparePlayerAsync");
        native_polaris_prepareAsync();
    }

    /**
     * start to play; when the player starts rendering video frames to the surface,
     * the info listener is called with POLARIS_PLAYER_INFO_RENDERING_START.
     */
    public void start() throws IllegalStateException {
        Log("start");
        // Status becomes 4 only after the native call returns, so a native exception leaves the
        // old status; a later RENDERING_START event then sets 3.
        native_polaris_start();
        mstatusPlayer = 4;
    }

    /**
     * stops playing and de-initializes internal playback engine.
     */
    public void stop() throws IllegalStateException {
        Log("stop");
        // Status and flag change before the native call, so even if native throws, position and
        // option queries return 0 from here on.
        mstatusPlayer = 7;
        mIsInitialized = false;
        native_polaris_stop();
    }

    /**
     * pause the playback;
     */
    public void pause() throws IllegalStateException {
        Log("pause");

        native_polaris_pause();
        // As in start, status 5 is set only if the native pause returns normally; position queries
        // keep reaching native in this state.
        mstatusPlayer = 5;
    }

    /**
     * frame width of decoding video ;
     *
     * @return
     */
    public int getVideoW() {

        return native_polaris_getVideoWidth();
    }

    /**
     * frame height of decoding video ;
     *
     * @return
     */
    public int getVideoH() {

        return native_polaris_getVideoHeight();
    }

    /**
     * seek to any position in milliseconds
     */
    public void seekTo(int msec) throws IllegalStateException, IllegalArgumentException {
        Log("seekTo ms:" + msec);
        // The value is passed in milliseconds with no range check here; completion arrives later
        // as POLARIS_MEDIA_SEEK_COMPLETE.
        native_polaris_seekToTime(msec);
    }

    /**
     * get the current position in milliseconds
     */
    public int getCurrentPosition() {

        int pos;

        // Only states 2 to 6 ask native: after pause (5) the real position comes back, while
        // before PREPARED (1), after stop (7), a STOPPED event (8), release (10) or an error (12)
        // the result is 0.
        if ((mstatusPlayer >= 2) && (mstatusPlayer < 7)) {
            pos = native_polaris_getCurrentPosition();
        } else {
            pos = 0;
        }

        return pos;
    }

    /**
     * get the duration of playable file in milliseconds
     */
    public int getDuration() {

        Log("get Duration");

        // Unlike getCurrentPosition, this asks native in any state.
        return native_polaris_getDuration();
    }

    /**
     * release the player resourece;
     */
    public void release() {
        Log("release");
        // reset runs first, so queued messages are dropped before the info listener is cleared and
        // the native context released; the reorder and log-collection listeners stay set.
        reset();
        mOnPOLARISPlayerInfoListener = null;
        mstatusPlayer = 10;
        mIsInitialized = false;
        native_polaris_release();
    }

    /**
     * reset the player and drop all pending player messages;
     */
    public void reset() {
        Log("reset");
        native_polaris_reset();
        // Removes messages already queued, so events produced before the reset never reach the
        // listeners.
        mMainHdl.removeCallbacksAndMessages(null);
    }

    /**
     * set left and right volumes of both sound channels at the player ;
     */
    public void setVolumes(float leftVolume, float rightVolume) {
        Log("setVolume left:" + leftVolume + ", right:" + rightVolume);
        native_polaris_setVolume(leftVolume, rightVolume);
    }

    public int setExtStreamIo(IExtStrmIo streamIo) {
        Log("setExtStreamIo: " + streamIo);
        // Returns the native status code unchanged.
        return native_polaris_setStreamBufferIo(streamIo);
    }

    public int setExtLogHandle(IExtLogHandle hook) {
        Log("setExtLogHandle: " + hook);
        return native_polaris_setExternalLogCallback(hook);
    }

    public void setOnMdcTraceInfo(long param) {
        Log("setOnMdcTraceInfo: " + param);
        native_polaris_setOnMdcTraceInfo(param);
    }

    @Override
    protected void finalize() {
        // Only clears queued messages; in the shown code, native release happens only through
        // release().
        if (mMainHdl != null) {
            mMainHdl.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Receives native events together with the WeakReference given to native_polaris_setup. Events
     * for a collected player, or one without a handler, are dropped. Queuing instead of calling
     * handleMessage directly moves delivery onto the handler's looper thread.
     */
    private static void postEventFromNativeLayer(Object mediaplayer_ref, int what, int arg1,
                                                 int arg2, Object obj) {
        final POLARISMediaPlayer player = (POLARISMediaPlayer)((WeakReference)mediaplayer_ref)
                .get();
        if (player == null) {
            return;
        }

        final MainPlayerHandler handler = player.mMainHdl;
        if (handler == null) {
            return;
        }

        // what, arg1, arg2 and obj pass unchanged into the Message that handleMessage reads.
        final Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        player.mMainHdl.sendMessage(msg);
    }

    private native final void native_polaris_setup(Object mediaplayer_this, int loglevel,
                                                   String configpath);

    private final native void native_polaris_finalize();

    private native void native_polaris_prepareAsync() throws IllegalStateException;

    private native void native_polaris_start() throws IllegalStateException;

    private native void native_polaris_stop() throws IllegalStateException;

    private native void native_polaris_pause() throws IllegalStateException;

    private native int native_polaris_getVideoWidth();

    private native int native_polaris_getVideoHeight();

    private native int native_polaris_getDuration();

    private native int native_polaris_getCurrentPosition();

    private native void native_polaris_release();

    private native void native_polaris_updateHeaders(Map<String, String> headers);

    private native void native_polaris_switchDataSource(String url);

    private native void native_polaris_reset();

    private native void native_polaris_setVolume(float leftVolume, float rightVolume);

    private native void native_polaris_setVideoSurface();

    private native void native_polaris_seekToTime(int msec)
            throws IllegalStateException, IllegalArgumentException;

    private native void native_polaris_setDataSource(String path, Map<String, String> headers)
            throws IOException, IllegalArgumentException, IllegalStateException;

    private native void native_polaris_enableHardwareDecoder(boolean enable);

    private native boolean native_polaris_isHardwareDecoder();

    private native void native_polaris_setTimelineList(long[] timelineList);

    public native void native_polaris_setCacheParam(String prefixPath, long maxSize);

    public native void native_polaris_setVideoLogo(String logoPath, float[] position);

    private native void native_polaris_setVideoTrackIndex(int index);

    private native void native_polaris_setPlayMode(int mode, double playSpeed);

    private native void native_polaris_setOptionLong(int option, long value);

    private native int native_polaris_getOptionLong(int option, long[] value);

    private native void native_polaris_setOptionString(int option, String value);

    private native String native_polaris_getOptionString(int option);

    private native byte[] native_polaris_snapShot(boolean original, boolean skipFlip);

    private native void native_polaris_setHttpsCertificate(String certificatePath);

    private native static String native_polaris_getSDKVersion();

    private native static void native_polaris_setloggingcallback(LoggingCallback cb);

    private native void native_polaris_setDistortionParam(double[] distortionParams);

    private native void native_polaris_setDisplayCallback(PlayerShowCallback callback);

    private native void native_polaris_viewTouchEvent(int action, float startX, float startY, float endX, float endY);

    private native void native_polaris_viewTouchMoveVelocity(float velocity, float angle);

    private native void native_polaris_viewTouchPinch(float scale, float startX, float startY);

    private native void native_polaris_viewCuriseVelocity(boolean cruiseState, float cruiseVelocity);

    public native void native_polaris_setFishEyeBasicStarCloud(int isStar, int isCloud);

    public native void native_polaris_setFontPath(String fontPath);

    public native void native_polaris_setFishEyeBasicAnimation(int isAni);

    public native void native_polaris_setRenderRect(float[] rect);

    public native int native_polaris_updateSurface();

    public native int native_polaris_pushMediaData(long data, int mediaLen);

    public native void native_polaris_setFaceParam(int mode);

    /**
     * feedback is msg.obj.toString(), or an empty string when obj is null.
     */
    public interface OnPOLARISPlayerInfoListener {

        void onPOLARISPlayerInfo(POLARISMediaPlayer mediaPlayer, int infoType, int param1,
                                 int param2, String feedback);
    }

    /**
     * Inner class, so it reads and writes the outer player's status, flags and listeners;
     * mPOLARISMediaPlayer is passed back to listeners as the source player.
     */
    private class MainPlayerHandler extends Handler {

        private POLARISMediaPlayer mPOLARISMediaPlayer;

        public MainPlayerHandler(POLARISMediaPlayer polarisMediaPlayer, Looper looper) {
            super(looper);
            mPOLARISMediaPlayer = polarisMediaPlayer;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each branch updates state or calls a special listener, then the code after the
            // switch passes every message, unknown ones included, to the info listener.
            switch (msg.what) {
                case POLARIS_MEDIA_NOP:
                    break;

                case POLARIS_MEDIA_PREPARED:
                    Log("POLARIS_MEDIA_PREPARED:1");
                    // Status 2 opens position and option queries to native.
                    mstatusPlayer = 2;
                    mIsInitialized = true;
                    break;

                // Completion does not change status, so position queries still reach native
                // afterwards.
                case POLARIS_MEDIA_PLAYBACK_COMPLETE:
                    Log("POLARIS_MEDIA_PLAYBACK_COMPLETE:2");
                    break;

                case POLARIS_MEDIA_BUFFERING_UPDATE:
                    break;

                case POLARIS_MEDIA_SEEK_COMPLETE:
                    Log("POLARIS_MEDIA_SEEK_COMPLETE:4");
                    break;

                case POLARIS_MEDIA_VIDEO_SIZE_CHANGE:
                    Log("POLARIS_MEDIA_VIDEO_SIZE_CHANGE:5 (" + msg.arg1 + "," + msg.arg2 + ")");
                    break;

                case POLARIS_MEDIA_STOPPED:
                    Log("POLARIS_MEDIA_STOPPED: 8");
                    // Status 8 stops later log-collection callbacks and position queries.
                    mstatusPlayer = 8;
                    break;

                case POLARIS_MEDIA_INFO:
                    // Progress reports are left out of this log line; all other info codes are
                    // logged.
                    if (msg.arg1 != POLARIS_PLAYER_INFO_MP4_REOCORD_PROGRESS) {
                        Log("POLARIS_MEDIA_INFO:200 (" + msg.arg1 + "," + msg.arg2 + ")");
                    }

                    // Rendering start moves status to 3 and sends one log-collection callback
                    // without checking status.
                    if (msg.arg1 == POLARIS_PLAYER_INFO_RENDERING_START) {
                        Log("POLARIS_PLAYER_INFO_RENDERING_START: 900");
                        mstatusPlayer = 3;
                        if (mOnLogCListener != null) {
                            String logText = msg.obj != null ? msg.obj.toString() : "";
                            mOnLogCListener.onPlayerLogCollect(mPOLARISMediaPlayer,
                                    String.valueOf(mDataColLevel), logText);
                            Log("LOG_C: " + logText);
                        }
                    }

                    if (msg.arg1 == POLARIS_PLAYER_INFO_LOG_COLLECTION) {
                        Log("POLARIS_PLAYER_INFO_LOG_C: 901");
                        // Suppressed once status is 8 or higher, that is after a STOPPED event,
                        // release or an error; stop() alone sets 7, so its callbacks still pass.
                        if (mOnLogCListener != null && mstatusPlayer < 8) {
                            String logText = msg.obj != null ? msg.obj.toString() : "";
                            mOnLogCListener.onPlayerLogCollect(mPOLARISMediaPlayer,
                                    String.valueOf(mDataColLevel), logText);
                            Log("LOG_C: " + logText);
                        }
                    }

                    // Example: progress 3 then 7 leaves mCurRecLen at 7; the following FILEPATH
                    // reports 7 with the path and resets it to 0, and an ERROR also resets it.
                    // With no reorder listener the length is not stored.
                    if (msg.arg1 == POLARIS_PLAYER_INFO_MP4_REOCORD_PROGRESS) {
                        if (mOnPOLARISReorderListener != null) {
                            mOnPOLARISReorderListener.onPOLARISReorderCallback(mPOLARISMediaPlayer,
                                    POLARIS_MP4_MUX_PROGRESS, msg.arg2, null);
                            mCurRecLen = msg.arg2;
                        }
                    } else if (msg.arg1 == POLARIS_PLAYER_INFO_MP4_REOCORD_FILEPATH) {
                        if (mOnPOLARISReorderListener != null) {
                            String filePath = msg.obj != null ? msg.obj.toString() : "";
                            Log("POLARIS_PLAYER_INFO_MP4_REOCORD_FILEPATH: " + filePath);
                            mOnPOLARISReorderListener.onPOLARISReorderCallback(mPOLARISMediaPlayer,
                                    POLARIS_MP4_MUX_FILEPATH, mCurRecLen, filePath);
                            mCurRecLen = 0;
                        }
                    } else if (msg.arg1 == POLARIS_PLAYER_INFO_MP4_REOCORD_ERROR
                            && mOnPOLARISReorderListener != null) {
                        mOnPOLARISReorderListener.onPOLARISReorderCallback(mPOLARISMediaPlayer,
                                POLARIS_MP4_MUX_ERROR, msg.arg2, null);
                        mCurRecLen = 0;
                    }
                    break;

                case POLARIS_MEDIA_ERROR:
                    Log("POLARIS_MEDIA_ERROR:100 (" + msg.arg1 + "," + msg.arg2 + ")");
                    // Status 12 makes getCurrentPosition and getOption return 0 and blocks log
                    // collection.
                    mstatusPlayer = 12;
                    break;

                case POLARIS_MEDIA_MESSAGE:
                    Log("POLARIS_MEDIA_MESSAGE: 1000 (" + msg.arg1 + "," + msg.arg2 + ")");
                    break;

                default:
                    Log.e(TAG, "Unknown player message type " + msg.what);
                    break;
            }

            // Runs after the switch, so the listener sees status already updated for this message;
            // a null obj becomes an empty string.
            if (mOnPOLARISPlayerInfoListener != null) {
                String stringValue = "";
                stringValue = msg.obj != null ? msg.obj.toString() : stringValue;
                mOnPOLARISPlayerInfoListener.onPOLARISPlayerInfo(mPOLARISMediaPlayer, msg.what,
                        msg.arg1, msg.arg2, stringValue);
            }
        }
    }

    public void setOnPOLARISPlayerInfoListener(OnPOLARISPlayerInfoListener listener) {
        Log("setOnPOLARISPlayerInfoListener listener:" + listener);
        // Can be replaced or cleared at any time; release sets it to null.
        mOnPOLARISPlayerInfoListener = listener;
    }

    public interface OnLogCListener {

        void onPlayerLogCollect(POLARISMediaPlayer mediaPlayer, String level, String log);
    }

    public void setOnLogCListener(OnLogCListener listener) {
        Log("setOnDataCListener listener:" + listener);
        mOnLogCListener = listener;
    }

    public boolean isHwDecoder() {
        return native_polaris_isHardwareDecoder();
    }

    public void enableHwDecoder(boolean isEnable) {
        Log("enable HW decode enable:" + isEnable);
        native_polaris_enableHardwareDecoder(isEnable);
    }

    public int getAspectRatio() {

        Log("getAspectRatio of video");
        return native_polaris_getAspectRatio();
    }

    private native int native_polaris_getAspectRatio();

    /**
     * Two paths. With draw-to-surface enabled and a holder set, the frame is drawn onto the
     * holder's canvas at 0,0 and null is returned even on success; otherwise a bitmap is built
     * from the native bytes.
     */
    public Bitmap getSnapShot(boolean isOriginal, boolean noFlip) {

        Log("getSnapShot orig:" + isOriginal);
        Bitmap mBitmap = null;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (snapshotToSurface == 1 && mHolderSurf != null) {
            byte[] surfData = native_polaris_snapShot(isOriginal, noFlip);
            if (surfData != null && snapshotW > 0 && snapshotH > 0) {
                // ARGB_8888 uses 4 bytes per pixel, so a 640x360 snapshot needs 921600 bytes;
                // copyPixelsFromBuffer throws if the buffer is shorter than the bitmap.
                mBitmap = Bitmap.createBitmap(snapshotW, snapshotH, config);
                mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(surfData));
            }
            // The canvas is locked and posted even when no bitmap was built, so the surface gets a
            // frame without any drawing.
            Canvas canvas = mHolderSurf.lockCanvas();
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
            mHolderSurf.unlockCanvasAndPost(canvas);
            return null;
        }
        byte[] data = native_polaris_snapShot(isOriginal, noFlip);
        if (data != null && snapshotW > 0 && snapshotH > 0) {
            mBitmap = Bitmap.createBitmap(snapshotW, snapshotH, config);
            mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        }

        // A null native result or non-positive dimensions end here with null.
        if (mBitmap == null) {
            Log("getSnapShot orig:" + isOriginal + " failed!");
            return mBitmap;
        }

        // The unflipped bitmap is returned when noFlip is set, or when an original snapshot was
        // asked for and hardware decoding is active; every other case is flipped vertically.
        if (((isOriginal && native_polaris_isHardwareDecoder()) || (noFlip))) {
            return mBitmap;
        }

        // flip up and down
        Matrix matrix = new Matrix();
        // Scaling y by -1 mirrors the rows; createBitmap with this matrix returns a new bitmap of
        // the same size.
        matrix.setScale(1, -1);

        Bitmap flipBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                mBitmap.getHeight(), matrix, true);

        return flipBitmap;
    }

    //set play live mode and speed(if support)
    public boolean setPlayerSpeed(double val) {
        int playMode;

        Log("setPlayerSpeed speed:" + val);
        // Accepts 0 to 64, with a tiny tolerance above 64; negative or larger values return false
        // with no native call.
        if (val < 0 || val > 64.000001) {
            return false;
        }

        playMode = POLARIS_MEDIA_PLAYER_MODE_FORWARD;
        // Only values within 0.000001 of 1 select NORMAL: 1.0 gives NORMAL, while 0.5, 2.0 and
        // even 0 give FORWARD with that speed.
        if (val < 1.000001 && val > 0.999999) {
            playMode = POLARIS_MEDIA_PLAYER_MODE_NORMAL;
        }

        native_polaris_setPlayMode(playMode, val);
        return true;
    }

    public void setVideoTrackIndex(int iTrackIdx) {
        Log("setVideoTrackIndex index:" + iTrackIdx);
        native_polaris_setVideoTrackIndex(iTrackIdx);

    }

    public boolean setOption(int id, long iValue) {
        Log("setOption cfgId:" + id + ", value:" + iValue);
        // A nonzero value for this option id turns on getSnapShot's draw-to-surface path; a zero
        // value does not turn it off here.
        if (id == 83886338 && iValue != 0) {
            snapshotToSurface = 1;
        }

        // data collection level
        if (93 == id) {
            // Kept so each log-collection callback can report it; the value also goes to native
            // like any other option, and the method returns true whatever native does.
            mDataColLevel = iValue;
            Log("setOption mDataColLevel: " + mDataColLevel);
        }

        native_polaris_setOptionLong(id, iValue);
        return true;
    }

    /**
     * func           : set volume multiple, 1 means default value.
     * param fVal     : [in]  volume multiple
     */
    public void setMultipleOfVolume(float fVal) {
        Log("setMultipleOfVolume value:" + fVal);
        // Scaled to hundredths and truncated toward zero: 1.0 gives 100, 1.5 gives 150 and 0.333
        // gives 33.
        long iVolume = (long)(fVal * 100);
        native_polaris_setOptionLong(285212736, iVolume);
        return;
    }

    /**
     * only valid while the player is prepared and not yet stopped;
     *
     * @param id: configure id
     * @param out
     * @return
     */
    public int getOption(int id, long[] out) {
        int status = 0;
        // Outside states 2 to 6, native is not queried, out is left unchanged and 0 is returned.
        if ((mstatusPlayer >= 2) && (mstatusPlayer < 7)) {
            Log("get Option configure Id:" + id + ", value:" + out);
            status = native_polaris_getOptionLong(id, out);
        }

        return status;
    }

    public void setHttpsCertificate(String certificatePath) {
        Log("set Https Certificate path:" + certificatePath);
        // A null or empty path is ignored with no native call.
        if (certificatePath != null && certificatePath.length() > 0) {
            native_polaris_setHttpsCertificate(certificatePath);
        }
    }

    /**
     * Static; returns null instead of throwing when the native libraries are not loaded.
     */
    public static String getVersion() {
        String versionName = null;
        try {
            versionName = native_polaris_getSDKVersion();
        } catch (UnsatisfiedLinkError u) {
            String msg = "getVersion failed:" + u.getMessage() + ", Please load polaris player "
                    + "libraries first.";
            Log.d(TAG, msg);
        }
        return versionName;
    }

    public void setShowCb(PlayerShowCallback cb) {
        Log("setShowCb cb:" + cb);
        native_polaris_setDisplayCallback(cb);
    }

    public void updateHeaders(Map<String, String> headers) {
        Log("updateHeaders mapheaders:" + headers);
        native_polaris_updateHeaders(headers);
    }

    public void viewTouchEvent(int iEvent, PointF start, PointF end) {
        // start and end must be non-null; only their x and y values are passed.
        native_polaris_viewTouchEvent(iEvent, start.x, start.y, end.x, end.y);
        return;
    }

    public void viewTouchMoveVelocity(float velocity, float angle) {
        native_polaris_viewTouchMoveVelocity(velocity, angle);
        return;
    }

    public void viewTouchPinch(float scale, PointF pivot) {
        native_polaris_viewTouchPinch(scale, pivot.x, pivot.y);
        return;
    }

    public void viewCuriseVelocity(boolean cruiseState, float cruiseVelocity) {
        Log("viewCuriseVelocity CruiseState: " + cruiseState + " ,fv: " + cruiseVelocity);
        native_polaris_viewCuriseVelocity(cruiseState, cruiseVelocity);
        return;
    }

    public void setIdForRequest(String sId) {
        Log("setIdForRequest sId: " + sId);
        // The request id is sent as a string option under this fixed option id.
        native_polaris_setOptionString(83886232, sId);
    }

    private String getStringOption(int optionId) {
        return native_polaris_getOptionString(optionId);

    }

    public boolean recordStart(String filePath, boolean connectTimeOsd, boolean connectLogoOsd, int width, int height)
            throws IllegalStateException, IllegalArgumentException {
        Log("start Record with filepath: " + filePath + ", hasTimeOsd:" + connectTimeOsd + ", hasLogoOsd:"
                + connectLogoOsd + ", width:" + width + ", height:" + height);
        // Progress, the final file path and errors come back later as info 902 to 904 and reach
        // OnPOLARISReorderListener.
        return native_polaris_startRecord(filePath, connectTimeOsd, connectLogoOsd, width, height);
    }

    public boolean recordStop() throws IllegalStateException {
        Log("stop Record");
        return native_polaris_stopRecord();
    }

    private native boolean native_polaris_startRecord(String filePath, boolean connectTimeOsd, boolean connectLogoOsd, int width, int height)
            throws IllegalStateException, IllegalArgumentException;

    private native boolean native_polaris_stopRecord() throws IllegalStateException;

    private native void native_polaris_setLogoWatermarkParam(Object pObject);

    private native int native_polaris_setStreamBufferIo(IExtStrmIo hook);

    private native int native_polaris_setExternalLogCallback(IExtLogHandle hook);

    private native void native_polaris_setOnMdcTraceInfo(long sId);

    public native long native_polaris_getPositionUTC();

    public void switchPlayerDataSource(String strURL, long[] arrTimeline) {
        Log("switchPlayerDataSource strURL:" + strURL + " arrTimeline:" + arrTimeline);
        // A non-null timeline is set before the URL switch. When its first element is 1, elements
        // 1 and 2 are logged as start and end, so such an array needs at least three elements, and
        // any non-null array needs at least one.
        if (arrTimeline != null) {
            if (1 == arrTimeline[0]) {
                Log("switchPlayerDataSource timeline startTime:" + arrTimeline[1] + ", endTime:"
                        + arrTimeline[2]);
            }
            native_polaris_setTimelineList(arrTimeline);
        }

        native_polaris_switchDataSource(strURL);
    }

    public void setRecordTimelineData(long[] arrTimeline) {
        Log("setRecordTimelineData arrTimelineData:" + arrTimeline);
        // A null array is ignored; unlike switchPlayerDataSource, nothing else happens here.
        if (arrTimeline != null) {
            native_polaris_setTimelineList(arrTimeline);
        }
    }

    /**
     * set the params for distortioncorrection;
     *
     * @param arrParam params of distortion correction
     */
    public void setParamForDistortion(double[] arrParam) {
        Log("setParamForDistortion dblArr: " + arrParam);
        // A null array is ignored with no native call.
        if (arrParam != null) {
            native_polaris_setDistortionParam(arrParam);
        }
    }

    public void setParamForLogoOsd(ParamLogoOsd pLogoOsd) {
        Log("setParamForLogoOsd:" + pLogoOsd);
        native_polaris_setLogoWatermarkParam(pLogoOsd);
    }

    public boolean setPlayConfigure(String strConfig) {

        Log("setPlayConfigure configureJson: " + strConfig);
        // Returns the native result unchanged.
        return native_polaris_setPlayConfig(strConfig);
    }

    public native boolean native_polaris_setPlayConfig(String configureJson);

    public boolean setPlayerSamplingStrategy(String strConfig) {

        Log("setPlayerSamplingStrategy configureJson: " + strConfig);

        // Returns the native result unchanged; the JSON string is not checked here.
        return native_polaris_setSamplingStrategy(strConfig);
    }

    public native boolean native_polaris_setSamplingStrategy(String configureJson);

    public enum IPMode {
        POLARIS_IP_DEFAULT,
        POLARIS_IPV6_FIRST,
        POLARIS_IPV4_FIRST,
        POLARIS_IPV6_ONLY,
        POLARIS_IPV4_ONLY
    }
}
