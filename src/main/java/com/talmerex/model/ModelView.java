/*
 * Hosts a native 3D model renderer inside a FrameLayout and routes touch gestures to it.
 * showSurfaceView lazily builds a full-size SurfaceView. Its holder callbacks create a
 * ModelRenderer when the surface appears, and close and release it when it goes away. The renderer
 * field is therefore non-null only while a surface exists, and every forwarding method checks it.
 * dispatchTouchEvent sorts each event into a tap, a double tap, a two-finger pinch or a
 * single-finger drag, in that priority.
 */
package com.talmerex.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModelView extends FrameLayout {

    public static final String TAG = "ModelView";
    private ModelRenderer modelRenderer;
    private ScaleGestureDetector scaleGestureDetector;
    private SurfaceView surfaceView;
    private IOnClickListener iOnClickListener;
    /**
     * Read only in surfaceCreated, so setModel must be called before the surface is created for
     * the path to reach the renderer.
     */
    private String modelPath = "";
    private boolean isZip = true;
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();

    private void init() {
        surfaceView = new SurfaceView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(lp);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                modelRenderer = new ModelRenderer();
                modelRenderer.open(holder.getSurface(), modelPath);
                modelRenderer.setAnimate(0);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (modelRenderer != null) {
                    modelRenderer.surfaceChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (modelRenderer != null) {
                    // The native object is closed before its handle is released, then dropped so
                    // later forwarding calls become no-ops.
                    modelRenderer.close();
                    modelRenderer.release();
                    modelRenderer = null;
                }
            }
        });

        addView(surfaceView);

        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (modelRenderer != null) {
                    // Passes the detector's per-event scale factor, the ratio of current to
                    // previous finger span, not a cumulative zoom.
                    modelRenderer.onScale(detector.getScaleFactor());
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector go on to deliver onScale events for this
                // gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });
    }

    public void setModel(String modelPath) {
        this.modelPath = modelPath;
    }

    public void refreshSurfaceSize() {
        if (surfaceView != null) {
            surfaceView.requestLayout();
        }
    }

    public void removeSurface() {
        if (surfaceView != null) {
            // A later showSurfaceView sees null and runs init again, building a new SurfaceView
            // and scale detector.
            removeView(surfaceView);
            surfaceView = null;
        }
    }

    public void showSurfaceView() {
        if (surfaceView == null) {
            init();
        }
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setCenterAndRotation(double srcLat, double srcLng, double destLat, double destLng, double curLat, double curLng, double currentAngle) {
        if (modelRenderer != null) {
            modelRenderer.setCenterAndRotation(srcLat, srcLng, destLat, destLng, curLat, curLng, currentAngle);
        }
    }

    public void addDianYunData(byte[] data) {
        if (modelRenderer != null) {
            modelRenderer.addDianYunData(data);
        }
    }

    public ModelView(Context context) {
        super(context);
    }

    public ModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private DoubleClick doubleClick = new DoubleClick();

    /**
     * Time of the most recent two-pointer event, used to mute single-pointer events right after a
     * pinch.
     */
    private long lastDoublePoint;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.i(TAG, "dispatchTouchEvent");
        int act = event.getAction();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                // Keeps ancestors such as scroll containers from stealing the gesture until the
                // finger lifts.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        if (doubleClick.isClick(event)) {
            // A listener returning true consumes the tap, so the double-tap check below is skipped
            // for that event.
            if (iOnClickListener != null && iOnClickListener.onClick()) {
                return true;
            }
        }

        if (doubleClick.isDoubleClick(event)) {
            if (modelRenderer != null) {
                modelRenderer.onDoubleClick();
                return true;
            }
        }

        if (event.getPointerCount() == 2) {
            lastDoublePoint = System.currentTimeMillis();
            return scaleGestureDetector.onTouchEvent(event);
        }

        // Swallows single-pointer events for 300 ms after a pinch, so lifting one finger is not
        // read as a drag; e.g. if a pinch ends at 5000 ms, a move at 5200 ms is dropped and one at
        // 5400 ms reaches the renderer.
        if (System.currentTimeMillis() - lastDoublePoint <= 300) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (modelRenderer != null) {
                    // Coordinates are relative to this view, not the raw screen positions used for
                    // tap detection.
                    modelRenderer.onTouchEvent(event.getAction(), event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    public List<String> getAnimates() {
        if (modelRenderer != null) {
            return modelRenderer.getAnimates();
        }
        // Null means no surface, and so no renderer, currently exists.
        return null;
    }

    public void setAnimate(int index) {
        if (modelRenderer != null) {
            modelRenderer.setAnimate(index);
        }
    }

    public void setOnClickListener(IOnClickListener listener) {
        this.iOnClickListener = listener;
    }

    public void setZOrderOnTop(boolean onTop) {
        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(onTop);
        }
    }

    public interface IOnClickListener {
        boolean onClick();
    }
}
