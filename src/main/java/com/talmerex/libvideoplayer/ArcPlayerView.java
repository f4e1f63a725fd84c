/*
 * Hosts a full-size SurfaceView inside a FrameLayout and drives one ArcPlayer for it, created
 * lazily. The player is made either when the surface is created or on the first video packet,
 * whichever comes first. Each path enables the hwaccel option and adds a state listener that
 * starts playback and fits the surface to the video's aspect ratio once the player reports it is
 * prepared. Each packet also feeds a sliding window of the last 60 arrival times and sizes, from
 * which fps and bitrate are computed. Pinch and drag gestures scale and pan the SurfaceView
 * itself, with the pan clamped to how far the scaled surface overflows the window.
 */
package com.talmerex.libvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.Queue;

public class ArcPlayerView extends FrameLayout implements SurfaceHolder.Callback {

    public static final String TAG = "ArcPlayerView";

    public static final float MIN_SCALE_FACTOR = 1.0f; //最小缩放比例
    public static final float MAX_SCALE_FACTOR = 4.0f; //最大缩放比例
    /**
     * Counts entries, not time: fps and bitrate always cover the most recent 60 packets, however
     * long they took to arrive.
     */
    private static final int WINDOW_SIZE = 60; // 计算FPS的窗口大小（帧数）
    private ArcPlayer arcPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    /**
     * Kept in step with frameSizes: both are offered and polled together, so the two queues always
     * hold the same packets in the same order.
     */
    private final Queue<Long> frameTimestamps = new LinkedList<>(); // 存储帧时间戳
    private final Queue<Integer> frameSizes = new LinkedList<>(); // 存储帧bytes
    /**
     * Zoom and pan applied to surfaceView; scaleFactor stays in [1, 4], and the translation is
     * zero whenever the scale is 1.
     */
    private float scaleFactor = 1.0f;
    private float translationX = 0f, translationY = 0f;
    private long fps, bitrate;

    public ArcPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public ArcPlayerView(Context context) {
        this(context, null);
    }

