/*
 * Declares how a panoramic stitched Bitmap is produced and delivered through a result listener,
 * with an optional timeout, plus queries on the image size and horizontal angle.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.graphics.Bitmap
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener

/**
 * description：全景拼接接口
 */
interface IPanoramicStitching {
    fun isSupport():Boolean

    fun startStitching(listener: OnResultListener<Bitmap>?, timeoutMs: Long)

    fun startStitching(listener: OnResultListener<Bitmap>?)

    fun getStitchingImage():Bitmap?

    fun getPanoramicImageWidth():Int

    fun getPanoramicImageHeight():Int

    fun getAngleHorizontal(xOffset: Int):Float?

    fun stopStitching()

    fun destroy()
}
