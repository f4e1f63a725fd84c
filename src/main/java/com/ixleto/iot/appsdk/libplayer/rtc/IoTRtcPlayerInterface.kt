/*
 * Three playback controls a player implements; startRtc returns an integer result and seekRtc
 * accepts a null seek parameter.
 */
package com.ixleto.iot.appsdk.libplayer.rtc

import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam

/**
 * RTC 播放控制：开始（直播或回放）、暂停（释放通道）、按回放参数重新拉流。
 */
interface IoTRtcPlayerInterface {
    fun startRtc(): Int

    fun pauseRtc()

    fun seekRtc(seekParam: IoTPlayerSeekParam?)
}
