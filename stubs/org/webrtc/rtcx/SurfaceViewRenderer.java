// Stand-in for the RTC SDK's org.webrtc.rtcx.SurfaceViewRenderer, the local preview view: a plain
// SurfaceView that remembers whether it was initialised on an EGL context.
package org.webrtc.rtcx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    private EglBase.Context eglContext;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, Object rendererEvents, int[] configAttributes, GlRectDrawer drawer) {
        eglContext = sharedContext;
    }

    public void release() {
        eglContext = null;
    }
}
