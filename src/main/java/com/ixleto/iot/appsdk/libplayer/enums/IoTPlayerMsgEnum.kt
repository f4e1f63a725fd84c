package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 播放器消息。MSG_TRACE_PATH_ADD / MSG_TRACE_PATH_UPDATED 的 extra 为 IoTPlayerTraceEnum 的 ordinal。
 */
enum class IoTPlayerMsgEnum {
    MSG_TRACE_PATH_ADD,
    MSG_TRACE_PATH_UPDATED,
    MSG_VIDEO_CODEC_UNSUPPORTED,
    MSG_REACHED_EDGE
}
