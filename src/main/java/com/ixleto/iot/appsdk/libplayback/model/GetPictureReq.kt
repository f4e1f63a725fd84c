package com.ixleto.iot.appsdk.libplayback.model

/**
 * 按图片 id 取图；id 以所在域开头，如 "region/..."
 */
data class GetPictureReq(val pictureIdList: List<String>)
