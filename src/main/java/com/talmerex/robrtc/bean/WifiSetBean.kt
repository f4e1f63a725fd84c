/*
 * Holds a Wi-Fi setting as a type number, content and name, all defaulted.
 */
package com.talmerex.robrtc.bean

data class WifiSetBean(
    val type: Int = 1,
    val content: String = "",
    val name: String = ""
)
