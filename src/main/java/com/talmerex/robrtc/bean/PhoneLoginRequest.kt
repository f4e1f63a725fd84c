/*
 * Pairs a phone number with a code, and unlike LoginRequest it has no password field.
 */
package com.talmerex.robrtc.bean

data class PhoneLoginRequest(
    val phone:String,
    val code:String
)
