/*
 * Wraps a decoding player in a GL surface inside a frame layout: callers push encoded audio and
 * video packets, the player decodes them, and frames are drawn through the renderer on the GL
 * thread. The renderer builds the texture and surface and then calls back here, and
 * onSurfaceCreated hands both to the player. Because the view renders only when dirty, each draw
 * waits for the player to call onRequestRender. Pinch and drag gestures either zoom and pan a flat
 * picture or drive the 360 view, depending on isVR360, while video packet sizes and arrival times
 * feed a rolling frame rate and bitrate estimate.
 */
package com.talmerex.libvideoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ArcGLPlayerView extends FrameLayout implements ArcGLRender.OnSurfaceTextureListener, ArcPlayer.RenderListener {
    public final static String TAG = "ArcGLPlayerView";

    // 定义了计算帧率时需要的滑动窗口大小
    private static final int WINDOW_SIZE = 60;
    // 存储帧时间戳的队列，用于计算帧率
    private final Queue<Long> frameTimestamps = new LinkedList<>();
    /**
     * Packet byte counts kept in step with frameTimestamps: both are appended and trimmed
     * together, so the same position in each queue describes the same packet.
     */
    private final Queue<Integer> frameSizes = new LinkedList<>();
    private GestureDetector gestureDetector;

    private ScaleGestureDetector scaleGestureDetector;

    private float scaleFactor = 1.0f; // 初始缩放因子
    public static final float MIN_SCALE_FACTOR = 1.0f; // 最小缩放因子
    public static final float MAX_SCALE_FACTOR = 4.0f; // 最大缩放因子
    private SurfaceHolder surfaceHolder;
    private ArcPlayer arcPlayer;
    private ArcGLRender arcGLRender;
    private GLSurfaceView glSurfaceView;
    /**
     * Latest estimates from updateFpsAndBitrate, in frames per second and bits per second; they
     * keep their last value when packets stop arriving.
     */
    private long bitrate, fps;
    /**
     * Accumulated drag position used only in VR360 mode; setVR360 resets it to zero.
     */
    private float translationX = 0, translationY = 0;

    public ArcGLPlayerView(Context context) {
        this(context, null);
    }

    public ArcGLPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcGLPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * Set by its field initializer before init runs, so init passes false to the player.
     */
    private boolean isVR360 = false;

    private void init() {
        arcPlayer = new ArcPlayer();
        arcPlayer.setOption("hwaccel", "1");
        arcPlayer.setStateListener(new ArcPlayer.StateListener() {
            @Override
            public void onStateChanged(int newState, int oldState) {
                // PREPARED starts playback on its own. Every other state is ignored here.
                if (newState == ArcPlayer.PLAYER_STATE_PREPARED){
                    arcPlayer.play();
                }
            }
        });
        arcPlayer.setVR360(isVR360);
        glSurfaceView = new GLSurfaceView(getContext());
        surfaceHolder = glSurfaceView.getHolder();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(glSurfaceView, params);

        initRender();
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        // Both detectors see every event, and returning true claims the whole gesture so later
        // move and lift events keep arriving here.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                int action = event.getActionMasked();
                // In VR360 mode a lift or cancel is where the drag is ended.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && arcPlayer != null && isVR360) {
                    arcPlayer.handleTouchEnd();
                }
                return true;
            }
        });
    }

    public void initRender() {
        Log.e(TAG, "initRender");
        // The GLES 2 context version must be chosen before setRenderer, and setRenderMode can only
        // follow it, or GLSurfaceView fails.
        glSurfaceView.setEGLContextClientVersion(2);
        arcGLRender = new ArcGLRender(glSurfaceView, this);
        glSurfaceView.setRenderer(arcGLRender);
        // In this mode nothing is drawn until onRequestRender calls requestRender.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        arcPlayer.setRenderListener(this);
    }

    public void start() {
        Log.e(TAG, "start");
        if (arcPlayer == null) {
            return;
        }
        arcPlayer.start();
    }

    /**
     * The codec name is set again on every packet before the data is queued, and the packet's size
     * and arrival time then update the rate estimates.
     */
    public void addVideoByte(String codecName, byte[] data, long pts) {
        if (arcPlayer == null || glSurfaceView == null) {
            return;
        }
        arcPlayer.setCodecName(codecName);
        arcPlayer.addVideoBytePacket(data, pts);
        updateFpsAndBitrate(data);
    }
    /**
     * Stream info is passed with every audio packet, ahead of the packet itself.
     */
    public void addAudioByte(String codecName, int sampleRate, int channelNum, byte[] data, long pts) {
        if (arcPlayer == null || glSurfaceView == null) {
            return;
        }
        arcPlayer.setAudioStreamInfo(codecName, sampleRate, channelNum);
        arcPlayer.addAudioBytePacket(data, pts);
    }

    public void stop() {
        Log.e(TAG, "stop");
        if (arcPlayer == null) {
            return;
        }
        arcPlayer.close();
    }

    /**
     * Resumes the GL thread; pairs with the onPause done in release.
     */
    public void surfaceResume() {
        glSurfaceView.onResume();
    }

    /**
     * Switching mode clears the drag position and sends (0, 0) to the player before the mode
     * itself changes, so the new mode starts from a zero drag position.
     */
    public void setVR360(boolean isVR360) {
        this.isVR360 = isVR360;
        translationX = 0;
        translationY = 0;
        if (arcPlayer != null) {
            arcPlayer.handleTouchEvent(translationX, translationY);
            arcPlayer.setVR360(isVR360);
        }
    }

    public boolean isVR360() {
        return isVR360;
    }

    /**
     * Tears down the player, then the renderer's texture and surface, then pauses the GL thread.
     * Nulling arcPlayer last makes later public calls and GL callbacks return early through their
     * null checks.
     */
    public void release() {
        Log.e(TAG, "release");
        if (arcPlayer == null){
            return;
        }
        arcPlayer.release();
        arcGLRender.release();
        glSurfaceView.onPause();
        arcPlayer = null;
    }

    /**
     * Keeps at most WINDOW_SIZE packets. fps counts intervals between the oldest and newest
     * timestamp: 60 packets spanning 2000 ms give 1000 * 59 / 2000 = 29 after truncation. bitrate
     * uses all bytes in the window over the same span: 500000 bytes over 2000 ms give 1000 *
     * 500000 * 8 / 2000 = 2000000 bits per second.
     */
    private void updateFpsAndBitrate(byte[] data) {
        long currentTime = System.currentTimeMillis();
        frameTimestamps.offer(currentTime);
        frameSizes.offer(data.length);

        while (frameTimestamps.size() > WINDOW_SIZE) {
            frameTimestamps.poll();
            frameSizes.poll();
        }
        // A single timestamp has no interval yet, so nothing is computed.
        if (frameTimestamps.size() < 2) {
            return;
        }
        Long firstFrameTime = frameTimestamps.peek();
        if (firstFrameTime == null) {
            return;
        }
        long duration = currentTime - firstFrameTime;
        // Packets arriving within the same millisecond give zero duration; the previous estimates
        // are then kept.
        if (duration > 0) {
            fps = (long) (1000.0 * (frameTimestamps.size() - 1) / duration);
            bitrate = (long) (1000.0 * getTotalFrameBytes() * 8 / duration);
        }
    }

    /**
     * Summed in a long, so 60 sizes of any int value cannot overflow.
     */
    public long getTotalFrameBytes() {
        long totalBytes = 0;
        for (Integer frameSize : frameSizes) {
            totalBytes += frameSize;
        }
        return totalBytes;
    }

    // SurfaceHolder访问器
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public SurfaceView getSurfaceView() {
        return glSurfaceView;
    }
    // 视频尺寸访问器
    public int getVideoWidth() {
        // Returns 0 once the player has been released.
        if (arcPlayer == null) {
            return 0;
        }
        return arcPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        if (arcPlayer == null) {
            return 0;
        }
        return arcPlayer.getVideoHeight();
    }

    public long getFps() {
        return fps;
    }

    public long getBitrate() {
        return bitrate;
    }

    /**
     * Returns an empty string once the player has been released.
     */
    public String getCodecName() {
        if (arcPlayer != null) {
            return arcPlayer.getCodecName();
        }
        return "";
    }

    /**
     * Called by the renderer on the GL thread after it has built the texture and surface, so the
     * getters return the new objects; the player does its own GL setup first, then receives the
     * surface to decode into and the texture to draw from.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.e(TAG, "opengl onSurfaceCreated");
        if (arcPlayer != null) {
            arcPlayer.onSurfaceCreated(gl, config);
        }
        if (arcPlayer != null) {
            arcPlayer.setGLSurface(arcGLRender.getTextureSurface(), arcGLRender.getTextureId());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.e(TAG, "opengl onSurfaceChanged");
        if (arcPlayer != null) {
            arcPlayer.onSurfaceChanged(gl, width, height);
        }
    }

    /**
     * Runs after the renderer has latched the newest image into the texture.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (arcPlayer != null) {
            arcPlayer.onDrawFrame(gl);
        }
    }

    /**
     * The player asks for a redraw; each requestRender schedules one onDrawFrame on the GL thread.
     */
    @Override
    public void onRequestRender() {
        glSurfaceView.requestRender();
    }

    /**
     * Each pinch step multiplies the factor by the step's ratio and clamps it to 1 to 4, e.g. 3.5
     * times 1.5 gives 5.25, stored as 4.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(scaleFactor, MAX_SCALE_FACTOR));
            if (arcPlayer == null) {
                return true;
            }
            // Zooming fully out also clears the pan offset, so at scale 1 the picture is unpanned.
            if (scaleFactor == 1.0f) {
                arcPlayer.setOffsetXY(0, 0);
            }
            arcPlayer.setScale(scaleFactor);
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.e(TAG, String.format("onScroll: distanceX: %f, distanceY: %f", distanceX, distanceY));
            // onScroll only gets move events, so this check never fires; the touch listener ends
            // the VR360 drag on a lift or cancel.
            if ( (e2.getAction() == MotionEvent.ACTION_UP || e2.getAction() == MotionEvent.ACTION_CANCEL) && arcPlayer != null && isVR360) {
                Log.e(TAG, "handleTouchEnd");
                arcPlayer.handleTouchEnd();
                return true;
            }

            // GestureDetector reports distance as previous minus current position, so subtracting
            // it accumulates the finger's total movement for VR360; flat mode passes only the
            // per-step distance.
            if (arcPlayer != null && isVR360) {
                translationX -= distanceX;
                translationY -= distanceY;
                arcPlayer.handleTouchEvent(translationX, translationY);
            } else if (arcPlayer != null) {
                arcPlayer.setOffsetXY(distanceX, distanceY);
            }

            return true;
        }
    }

    public ArcPlayer getArcPlayer() {
        return arcPlayer;
    }

    public interface ScreenshotCallback {
        void onScreenshotTaken(Bitmap bitmap);
    }

    /**
     * In VR360 the callback gets null at once on the calling thread. Otherwise the bitmap is sized
     * to the GL view here, filled by the player on the GL thread where the context is current,
     * then delivered on a new background thread rather than the UI thread; anything the callback
     * throws is dropped.
     */
    public void takeScreenshot(ScreenshotCallback callback) {
        if (isVR360) {
            callback.onScreenshotTaken(null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(glSurfaceView.getWidth(), glSurfaceView.getHeight(), Bitmap.Config.ARGB_8888);
        glSurfaceView.queueEvent(() -> {
            // Read once into a local so a release between the check and the call cannot null it.
            ArcPlayer player = arcPlayer;
            if (player != null) {
                player.screenshot(bitmap);
            }
            new Thread(() -> {
                try {
                    callback.onScreenshotTaken(bitmap);
                }catch (Exception ignored){ }
            }).start();
        });
    }
}
