/*
 * Runs the account registration screen: the register button reads the account, code and password
 * fields, checks them in order, and only then sends a Register intent to the view model. The code
 * button sends GetMobileCode and starts a countdown that keeps the button disabled for about a
 * minute. The countdown subscription is held in mCodeDispose; startCodeTime, cancelDispose and
 * onDestroy share it so at most one timer updates the button. Effects from the view model come
 * back through handleEffect: success posts ChangeLoginPageEvent(0) on the default EventBus, and
 * the other cases show toasts.
 */
package com.talmerex.robrtc.uiv2.fragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import com.talmerex.robrtc.base.BaseMVIFragment
import com.talmerex.robrtc.databinding.FragmentRegisterBinding
import com.talmerex.robrtc.event.ChangeLoginPageEvent
import com.talmerex.robrtc.uiv2.fragment.viewmodel.RegisterFragmentEffect
import com.talmerex.robrtc.uiv2.fragment.viewmodel.RegisterFragmentIntent
import com.talmerex.robrtc.uiv2.fragment.viewmodel.RegisterFragmentState
import com.talmerex.robrtc.uiv2.fragment.viewmodel.RegisterViewModel
import com.talmerex.robrtc.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class RegisterFragment :
    BaseMVIFragment<FragmentRegisterBinding, RegisterFragmentIntent, RegisterFragmentState, RegisterFragmentEffect, RegisterViewModel>() {

    /**
     * Live countdown subscription, or null before the first code request.
     */
    private var mCodeDispose: Disposable? = null

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentRegisterBinding {
        // Inflates with the fragment's own layoutInflater and no parent, so the inflater and
        // container arguments are not used.
        return FragmentRegisterBinding.inflate(layoutInflater)
    }

    override fun initView() {
        // The back button, the go-to-login link and a successful registration all post the same
        // ChangeLoginPageEvent(0).
        binding.llBack.setOnClickListener {
            EventBus.getDefault().post(ChangeLoginPageEvent(0))
        }
        binding.tvGoLogin.setOnClickListener {
            EventBus.getDefault().post(ChangeLoginPageEvent(0))
        }
        binding.tvRegister.setOnClickListener {
            val account = binding.etAccount.text.toString()
            val code = binding.etCode.text.toString()
            val password = binding.etPassword.text.toString()
            val repeatPassword = binding.etConfirmPassword.text.toString()

            // Checks run in order and the first failure shows a warning and stops; fields are not
            // trimmed, so input of only spaces passes.
            if (TextUtils.isEmpty(account)) {
                ToastUtils.toastWarn("请输入账号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastWarn("请输入验证码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.toastWarn("请输入密码")
                return@setOnClickListener
            }
            // Compared as exact strings, so an empty confirmation fails only when the password is
            // not empty.
            if (!TextUtils.equals(password, repeatPassword)) {
                ToastUtils.toastWarn("两次输入的密码不一致")
                return@setOnClickListener
            }
            sendIntent(RegisterFragmentIntent.Register(account, password, code))
        }
        binding.tvCode.setOnClickListener {
            val account = binding.etAccount.text.toString()
            if (TextUtils.isEmpty(account)) {
                ToastUtils.toastWarn("请输入手机号")
                return@setOnClickListener
            }
            // The button is disabled before the request and is re-enabled only by the countdown,
            // not by the request's result.
            binding.tvCode.isEnabled = false
            startCodeTime()
            sendIntent(RegisterFragmentIntent.GetMobileCode(account))
        }
    }

    override fun initData() {
    }

    override fun renderState(state: RegisterFragmentState) {
    }

    override fun handleEffect(effect: RegisterFragmentEffect) {
        when (effect) {
            is RegisterFragmentEffect.RegisterSuccess -> {
                EventBus.getDefault().post(ChangeLoginPageEvent(0))
            }

            is RegisterFragmentEffect.ShowErrorToast -> {
                ToastUtils.toastError(effect.msg)
            }

            is RegisterFragmentEffect.ShowSuccessToast -> {
                ToastUtils.toastSuccess(effect.msg)
            }
        }
    }

    private fun startCodeTime() {
        // Stops any earlier countdown so two timers never write to the same button.
        cancelDispose()
        // interval emits 0, 1, 2… one per second, and take(61) stops after 60; with total 59, tick
        // 0 shows 59s and tick 58 shows 1s. Ticks 59 and 60 both reset the text and re-enable the
        // button.
        mCodeDispose = Observable.interval(1, TimeUnit.SECONDS)
            .take(61)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { aLong ->
                val total = 59
                if (total - aLong > 0) {
                    binding.tvCode.text = String.format("获取验证码（%ss）", (total - aLong))
                } else {
                    binding.tvCode.text = "获取验证码"
                    binding.tvCode.isEnabled = true
                }
            }
    }

    private fun cancelDispose() {
        // A null subscription leaves the check false, so nothing happens before the first
        // countdown.
        if (mCodeDispose?.isDisposed == false) {
            mCodeDispose?.dispose()
        }
    }

    override fun initParam() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks so they no longer touch the button once the fragment is destroyed.
        cancelDispose()
    }
}
