/*
 * OpenAccount.isLoggedIn is true only for LOGIN_ALREADY.
 */
package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 用户登录状态
 */
enum class UserLoginStatusEnum {
    LOGIN_ALREADY,
    NOT_LOGIN
}
