/*
 * Parsed from the stitching start answer; a picNum of 0 or less fails the run.
 */
package com.ixleto.iot.appsdk.libplayer.model

/**
 * 全景拼接开始应答：hfov 为每张图片的水平视场角（度），picNum 为设备将推来的图片数。
 */
class DeviceAngleInfo {
    var hfov: Float? = null
    var picNum: Int = 0
}
