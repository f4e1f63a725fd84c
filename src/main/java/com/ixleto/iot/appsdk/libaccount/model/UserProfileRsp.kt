/*
 * Profile reply; an empty avatarUrl makes OpenAccount skip the avatar sync.
 */
package com.ixleto.iot.appsdk.libaccount.model

/**
 * 用户资料
 */
class UserProfileRsp {
    var nickname: String? = null
    var avatarUrl: String? = null
}
