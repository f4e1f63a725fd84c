// Stand-in for the RTC SDK's start/seek configuration of a stream channel
// (org.webrtc.rtcx.polarisrtcsdk.POLARISRtcConfigOfStrmChn): the play time range in ms.
package org.webrtc.rtcx.polarisrtcsdk;

public class POLARISRtcConfigOfStrmChn {
    public long startTime;
    public long endTime;

    public POLARISRtcConfigOfStrmChn() {
    }

    public POLARISRtcConfigOfStrmChn(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "POLARISRtcConfigOfStrmChn{startTime=" + startTime + ", endTime=" + endTime + "}";
    }
}
