package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

// Intent定义（用户操作）
sealed class UserProfileIntent : MVIIntent {
    //修改昵称
    data class ChangeName(val name: String) : UserProfileIntent()
    //修改头像
    class ChangeAvatar(val avatar: String?) : UserProfileIntent()
}