    public ArcPlayerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }


    private void init() {
        surfaceView = new SurfaceView(getContext());
        surfaceHolder = surfaceView.getHolder();
        surfaceView.getHolder().addCallback(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(surfaceView, params);

        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        // Returning true consumes every touch, so both detectors see the full gesture stream; the
        // scale detector runs first on each event.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Closes playback but keeps the instance, so later packets or a new surface reuse it; release
     * instead discards it, so the next packet or surface creates a fresh player.
     */
    public void stop() {
        if(arcPlayer == null) {
            return;
        }
        arcPlayer.close();
    }

    public void release() {
        if(arcPlayer == null) {
            return;
        }
        arcPlayer.release();
        arcPlayer = null;
    }

    /**
     * The codec name is set again on every packet, and data must be non-null because the
     * statistics read its length.
     */
    public void addVideoByte(String codecName, byte[] data, long timestampUs) {
        if(arcPlayer == null) {
            arcPlayer = new ArcPlayer();
            arcPlayer.setOption("hwaccel", "1");
            if(surfaceHolder != null) {
                arcPlayer.setSurface(surfaceHolder.getSurface());
            }
            // Same setup as in surfaceCreated; the listener plays and resizes only on
            // PLAYER_STATE_PREPARED and ignores every other state.
            arcPlayer.setStateListener(new ArcPlayer.StateListener() {
                @Override
                public void onStateChanged(int newState, int oldState) {
                    if(newState == ArcPlayer.PLAYER_STATE_PREPARED) {
                        arcPlayer.play();
                        resizeDisplayView();
                    }
                }
            });
        }
        arcPlayer.setCodecName(codecName);
        arcPlayer.addVideoBytePacket(data, timestampUs);
        // 更新FPS;
        updateFpsAndBitrate(data);
    }

    private void updateFpsAndBitrate(byte[] frameByte) {
        // Uses wall-clock arrival time, not the packet's pts, so the statistics reflect the
        // delivery rate.
        long currentFrameTime = System.currentTimeMillis();
        frameTimestamps.offer(currentFrameTime);
        frameSizes.offer(frameByte.length);

        // 移除窗口之外的时间戳
        while (frameTimestamps.size() > WINDOW_SIZE) {
            // Only one entry is added per call, so this loop removes at most one.
            frameTimestamps.poll();
            frameSizes.poll();
        }

        // 计算FPS
        if (frameTimestamps.size() >= 2) {
            // With fewer than two samples, or a span of zero milliseconds, fps and bitrate keep
            // their previous values.
            long firstFrameTime = frameTimestamps.peek(); // 获取第一个帧的时间戳
            long timeSpanMillis = currentFrameTime - firstFrameTime; // 时间跨度（毫秒）

            // 计算fps
            if (timeSpanMillis > 0) {
                // Example: 60 packets whose first and last arrivals are 1180 ms apart give fps =
                // 59 * 1000 / 1180 = 50; if each packet is 5000 bytes, bitrate = 300000 * 8 * 1000
                // / 1180 = 2033898 bits per second after truncation.
                fps = (long) ((frameTimestamps.size() - 1) * 1000.0 / timeSpanMillis);
                bitrate = (long) (getTotalFrameBytes() * 8 * 1000.0 / timeSpanMillis);
            }
        }
    }

    /**
     * Sums into a long, so the total cannot overflow int even when the 60 packets are large.
     */
    public long getTotalFrameBytes() {
        long total = 0;
        for (Integer item : frameSizes) {
            total += item;
        }
        return total;
    }

    /**
     * Creates the player if no packet has done so yet, then always points it at the holder's
     * surface, so a surface recreated after surfaceDestroyed is attached again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(arcPlayer == null) {
            arcPlayer = new ArcPlayer();
            arcPlayer.setOption("hwaccel", "1");
            arcPlayer.setStateListener(new ArcPlayer.StateListener() {
                @Override
                public void onStateChanged(int newState, int oldState) {
                    if(newState == ArcPlayer.PLAYER_STATE_PREPARED) {
                        arcPlayer.play();
                        resizeDisplayView();
                    }
                }
            });
        }
        if(surfaceHolder != null) {
            arcPlayer.setSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Clears the player's surface reference while the player itself stays alive.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(arcPlayer != null) {
            arcPlayer.setSurface(null);
        }
    }

    /**
     * Reads the size from the player each time; a width or height of zero or less makes the
     * overload return with no change.
     */
    public void resizeDisplayView() {
        if(arcPlayer != null) {
            resizeDisplayView(arcPlayer.getVideoWidth(), arcPlayer.getVideoHeight());
        }
    }

    /**
     * Fits the video aspect ratio inside the view. Example: view 1080x1920 and video 1920x1080
     * give videoRatio = 1.777, and 0.5625 <= videoRatio, so the surface becomes 1080x607. A zero
     * video dimension returns early, which avoids division by zero.
     */
    public void resizeDisplayView(int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0 || null == surfaceView) {
            return;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float videoRatio = videoWidth * 1.0f / videoHeight;
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // Else branch example: a view of 1920x1080 and a video of 1080x1920 give videoRatio =
        // 0.5625, which is less than 1.777, so the surface becomes 607x1080, pillarboxed.
        if (viewWidth * 1.0f / viewHeight <= videoRatio) {
            layoutParams.width = viewWidth;
            layoutParams.height = (int) (viewWidth / videoRatio);
        } else {
            layoutParams.width = (int) (viewHeight * videoRatio);
            layoutParams.height = viewHeight;
        }

        // The layout params were changed in place, so this request is what applies the new size.
        surfaceView.requestLayout();
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public int getVideoWidth() {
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

    public String getCodecName() {
        if (arcPlayer != null) {
            return arcPlayer.getCodecName();
        }
        return "";
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale accumulates across gesture events; example: 3.0 times a step of 1.5 gives 4.5,
            // which is clamped to 4.0.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(scaleFactor, MAX_SCALE_FACTOR));
            applyTransformation();
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous position minus the current one, so subtracting it moves
            // the surface with the finger; at scale 1, drags are ignored.
            if (scaleFactor > 1.0f) {
                // 更新平移值，限制surfaceView移出窗口
                translationX -= distanceX;
                translationY -= distanceY;
                applyTransformation();
            }
            return true;
        }
    }

    /**
     * Constrains first and then applies, so the view never shows an out-of-range translation; it
     * also logs every call.
     */
    private void applyTransformation() {
        if (surfaceView != null) {
            // 确保surfaceView中心点不出现在窗口之外
            constrainTranslation();

            surfaceView.setScaleX(scaleFactor);
            surfaceView.setScaleY(scaleFactor);
            surfaceView.setTranslationX(translationX);
            surfaceView.setTranslationY(translationY);
        }
        Log.d("ArcPlayerView", String.format("applyTransformation: scaleFactor :%s  translationX:%s  translationY:%s", scaleFactor, translationX, translationY));
    }

    private void constrainTranslation() {
        // Resets the pan whenever zoom returns to 1, which recenters the surface.
        if (scaleFactor <= 1.0f) {
            scaleFactor = 1.0f;
            translationX = 0f;
            translationY = 0f;
            return;
        }

        // 获取窗口和surfaceView的宽度和高度
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int surfaceWidth = surfaceView.getWidth();
        int surfaceHeight = surfaceView.getHeight();

        // Before layout the surface size is zero; the translation is then left as it is rather
        // than clamped.
        if (surfaceWidth <= 0 || surfaceHeight <= 0) return;

        // 计算最大允许的平移量，确保surfaceView中心点在窗口内
        float maxTranslationX = Math.max(0, (surfaceWidth * scaleFactor - viewWidth) / 2);
        // Example: a 1080-wide surface at scale 2 in a 1080-wide view gives (2160 - 1080) / 2 =
        // 540, so translationX is held in [-540, 540]; scaling about the view's center splits the
        // overflow evenly between both sides.
        float maxTranslationY = Math.max(0, (surfaceHeight * scaleFactor - viewHeight) / 2);

        // 限制平移值在允许的范围内
        translationX = Math.max(-maxTranslationX, Math.min(maxTranslationX, translationX));
        translationY = Math.max(-maxTranslationY, Math.min(maxTranslationY, translationY));
    }


}
