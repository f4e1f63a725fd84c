/*
 * Hosts the login flow in one container and swaps between login, forgotten-password and
 * registration fragments. initView shows the login fragment first, wires the settings button and
 * caps the container height once it has been laid out. After that, ChangeLoginPageEvent messages
 * delivered on the main thread pick which fragment replaces the current one. Each fragment is
 * created lazily and kept in a field, so switching back to a page reuses the same instance.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.talmerex.robrtc.R
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityLoginV2Binding
import com.talmerex.robrtc.event.ChangeLoginPageEvent
import com.talmerex.robrtc.uiv2.activity.viewmodel.LoginEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.LoginIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.LoginState
import com.talmerex.robrtc.uiv2.activity.viewmodel.LoginViewModel
import com.talmerex.robrtc.uiv2.fragment.ForgetPasswordFragment
import com.talmerex.robrtc.uiv2.fragment.LoginFragment
import com.talmerex.robrtc.uiv2.fragment.RegisterFragment
import com.talmerex.robrtc.utils.SizeUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseMVIActivity<ActivityLoginV2Binding, LoginIntent, LoginState, LoginEffect, LoginViewModel>() {

    override fun useEventBus() = true

    override fun inflateBinding(inflater: LayoutInflater): ActivityLoginV2Binding {
        return ActivityLoginV2Binding.inflate(inflater)
    }

    override fun renderState(state: LoginState) {
    }

    override fun handleEffect(effect: LoginEffect) {

    }

    override fun initParam() {

    }

    /**
     * Cached pages, each null until first shown and then reused for every later switch to that
     * page.
     */
    private var loginFragment:LoginFragment? = null
    private var forgetPasswordFragment:ForgetPasswordFragment? = null
    private var registerFragment:RegisterFragment? = null

    override fun initView() {
        if (loginFragment == null){
            loginFragment = LoginFragment()
        }
        loginFragment?.let { replaceFragment(it) }

        binding.ivSet.setOnClickListener {
            SettingActivity.start(this)
        }
        // post defers the check until after layout, because the container's height is still 0
        // before it is measured.
        binding.flContainer.post {
            // 当 fl_container 的高度超过 600dp，则将其高度设置为 600dp
            if (binding.flContainer.height > SizeUtils.dp2px(600f)) {
                val layoutParams = binding.flContainer.layoutParams
                layoutParams.height = SizeUtils.dp2px(600f)
                binding.flContainer.layoutParams = layoutParams
            }
        }
    }

    private fun replaceFragment(fragment: Fragment) {
        // Skips the transaction once the activity is finishing or destroyed.
        // commitAllowingStateLoss still commits after the state has been saved, but the swap may
        // then be lost on restore.
        if (!isFinishing && !isDestroyed) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss()
        }
    }

    override fun initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeType(event:ChangeLoginPageEvent){
        // Type 0 shows login, 1 shows forgotten password and 2 shows register; any other value
        // leaves the current fragment in place.
        if (event.type == 0){
            if (loginFragment == null){
                loginFragment  = LoginFragment()
            }
            loginFragment?.let { replaceFragment(it) }
        }
        else if (event.type == 1){
            if (forgetPasswordFragment == null){
                forgetPasswordFragment = ForgetPasswordFragment()
            }
            forgetPasswordFragment?.let { replaceFragment(it) }
        }
        else if (event.type == 2){
            if (registerFragment == null){
                registerFragment = RegisterFragment()
            }
            registerFragment?.let { replaceFragment(it) }
        }
    }

    companion object{
        @JvmStatic
        fun start(context: Context){
            context.startActivity(Intent(context,LoginActivity::class.java))
        }
    }

}
