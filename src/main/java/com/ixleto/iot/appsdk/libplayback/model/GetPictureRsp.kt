package com.ixleto.iot.appsdk.libplayback.model

/**
 * 取到的图片
 */
data class GetPictureRsp(var pictureList: List<PictureInfo>? = null)
