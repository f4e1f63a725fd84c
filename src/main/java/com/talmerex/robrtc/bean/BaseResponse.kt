/*
 * Generic immutable wrapper that pairs a message and an integer code with a payload of type T.
 */
package com.talmerex.robrtc.bean

data class BaseResponse<T>(
    val message: String,
    val code: Int,
    val data: T
)
