/*
 * Generic immutable wrapper that pairs a reason string and an integer code with a payload of type
 * T.
 */
package com.talmerex.robrtc.bean

data class BasePanelBean<T>(
    val reason: String,
    val code: Int,
    val data: T
)
