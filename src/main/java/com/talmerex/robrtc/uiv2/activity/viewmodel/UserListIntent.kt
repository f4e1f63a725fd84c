package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

/**
 * 用户列表页面的意图密封类
 */
sealed class UserListIntent : MVIIntent {
    /**
     * 加载用户列表的意图
     */
    object LoadUsers : UserListIntent()
    /**
     * 点击用户项的意图
     * @property userId 被点击的用户ID
     */
    data class ClickUser(val userId: String) : UserListIntent()
}
