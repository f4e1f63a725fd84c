package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

/**
 * 用户列表页面的状态数据类
 */
data class UserListState(
    /**
     * 是否正在加载用户列表
     */
    val isLoading: Boolean = false,
    /**
     * 用户列表数据
     */
    val users: List<String> = emptyList(),
    /**
     * 错误信息（如果有）
     */
    val error: String? = null
) : MVIState
