/*
 * Groups the Interface entries, each with its addresses and connection state, together with one
 * WifiConfig.
 */
package com.talmerex.robrtc.bean

data class NetInfoBean(
    val interfaces: List<Interface>,
    val wifi_config: WifiConfig
)
