package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

/**
 * 用户列表页面的副作用密封类
 */
sealed class UserListEffect : MVIEffect {
    /**
     * 显示Toast消息的副作用
     * @property message 要显示的消息内容
     */
    data class ShowToast(val message: String) : UserListEffect()

    /**
     * 导航到用户详情页的副作用
     * @property userId 要导航到的用户ID
     */
    data class NavigateToDetail(val userId: String) : UserListEffect()
}
