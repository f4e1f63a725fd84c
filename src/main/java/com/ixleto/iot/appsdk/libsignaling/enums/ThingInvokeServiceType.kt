/*
 * Thing service identifiers. invokeThingService takes the identifier string and appends it to the
 * thing.service. prefix to form the method.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

/**
 * 设备物模型服务；信令方法为 THING_SERVICE_INVOKE.method + identifier
 */
enum class ThingInvokeServiceType(val identifier: String) {
    CreateDataChannel("CreateDataChannel"),
    DataChannelStatus("DataChannelStatus"),
    DestroyDataChannel("DestroyDataChannel"),
    /**
     * The constant name differs from the identifier here, so pass identifier, not name.
     */
    GET_DEVICE_PIC("GetDevicePic"),
    LIVE_PRE_CONNECT("LivePreConnect"),
    P2P_SIGNAL_CANDIDATE("P2PSignalCandidate"),
    P2P_SIGNAL_SDP("P2PSignalSdp"),
    P2P_START_STREAM("P2PStartStream"),
    PauseVod("PauseVod"),
    QueryAvailable("QueryAvailable"),
    ResumeVod("ResumeVod"),
    SDCardPlaybackEnd("SDCardPlaybackEnd"),
    START_VOICE_INTERCOM("StartVoiceIntercom"),
    STOP_VOICE_INTERCOM("StopVoiceIntercom"),
    StartVod("StartVod"),
    StartVodByTime("StartVodByTime"),
    StopCmsLivePreview("StopCmsLivePreview"),
    StopVod("StopVod"),
    VodCtrl("VodCtrl"),
    devTransMsg("devTransMsg"),
}
