package com.ixleto.iot.appsdk.libaccount.enums

/**
 * 账号类型：type 为接口的 identifyType
 */
enum class AccountType(val type: String) {
    MOBILE("MOBILE")
}
