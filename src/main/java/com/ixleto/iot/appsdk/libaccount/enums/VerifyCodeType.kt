/*
 * Each type string equals its constant's name, sent as verifyCodeType.
 */
package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 验证码用途：type 为接口的 verifyCodeType
 */
enum class VerifyCodeType(val type: String) {
    LOGIN("LOGIN"),
    REGISTER("REGISTER"),
    RESET_PWD("RESET_PWD"),
    UNREGISTER("UNREGISTER")
}
