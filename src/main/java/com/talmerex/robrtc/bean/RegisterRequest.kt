/*
 * Registration payload in which name, password, phone and code are all required and none has a
 * default.
 */
package com.talmerex.robrtc.bean

data class RegisterRequest(
    val name:String,
    val password:String,
    val phone:String,
    val code:String
)
