// Stand-in for the RTC SDK's camera capturer (org.webrtc.rtcx.polarisrtcsdk.POLARISCaperRtc): no
// camera here; it keeps the reference count the channel modules share and reports start and stop
// to the observer.
package org.webrtc.rtcx.polarisrtcsdk;

import android.content.Context;

import org.webrtc.rtcx.CapturerObserver;
import org.webrtc.rtcx.EglBase;

public class POLARISCaperRtc {
    public static boolean cap_started_ = false;

    private int refCount = 0;
    private CapturerObserver observer;

    public POLARISCaperRtc(EglBase eglBase, Context context, int width, int height, int fps) {
    }

    public void addRef() {
        refCount++;
    }

    /** Drops one reference; 0 means the last user is gone. */
    public int release() {
        if (refCount > 0) {
            refCount--;
        }
        if (refCount == 0) {
            stop();
        }
        return refCount;
    }

    public void start(CapturerObserver observer) {
        this.observer = observer;
        cap_started_ = true;
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
    }

    public void stop() {
        if (cap_started_ && observer != null) {
            observer.onCapturerStopped();
        }
        cap_started_ = false;
    }

    public void switchCamera() {
    }
}
