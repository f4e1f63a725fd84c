package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 播放策略 (the LIVE_PLAY_STRATEGY entity): the channel modes to try, and those to pre-connect
 */
data class PlayStrategy(
    var strategies: MutableList<PlayStrategyItem>? = null,
    var preConnect: List<String>? = null
)
