/*
 * Volatile login status and token-invalid callback for the special platform.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum

/**
 * 专项平台账号：登录状态与 token 失效时通知应用的回调
 */
object SpecialAccount {
    @Volatile
    var loginStatus = UserLoginStatusEnum.NOT_LOGIN

    @Volatile
    var specialTokenInvalidCallback: OpenAccount.TokenInvalidListener? = null
}
