/*
 * Controls a push session: starting with default or explicit size, frame rate and bitrate,
 * stopping, releasing, and toggling camera, microphone and speaker.
 */
package com.ixleto.iot.appsdk.libplayer.push

/**
 * 推流（对讲）控制。
 */
interface IIoTMediaPusher {
    fun startPush()

    fun startPush(width: Int, height: Int, fps: Int, videoMaxBitrate: Int)

    fun stopPush()

    fun release()

    fun exchangeVideoSource()

    fun setCameraStatus(status: Boolean)

    fun setMicStatus(status: Boolean)

    fun setSpeakerStatus(status: Boolean)

    fun setPushStatusListener(listener: IoTPushStatusListener)
}
