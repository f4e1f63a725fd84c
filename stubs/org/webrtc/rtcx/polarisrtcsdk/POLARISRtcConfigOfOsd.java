// Stand-in for the RTC SDK's watermark configuration (org.webrtc.rtcx.polarisrtcsdk.POLARISRtcConfigOfOsd);
// nothing in the project fills it.
package org.webrtc.rtcx.polarisrtcsdk;

public class POLARISRtcConfigOfOsd {
}
