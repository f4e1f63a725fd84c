/*
 * Only the save directory is required; every other option stays null until set.
 */
package com.ixleto.iot.appsdk.libplayer.model

import com.ixleto.MediaPlayer.ParamLogoOsd

/**
 * 回放下载的文件选项：保存目录、文件名、水印字体、单个文件最大时长（秒）、图片水印。
 */
class IoTPlaybackDownloadFileOption(var saveDirection: String) {
    var fileBasename: String? = null

    var waterMarkerFontPath: String? = null

    var maxFileDuration: Int? = null

    var imgWatermarkParam: ParamLogoOsd? = null
}
