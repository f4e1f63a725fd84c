// Stand-in for the RTC SDK's org.webrtc.rtcx.CapturerObserver: receives the camera capturer's
// start and stop.
package org.webrtc.rtcx;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
