/*
 * Login payload in which only password is required, while name, phone and clientId have defaults.
 */
package com.talmerex.robrtc.bean

data class LoginRequest(
    val name:String="",
    val phone:String="",
    val password:String,
    val clientId:String="testxxx"
)
