/*
 * Serializable channel settings whose defaults are ordered delivery and priority 0.
 */
package com.ixleto.iot.appsdk.libplayer.model

import java.io.Serializable

/**
 * 数据通道参数：是否保序、优先级。
 */
class DataChannelParams : Serializable {
    var order = true

    var priority = 0
}
