// Stand-in for the RTC SDK's trace point message (org.webrtc.rtcx.polarisrtcsdk.MsgTraceData)
// passed to OnTracePointMsg; nothing in the project reads it.
package org.webrtc.rtcx.polarisrtcsdk;

public class MsgTraceData {
}
