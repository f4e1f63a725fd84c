/*
 * Fetches one SD card picture by id and delivers a Bitmap or an error to the listener.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.graphics.Bitmap
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener

/**
 * 经数据通道读取 SD 卡图片。
 */
interface ISDCardPictureGetter {
    fun getPicture(picId: String, listener: OnResultListener<Bitmap>, timeoutMS: Long)
}
