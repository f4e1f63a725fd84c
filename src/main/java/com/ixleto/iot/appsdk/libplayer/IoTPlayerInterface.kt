package com.ixleto.iot.appsdk.libplayer

import android.graphics.Bitmap
import android.graphics.PointF
import com.ixleto.MediaPlayer.POLARISMediaPlayer
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.hook.IScreenshotListener

/**
 * Playback, recording, screenshot and view-gesture controls of a player instance.
 */
interface IoTPlayerInterface {

    /**
     * 设置音量
     */
    fun setVolume(volume: Float)
    fun getVolume(): Float

    /**
     * 获取播放时长
     * @return 播放时长
     */
    fun getDuration(): Int

    /**
     * 获取视频分辨率
     */
    fun getVideoWidth(): Int
    fun getVideoHeight(): Int

    /**
     * 判断当前是否为连接状态，即：是否连接成功
     *
     * @return 如果 当前为连接状态，则返回true
     */
    fun isConnected(): Boolean

    /**
     * 获取播放状态
     */
    fun getPlayStatus(): IoTPlayerStateEnum

    /**
     * 获取当前所属播放器类型
     */
    fun getPlayerType(): IoTPlayerTypeEnum

    /**
     * 获取比特率值
     */
    fun getBitrate(): Long

    /**
     * 获取当前视频帧率
     */
    fun getPlayFPS(): Long

    /**
     * 获取比特率值
     */
    fun getBitrateValue(): Long

    /**
     * 开启录像
     *
     * @param filePath 录像保存路径（绝对路径）
     * @return 开启成功则返回：true ，开启失败则返回：false
     */
    fun recordStart(filePath: String): Boolean {
        // A width and height of 0 keep the video's original resolution.
        return recordStart(filePath, 0, 0)
    }

    /**
     * 开启录像
     *
     * @param filePath       录像保存路径（绝对路径）
     * @param targetWidth    设置录像宽度,如果设置为0,则使用视频原始分辨率宽度; 单位-像素
     * @param targetHeight   设置录像高度,如果设置为0,则使用视频原始分辨率高度;单位-像素
     * @return 开启成功则返回：true ，开启失败则返回：false
     */
    fun recordStart(filePath: String, targetWidth: Int, targetHeight: Int): Boolean {
        // Records without a time or logo watermark; the size arguments pass through unchanged.
        return recordStart(filePath, false, false, targetWidth, targetHeight)
    }

    /**
     * 开启录像
     *
     * @param filePath              录像保存路径（绝对路径）
     * @param bWithTimeWaterMarker  是否设置时间水印
     * @param bWithLogoWaterMarker  是否设置Logo水印
     * @param targetWidth           设置录像宽度,如果设置为0,则使用视频原始分辨率宽度; 单位-像素
     * @param targetHeight          设置录像高度,如果设置为0,则使用视频原始分辨率高度; 单位-像素
     * @return 开启成功则返回：true ，开启失败则返回：false
     */
    fun recordStart(
        filePath: String?, bWithTimeWaterMarker: Boolean,
        bWithLogoWaterMarker: Boolean, targetWidth: Int, targetHeight: Int
    ): Boolean

    /**
     * 结束录像
     *
     * @return 当前为录像状态则调用后会停止录像，并返回：true ,反之则返回：false
     */
    fun recordStop(): Boolean

    fun setOnPOLARISReorderListener(listener: POLARISMediaPlayer.OnPOLARISReorderListener?)

    /**
     * 截图
     * @return 截图
     */
    fun screenshot(): Bitmap? {
        // Synchronous screenshot without a time watermark; it may return null.
        return screenshot(false)
    }

    /**
     * 开启截屏
     *
     * @param bWithTimeMarker 是否添加时间水印
     */
    fun screenshot(bWithTimeMarker: Boolean): Bitmap?

    fun screenshot(listener: IScreenshotListener) {
        // Asynchronous form. The result goes to the listener, without a time watermark.
        screenshot(false, listener)
    }

    /**
     * The listener is nullable here, unlike in the one-argument form above.
     */
    fun screenshot(bWithTimeMarker: Boolean, listener: IScreenshotListener?)

    /**
     * 播放器恢复，应用退到前台需要恢复的内容
     */
    fun resume()

    /**
     * 视图触摸事件
     */
    fun viewTouchEvent(touchEventType: Int, touchPointStart: PointF?, touchPointEnd: PointF?)

    /**
     * 双指缩放事件
     */
    fun viewTouchPinch(fZoomRate: Float, midPoint: PointF?)

    /**
     * 设置视频播放的最大缩放比例
     * @param value 缩放的最大值
     */
    fun setMaxScale(value: Float): Boolean

    /**
     * 设置SurfaceView的缩放比例范围
     */
    fun setScaleRation(ratio: Float): Boolean

    /**
     * 获取SurfaceView的缩放比例范围
     */
    fun getScaleRation(): Float

    fun setVideoLogo(path: String?, coords: FloatArray?)
    fun setVideoRotation(rotation: Int)

    /**
     * 设置倍速播放
     *
     * @param rate 倍速播放速度
     */
    fun setPlaybackRate(rate: Float): Boolean

    /**
     * 根据标识获取播放器配置
     *
     * @param cfgId 配置选项标识
     * @return 当前播放器选项的设置值
     */
    fun getOption(cfgId: Int): Long

    fun getVideoAspectRatio(): IntArray?

    fun getPlayMode(): String?
}
