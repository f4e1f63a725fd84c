// Stand-in for the RTC SDK's org.webrtc.rtcx.GlRectDrawer (draws frames with OpenGL); no drawing here.
package org.webrtc.rtcx;

public class GlRectDrawer {
}
