/*
 * Carries the identifier for a code request, and type defaults to "phone" when it is not given.
 */
package com.talmerex.robrtc.bean

data class GetCodeRequest(
    val identifier:String,
    val type:String="phone"
)
