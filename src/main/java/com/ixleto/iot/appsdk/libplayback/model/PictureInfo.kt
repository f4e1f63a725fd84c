package com.ixleto.iot.appsdk.libplayback.model

/**
 * 一张图片：id 与下载地址
 */
data class PictureInfo(var pictureId: String? = null, var url: String? = null)
