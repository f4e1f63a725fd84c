/*
 * Fixed integer codes for RTC channel states. The enum overload of
 * OnRtcPlayerStateListener.onStateChanged forwards value, so these numbers are what listeners
 * compare.
 */
package com.ixleto.iot.appsdk.libplayer.constants

/**
 * RTC 通道上报给 OnRtcPlayerStateListener 的状态，value 为回调中的 state。
 */
enum class IoTRtcConstants(val value: Int) {
    PLAY_STATE_PREPARED(1),
    PLAY_STATE_PLAYING(2),
    PLAY_STATE_ERROR(3),
    PLAY_STATE_BUFFERING_START(4),
    PLAY_STATE_BUFFERING_END(5),
    SDCARD_PLAYBACK_END(6),
    VIDEO_TALK_ERROR(7),
    PLAYER_CONNECT_SUCCESS(8),
    TRACE_LOCAL_SDP(9),
    TRACE_REMOTE_SDP(10),
    TRACE_PLAY_MODE(11)
}
