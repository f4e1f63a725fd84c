/*
 * Only two outcomes exist, and SigCmdDataChannel reports any unopened or failed channel as
 * STATE_ERROR.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

/**
 * 数据通道状态：打开成功、出错或关闭。
 */
enum class DataChannelStateEnum {
    STATE_SUCCESS,
    STATE_ERROR
}
