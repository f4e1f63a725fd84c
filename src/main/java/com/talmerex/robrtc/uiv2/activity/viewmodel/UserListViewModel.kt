/*
 * Turns each user-list intent into state changes or one-shot effects. Loading marks the screen
 * busy, waits, then fills in a fixed list of three names, while a click sends a navigation effect
 * carrying the user id.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.BaseMVIViewModel
import kotlinx.coroutines.delay

/**
 * 示例：用户列表页面的ViewModel
 * 展示如何使用MVI架构
 */
class UserListViewModel : BaseMVIViewModel<UserListIntent, UserListState, UserListEffect>() {
    
    override fun initialState(): UserListState = UserListState()
    
    override suspend fun processIntent(intent: UserListIntent) {
        when (intent) {
            is UserListIntent.LoadUsers -> loadUsers()
            is UserListIntent.ClickUser -> navigateToDetail(intent.userId)
        }
    }
    
    /**
     * 加载用户列表
     */
    private suspend fun loadUsers() {
        // 更新加载状态，同时清除上次的错误信息
        updateState { it.copy(isLoading = true, error = null) }
        
        // On failure, the earlier user list stays in state, because copy changes only isLoading
        // and error.
        try {
            // 模拟网络请求
            delay(1000)
            val users = listOf("用户1", "用户2", "用户3")
            
            // 更新数据
            updateState { 
                it.copy(
                    isLoading = false,
                    users = users
                )
            }
        } catch (e: Exception) {
            updateState { 
                it.copy(
                    isLoading = false,
                    error = e.message
                )
            }
            // The toast is sent after the error state is set; if e.message is null, the toast text
            // ends in "null".
            sendEffect(UserListEffect.ShowToast("加载失败：${e.message}"))
        }
    }
    
    /**
     * 导航到详情页
     */
    private suspend fun navigateToDetail(userId: String) {
        sendEffect(UserListEffect.NavigateToDetail(userId))
    }
}
