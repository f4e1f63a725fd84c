/*
 * Login result that bundles token and authCode with their expiresIn value and the User.
 */
package com.talmerex.robrtc.bean

data class LoginResponse(
    val authCode: String,
    val expiresIn: Long,
    val token: String,
    val user: User
)
