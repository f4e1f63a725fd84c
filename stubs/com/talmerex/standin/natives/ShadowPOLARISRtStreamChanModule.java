// Stand-in (Robolectric shadow, named in robolectric.properties) for the native stream channel of the
// RTC library behind POLARISRtStreamChanModule: each channel gets its own handle; start offers a
// local SDP through OnLocalSdpReady, the device's answer (setRemoteSdp) connects it through RtcLink,
// and data goes to and comes from the peer that link names.
package com.talmerex.standin.natives;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.rtcx.polarisrtcsdk.POLARISRtStreamChanModule;

@Implements(POLARISRtStreamChanModule.class)
public class ShadowPOLARISRtStreamChanModule {

    @Implementation
    protected static long createChannel(int receiveVideo, int receiveAudio, int sendVideo, int sendAudio,
                                        int viewWidth, int viewHeight, int fps, int hardwareEncoder,
                                        String iceServers, String tracePointStrategy, String ciidStr, int hasDataChannel) {
        return new RtcLink(ciidStr, hasDataChannel != 0).handle;
    }

    @Implementation
    protected static void deleteChannel(long self) {
        RtcLink link = RtcLink.LINKS.remove(self);
        if (link != null) {
            link.close();
        }
    }

    @Implementation
    protected static String getVersion() {
        return "rtc-standin";
    }

    @Implementation
    protected void setCtxPolarisNative(long self, POLARISRtStreamChanModule.POLARISChanCtxRtc cb) {
        RtcLink link = RtcLink.LINKS.get(self);
        if (link == null) {
            return;
        }
        link.ctx = cb;
    }

    @Implementation
    protected int startPolarisNative(long self, Object param) {
        RtcLink link = RtcLink.LINKS.get(self);
        if (link == null || link.ctx == null) {
            return POLARISRtStreamChanModule.POLARIS_RTC_RES_CHANNEL_NULL;
        }
        JSONObject offer = new JSONObject();
        offer.put("sdp", "v=0\r\no=- " + link.handle + " 1 IN IP4 127.0.0.1\r\ns=rtcx\r\n"
                + (link.dataChannel ? "m=application 9 TCP/RTCX\r\n" : "m=video 9 TCP/RTCX\r\n"));
        offer.put("stream", link.ctx.OnTraceId());
        RtcLink.EXEC.execute(() -> {
            if (link.ctx != null) {
                link.ctx.OnLocalSdpReady(link.label, offer.toJSONString());
            }
        });
        return POLARISRtStreamChanModule.POLARIS_RTC_SUCCESS;
    }

    @Implementation
    protected int setRemoteSdpPolarisNative(long self, String ciid, String sdp) {
        RtcLink link = RtcLink.LINKS.get(self);
        if (link == null) {
            return POLARISRtStreamChanModule.POLARIS_RTC_RES_CHANNEL_NULL;
        }
        RtcLink.EXEC.execute(() -> link.connect(sdp == null ? "" : sdp));
        return POLARISRtStreamChanModule.POLARIS_RTC_SUCCESS;
    }

    @Implementation
    protected int stopPolarisNative(long self) {
        RtcLink link = RtcLink.LINKS.get(self);
        if (link != null) {
            link.close();
        }
        return POLARISRtStreamChanModule.POLARIS_RTC_SUCCESS;
    }

    @Implementation
    protected int sendDataPolarisNative(long self, short cmd, byte[] excep, byte[] payload, int length) {
        RtcLink link = RtcLink.LINKS.get(self);
        return link == null ? POLARISRtStreamChanModule.POLARIS_RTC_RES_CHANNEL_NULL : link.send(cmd, excep, payload, length);
    }
}
