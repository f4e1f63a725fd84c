// Stand-in for the RTC SDK's org.webrtc.rtcx.EglBase (an EGL context for the camera capturer and
// the local preview); no EGL here, the context is a plain token.
package org.webrtc.rtcx;

public class EglBase {
    public static final int[] CONFIG_PLAIN = new int[0];

    public interface Context {
    }

    private Context context = new Context() {
    };

    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
