/*
 * Holds a single scale mode, FitCenter, with no alternatives yet.
 */
package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 视频画面缩放方式。
 */
enum class VideoScaleTypeEnum {
    FitCenter
}
