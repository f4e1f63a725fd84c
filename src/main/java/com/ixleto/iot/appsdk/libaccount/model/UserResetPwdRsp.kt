/*
 * Reply data of resetPassword; retBool starts false.
 */
package com.ixleto.iot.appsdk.libaccount.model

/**
 * 重置密码结果
 */
class UserResetPwdRsp {
    var retBool: Boolean = false
}
