/*
 * Deletes the logged-in account after SMS code verification. Tapping the code button starts a
 * 60-second countdown on that button and sends GetCode with the current account name. Tapping
 * unregister sends UserDelete with the typed code. The view model answers through effects, and
 * UnregisterSuccess cancels notifications, finishes the activity stack, logs out and opens the
 * login screen. mCodeDispose holds the countdown subscription so a new request can stop the
 * previous one.
 */
package com.talmerex.robrtc.uiv2.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import com.talmerex.robrtc.RobRtcApplication
import com.talmerex.robrtc.base.ActivityStack
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityUnregisterV2Binding
import com.talmerex.robrtc.uiv2.activity.viewmodel.UnRegisterEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.UnRegisterIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.UnRegisterState
import com.talmerex.robrtc.uiv2.activity.viewmodel.UnRegisterViewModel
import com.talmerex.robrtc.utils.ToastUtils
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class UnRegisterActivity :
    BaseMVIActivity<ActivityUnregisterV2Binding, UnRegisterIntent, UnRegisterState, UnRegisterEffect, UnRegisterViewModel>() {

    /**
     * Null until the first code request, then the countdown subscription that startCodeTime
     * disposes and replaces.
     */
    private var mCodeDispose: Disposable? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, UnRegisterActivity::class.java))
        }
    }

    override fun renderState(state: UnRegisterState) {
    }

    override fun handleEffect(effect: UnRegisterEffect) {
        when (effect) {
            is UnRegisterEffect.ShowErrorToast -> {
                ToastUtils.toastError(effect.msg)
            }

            is UnRegisterEffect.ShowSuccessToast -> {
                ToastUtils.toastSuccess(effect.msg)
            }

            is UnRegisterEffect.UnregisterSuccess -> {
                // cancelAll removes every notification this app has posted, fetched through the
                // application context.
                val notificationManager = RobRtcApplication.getApplication().getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancelAll()
                ActivityStack.getInstance().finishAll()
                OpenAccount.logout()
                LoginActivity.start(this)
                finish()
            }
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityUnregisterV2Binding {
        return ActivityUnregisterV2Binding.inflate(inflater)
    }

    override fun initParam() {
    }

    override fun initView() {
        binding.tvCode.setOnClickListener {
            // The countdown starts before the request is sent, so the button is locked whether or
            // not GetCode succeeds.
            startCodeTime()
            // This reads the account from the current login info, so a user must be logged in
            // here.
            sendIntent(UnRegisterIntent.GetCode(OpenAccount.getLoginUserInfo().userAccount.account))
        }
        binding.tvUnregister.setOnClickListener {
            val code = binding.etCode.text.toString()
            // Only an empty field is rejected; whitespace is still sent as a code.
            if (code.isEmpty()) {
                ToastUtils.toastWarn("请输入验证码")
                return@setOnClickListener
            }
            sendIntent(UnRegisterIntent.UserDelete(code))
        }

                binding.ivBack.setOnClickListener {
                    finish()
                }
    }

    override fun initData() {
    }

    /**
     * 开启发送短信计时
     */
    private fun startCodeTime() {
        // Disabling the button blocks repeated requests until the countdown re-enables it.
        binding.tvCode.isEnabled = false
        if (mCodeDispose!=null&&!mCodeDispose!!.isDisposed) {
            mCodeDispose!!.dispose()
        }
        binding.tvCode.text = "获取验证码（60s）"
        // interval emits l = 0 after one second, and take(61) stops after l = 60. The label shows
        // 59s at l = 0 and 1s at l = 58, then resets at l = 59 and l = 60, re-enabling the button
        // about 60 seconds after the tap. RxLife.toMain delivers on the main thread and ties the
        // subscription to this activity's lifecycle.
        mCodeDispose =
            Observable.interval(1, TimeUnit.SECONDS).take(61).to(RxLife.toMain(this)).subscribe(
                { l: Long ->
                    if (60 - 1 - l > 0) {
                        binding.tvCode.text = "获取验证码（" + (60 - 1 - l) + "s）"
                    } else {
                        binding.tvCode.text = "获取验证码"
                        binding.tvCode.isEnabled = true
                    }
                })
    }

}
