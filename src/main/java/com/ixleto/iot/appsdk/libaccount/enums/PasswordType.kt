package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 认证方式：type 为接口的 authenticationType（PASSWORD 传密码的 MD5，MOBILE_CODE 传短信验证码）
 */
enum class PasswordType(val type: String) {
    PASSWORD("PASSWORD"),
    MOBILE_CODE("MOBILE_CODE")
}
