/*
 * Drives a password-reset form. The code button checks the phone field, locks itself and starts a
 * one-minute countdown, then sends GetMobileCode. The reset button checks account, code and new
 * password before sending ResetPassword. Results arrive only as effects: they show toasts or, on
 * success, post the same ChangeLoginPageEvent(0) as the back button. The countdown subscription
 * lives in one field, so a new countdown or onDestroy can stop the old one.
 */
package com.talmerex.robrtc.uiv2.fragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import com.talmerex.robrtc.base.BaseMVIFragment
import com.talmerex.robrtc.databinding.FragmentForgetPasswordBinding
import com.talmerex.robrtc.event.ChangeLoginPageEvent
import com.talmerex.robrtc.uiv2.fragment.viewmodel.ForgetPasswordEffect
import com.talmerex.robrtc.uiv2.fragment.viewmodel.ForgetPasswordIntent
import com.talmerex.robrtc.uiv2.fragment.viewmodel.ForgetPasswordState
import com.talmerex.robrtc.uiv2.fragment.viewmodel.ForgetPasswordViewModel
import com.talmerex.robrtc.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

/**
 * 忘记密码fragment
 */
class ForgetPasswordFragment : BaseMVIFragment<FragmentForgetPasswordBinding, ForgetPasswordIntent, ForgetPasswordState, ForgetPasswordEffect, ForgetPasswordViewModel>() {

    /**
     * Holds the running countdown so startCodeTime and onDestroy can stop it; it stays null until
     * the first code request.
     */
    private var mCodeDispose: Disposable? = null


    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentForgetPasswordBinding {
        return FragmentForgetPasswordBinding.inflate(layoutInflater)
    }

    override fun initParam() {

    }

    override fun initView() {
        binding.tvCode.setOnClickListener {
            val mobile = binding.etAccount.text.toString()
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.toastWarn("请输入手机号")
                return@setOnClickListener
            }
            // Disabled before the request goes out, so repeated taps cannot start parallel
            // countdowns or send more code requests; only the countdown's final ticks enable it
            // again.
            binding.tvCode.isEnabled = false
            startCodeTime()
            sendIntent(ForgetPasswordIntent.GetMobileCode(mobile))
        }

        binding.tvReset.setOnClickListener {
            val mobile = binding.etAccount.text.toString()
            val code = binding.etCode.text.toString()
            val pwd = binding.etPassword.text.toString()
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.toastWarn("请输入账号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastWarn("请输入验证码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.toastWarn("请输入密码")
                return@setOnClickListener
            }
            // The intent takes mobile, password, code, which is not the order the fields are read
            // in.
            sendIntent(ForgetPasswordIntent.ResetPassword(mobile, pwd, code))
        }

        binding.llBack.setOnClickListener {
            EventBus.getDefault().post(ChangeLoginPageEvent(0))
        }
    }

    override fun initData() {

    }

    override fun renderState(state: ForgetPasswordState) {

    }

    override fun handleEffect(effect: ForgetPasswordEffect) {
        when(effect) {
            is ForgetPasswordEffect.ShowErrorToast -> {
                ToastUtils.toastError(effect.msg)
            }
            is ForgetPasswordEffect.ShowSuccessToast -> {
                ToastUtils.toastSuccess(effect.msg)
            }
            ForgetPasswordEffect.ResetPasswordSuccess -> {
                EventBus.getDefault().post(ChangeLoginPageEvent(0))
            }

        }
    }


    private fun startCodeTime() {
        // Stops any earlier countdown first, so two timers never write to the same button.
        cancelDispose()
        mCodeDispose = Observable
            .interval(1, TimeUnit.SECONDS)//间隔的时间为1s
            .take(61)//自定义要取的数字个数
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // interval emits 0, 1, 2… one second apart, and take(61) stops after 60. At it = 0
                // the label shows 59s and at it = 58 it shows 1s. At it = 59, about 60 s after the
                // tap, the label resets and the button is enabled again, and it = 60 repeats that.
                if (60 - it - 1 > 0) {
                    binding.tvCode.text = String.format("获取验证码（%ss）", 60 - it -1)
                } else {
                    binding.tvCode.text = "获取验证码"
                    binding.tvCode.isEnabled =true
                }
            }
    }

    private fun cancelDispose() {
        if (mCodeDispose != null && !mCodeDispose!!.isDisposed) {
            mCodeDispose!!.dispose()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no later tick writes to the binding of a destroyed fragment.
        cancelDispose()
    }
}
