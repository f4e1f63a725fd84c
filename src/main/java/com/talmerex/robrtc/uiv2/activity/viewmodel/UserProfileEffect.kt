/*
 * One-shot profile events: two toast kinds that carry display text, and success events that carry
 * the new head URL or name.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

// 副作用定义（一次性事件）
sealed class UserProfileEffect : MVIEffect {
    data class ShowSuccessToast(val message: String) : UserProfileEffect()
    data class ShowErrorToast(val message: String) : UserProfileEffect()
    data class ChangeHeadSuccess(val headUrl: String) : UserProfileEffect()
    data class ChangeNameSuccess(val name: String) : UserProfileEffect()
}
