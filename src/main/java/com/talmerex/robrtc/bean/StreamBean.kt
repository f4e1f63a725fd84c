/*
 * Wraps one piece of text content, which is empty when none is given.
 */
package com.talmerex.robrtc.bean

data class StreamBean(
    val content: String = ""
)
