/*
 * Screen built on the user profile layout that forwards taps to UserListViewModel as intents. The
 * back icon sends LoadUsers, and the change-head row sends ClickUser("user_"). Incoming ShowToast
 * effects are shown as warning toasts.
 */
package com.talmerex.robrtc.uiv2.activity

import android.view.LayoutInflater
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityUserProfileBinding
import com.talmerex.robrtc.uiv2.activity.viewmodel.UserListEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.UserListIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.UserListState
import com.talmerex.robrtc.uiv2.activity.viewmodel.UserListViewModel
import com.talmerex.robrtc.utils.ToastUtils

class UserListActivity :
    BaseMVIActivity<ActivityUserProfileBinding, UserListIntent, UserListState, UserListEffect, UserListViewModel>() {

    override fun renderState(state: UserListState) {
        
    }

    override fun handleEffect(effect: UserListEffect) {
        when (effect) {
            is UserListEffect.NavigateToDetail -> {
            }
            is UserListEffect.ShowToast -> {
                // The message is shown as a warning toast, not an error or success toast.
                ToastUtils.toastWarn(effect.message)
            }
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityUserProfileBinding {
        return ActivityUserProfileBinding.inflate(inflater)
    }

    override fun initParam() {
    }

    override fun initView() {

        binding.ivBack.setOnClickListener {
            // This back icon does not call finish; it sends LoadUsers, so leaving the screen goes
            // through the system back action.
            sendIntent(UserListIntent.LoadUsers)
        }

        binding.llChangeHead.setOnClickListener {
            // The id sent is the fixed string "user_", the same on every tap.
            sendIntent(UserListIntent.ClickUser("user_"))
        }
    }

    override fun initData() {
    }


}
