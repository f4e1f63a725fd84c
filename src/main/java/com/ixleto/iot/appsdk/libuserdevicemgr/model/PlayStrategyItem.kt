package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * One channel mode ("P2P", "CMS") with its connection settings
 */
data class PlayStrategyItem(
    var type: String = "",
    var priority: Int = 0,
    var timeoutSecond: Int = 0,
    var keepAliveSecond: Int = 0,
    var retryTimes: Int = 0,
    var retryIntervalMs: Int = 0,
    var delayMs: Int = 0
)
