package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 用户实体属性: id on the user entity API
 */
enum class UserEntityEnum(val id: Int) {
    MSG_PUSH_SETTING(1)
}
