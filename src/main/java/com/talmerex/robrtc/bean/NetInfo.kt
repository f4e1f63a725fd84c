/*
 * Wraps a single NetInfoBean under the property Net_Info.
 */
package com.talmerex.robrtc.bean

data class NetInfo(
    val Net_Info: NetInfoBean
)
