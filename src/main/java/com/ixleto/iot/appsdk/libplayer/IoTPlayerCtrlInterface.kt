/*
 * Declares what a player controller offers its host. In IoTPlayerView, a controller is obtained
 * with a SurfaceViewInitCallback and given an IoTPlayerDataSource through setPlayerDataSource. It
 * is then asked to build its view with initRenderView, and any views it creates come back through
 * the callback for the host to place. Playback is then driven by prepare, start, pause, resume,
 * seekTo, stop and destroy.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import android.view.Surface
import android.view.SurfaceView
import android.widget.ImageView
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlaybackTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTStreamTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.hook.OnCustomDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnDianYunDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener
import com.ixleto.iot.appsdk.libplayer.hook.OnYUVDataListener

/**
 * 播放控制器：渲染视图、数据源、播放流程（直播、回放、文件）与链路追踪。
 */
interface IoTPlayerCtrlInterface {

    /**
     * 渲染视图创建、重建前回调，由宿主把视图加入或移出布局
     */
    interface SurfaceViewInitCallback {
        /**
         * Either view may be null. IoTPlayerView adds whichever one is non-null and not yet
         * attached.
         */
        fun onSurfaceViewInit(surfaceView: SurfaceView?, posterView: ImageView?)

        fun onSurfaceViewRemove(surfaceView: SurfaceView)
    }

    val iotMediaPlayer: IoTMediaPlayer?

    val playbackType: IoTPlaybackTypeEnum?

    val playerParam: IoTPlayerParam

    val surfaceView: SurfaceView?

    val videoDecodeMode: VideoDecodeModeEnum

    val currentAbsoluteTime: Long

    val currentRelativeTime: Long

    fun initRenderView(context: Context)

    fun setWillNotDraw(willNotDraw: Boolean)

    fun setZOrderMediaOverlay(isMediaOverlay: Boolean)

    fun setOnPlayerListener(listener: IIoTPlayerListener)

    fun setOnCustomDataListener(listener: OnCustomDataListener)

    fun setOnDianYunDataListener(listener: OnDianYunDataListener)

    fun setOnEncodedDataListener(listener: OnEncodedDataListener)

    fun setOnYUVDataListener(listener: OnYUVDataListener)

    fun switchStreamType(streamType: IoTStreamTypeEnum)

    fun switchStreamChannel(streamChannelId: Int)

    fun switchVideoDecodeMode()

    fun setPlayerDataSource(dataSource: IoTPlayerDataSource)

    fun setPlayRetryTime(timeMs: Int): Boolean

    fun preloadLiveStart(param: IoTPlayerParam)

    fun preloadLiveStop()

    fun prepare(param: IoTPlayerParam)

    /**
     * The seek overload carries begin and end times and, for SD-card playback, a file name and an
     * offset.
     */
    fun prepare(param: IoTPlayerParam, seekParam: IoTPlayerSeekParam)

    fun prepare(filepath: String)

    fun start()

    fun pause()

    fun resume()

    fun stop()

    fun destroy()

    fun seekTo(seekParam: IoTPlayerSeekParam?)

    fun addTracePath(traceMsg: IoTPlayerTraceEnum)

    fun clearTracePaths()

    fun getTracePathMsg(textMap: Map<IoTPlayerTraceEnum, String>, maxLine: Int): String

    fun setExternalSurface(surface: Surface?)

    fun setVideoRotation(rotation: Int)
}
