package com.ixleto.iot.appsdk.libplayback.model

/**
 * 设备 SD 卡上的录像文件
 */
data class RecordFileQueryRsp(var recordFileList: List<SDCardRecordFile>? = null)
