package com.ixleto.iot.appsdk.libplayer.model

/**
 * 设备对取流请求的应答，sdp 为设备端的 SDP。
 */
class ThingMediaGetRsp {
    var sdp: String? = null
}
