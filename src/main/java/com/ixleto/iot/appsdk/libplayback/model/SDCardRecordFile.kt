package com.ixleto.iot.appsdk.libplayback.model

/**
 * SD 卡上的一个录像文件：文件名、起止时间（毫秒）、字节数
 */
data class SDCardRecordFile(
    var fileName: String? = null,
    var beginTime: Long = 0L,
    var endTime: Long = 0L,
    var size: Long = 0L,
)
