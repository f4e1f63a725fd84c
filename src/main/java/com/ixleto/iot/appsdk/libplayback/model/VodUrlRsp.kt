package com.ixleto.iot.appsdk.libplayback.model

/**
 * 点播地址
 */
data class VodUrlRsp(var vodUrl: String = "")
