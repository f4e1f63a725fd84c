/*
 * Because preparedness is judged by position, inserting or reordering entries changes which states
 * count as prepared.
 */
package com.ixleto.iot.appsdk.libplayer.enums

/**
 * 播放状态。顺序有意义：PREPARED 及其后的状态都算已准备（isPrepared），STOPPING 之后的状态才需要停止。
 */
enum class IoTPlayerStateEnum {
    STOPPED,
    STOPPING,
    ERROR,
    PREPARING,
    PREPARING_TO_START,
    PREPARED,
    PREPARED_TO_START,
    PLAYING,
    PAUSED,
    BUFFERING_START,
    BUFFERING_END,
    COMPLETED
}
