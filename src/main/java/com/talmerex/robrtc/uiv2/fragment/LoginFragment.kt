/*
 * Runs the login screen in two modes held in the view model's state, password login and SMS-code
 * login, which share one input field. The mode toggle reads the current state and sends the
 * opposite intent, and renderState reshapes that field and shows or hides the code button. Login
 * checks the account, the input and the agreement checkbox before sending Login. Link clicks post
 * ChangeLoginPageEvent with 1 or 2 to switch pages, and a LoginSuccess effect opens MainActivity
 * and finishes the host activity. The code button runs the same one-minute countdown as the reset
 * screen, kept in one field.
 */
package com.talmerex.robrtc.uiv2.fragment

import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talmerex.robrtc.base.BaseMVIFragment
import com.talmerex.robrtc.databinding.FragmentLoginBinding
import com.talmerex.robrtc.event.ChangeLoginPageEvent
import com.talmerex.robrtc.uiv2.activity.MainActivity
import com.talmerex.robrtc.uiv2.fragment.viewmodel.LoginFragmentEffect
import com.talmerex.robrtc.uiv2.fragment.viewmodel.LoginFragmentIntent
import com.talmerex.robrtc.uiv2.fragment.viewmodel.LoginFragmentState
import com.talmerex.robrtc.uiv2.fragment.viewmodel.LoginFragmentViewModel
import com.talmerex.robrtc.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

/**
 * 登录Fragment
 */
class LoginFragment : BaseMVIFragment<FragmentLoginBinding, LoginFragmentIntent, LoginFragmentState, LoginFragmentEffect, LoginFragmentViewModel>() {


    /**
     * The active countdown; startCodeTime cancels it before starting a new one, and onDestroyView
     * cancels it too.
     */
    private var mCodeDispose: Disposable? = null

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLoginBinding {
        return FragmentLoginBinding.inflate(layoutInflater)
    }

    override fun initParam() {

    }

    override fun initView() {
        binding.tvLogin.setOnClickListener {
            val mobile = binding.etAccount.text.toString()
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.toastWarn("请输入账号")
                return@setOnClickListener
            }
            // In SMS mode this field holds the verification code, so pwd is then the code and it
            // still goes out through Login.
            val pwd = binding.etPassword.text.toString()
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.toastWarn("请输入密码")
                return@setOnClickListener
            }
            if(!binding.cbAgree.isChecked) {
                ToastUtils.toastWarn("请先同意用户协议和隐私政策")
                return@setOnClickListener
            }
            sendIntent(LoginFragmentIntent.Login(mobile, pwd))
        }

        binding.tvChangeType.setOnClickListener {
            // Reads the latest state from the view model rather than the view, so the toggle
            // follows the mode the view model holds.
            if (viewModel.uiState.value.isPassword) {
                sendIntent(LoginFragmentIntent.ChangeToMobile)
            } else {
                sendIntent(LoginFragmentIntent.ChangeToPassword)
            }
        }

        binding.tvCode.setOnClickListener {
            val mobile = binding.etAccount.text.toString()
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.toastWarn("请输入手机号")
                return@setOnClickListener
            }
            // Stays disabled until the countdown's last ticks, which blocks repeat requests while
            // it runs.
            binding.tvCode.isEnabled = false
            startCodeTime()
            sendIntent(LoginFragmentIntent.GetMobileCode(mobile))
        }

        binding.tvForgetPassword.setOnClickListener {
            EventBus.getDefault().post(ChangeLoginPageEvent(1))
        }

        binding.tvRegister.setOnClickListener {
            EventBus.getDefault().post(ChangeLoginPageEvent(2))
        }
    }

    override fun initData() {

    }

    /**
     * Each render clears the shared field and sets its input type. For example, switching to SMS
     * mode empties the field, shows the code button and allows digits only.
     */
    override fun renderState(state: LoginFragmentState) {
        if (state.isPassword) {
            binding.tvCode.visibility = View.GONE
            binding.etPassword.setText("")
            binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            binding.etPassword.hint = "输入密码"
            binding.tvChangeType.text = "短信登录"
        } else {
            binding.tvCode.visibility = View.VISIBLE
            binding.etPassword.setText("")
            binding.etPassword.inputType = InputType.TYPE_CLASS_NUMBER
            binding.etPassword.hint = "输入验证码"
            binding.tvChangeType.text = "密码登录"
        }
    }

    override fun handleEffect(effect: LoginFragmentEffect) {
        when(effect) {
            is LoginFragmentEffect.ShowErrorToast -> {
                ToastUtils.toastError(effect.msg)
            }
            is LoginFragmentEffect.ShowSuccessToast -> {
                ToastUtils.toastSuccess(effect.msg)
            }
            LoginFragmentEffect.LoginSuccess -> {
                MainActivity.start(requireActivity())
                // Finishing the host activity after MainActivity starts takes the login screen off
                // the back stack.
                activity?.finish()
            }
        }
    }


    private fun startCodeTime() {
        cancelDispose()
        mCodeDispose = Observable
            .interval(1, TimeUnit.SECONDS)//间隔的时间为1s
            .take(61)//自定义要取的数字个数
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // With take(61), it runs from 0 to 60, one second apart. At it = 0 the label shows
                // 59s, and at it = 59 the label resets and the button is enabled.
                if (60 - it - 1 > 0) {
                    binding.tvCode.text = String.format("获取验证码（%ss）", 60 - it -1)
                } else {
                    binding.tvCode.text = "获取验证码"
                    binding.tvCode.isEnabled = true
                }
            }
    }

    private fun cancelDispose() {
        if (mCodeDispose != null && !mCodeDispose!!.isDisposed) {
            mCodeDispose?.dispose()
        }
    }

    override fun onDestroyView() {
        // Cancelled before super, so no tick reaches the binding after the view goes away.
        cancelDispose()
        super.onDestroyView()
    }

}
