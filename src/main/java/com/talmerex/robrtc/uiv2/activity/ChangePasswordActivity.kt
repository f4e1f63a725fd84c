/*
 * Runs a password-change screen on the MVI base: initView wires show/hide toggles for the new and
 * confirm fields and a submit button that checks the input locally before sending a ChangePassword
 * intent to the view model. The outcome arrives only as effects. ShowToast shows a warning. Quit
 * cancels all notifications, finishes the activities in ActivityStack, logs out of OpenAccount,
 * opens the login screen and finishes this activity. renderState ignores state, so nothing on
 * screen reflects it.
 */
package com.talmerex.robrtc.uiv2.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import com.talmerex.robrtc.R
import com.talmerex.robrtc.base.ActivityStack
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityChangePasswordV2Binding
import com.talmerex.robrtc.uiv2.activity.viewmodel.ChangePasswordEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.ChangePasswordIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.ChangePasswordState
import com.talmerex.robrtc.uiv2.activity.viewmodel.ChangePasswordViewModel
import com.talmerex.robrtc.utils.ToastUtils
import com.ixleto.iot.appsdk.libaccount.OpenAccount

class ChangePasswordActivity :
    BaseMVIActivity<ActivityChangePasswordV2Binding, ChangePasswordIntent, ChangePasswordState, ChangePasswordEffect, ChangePasswordViewModel>() {

    /**
     * True means the field currently shows its text. The layout starts both fields hidden with the
     * closed-eye icon, so the first tap shows the text and the open-eye icon.
     */
    private var pwdVisible = false
    /**
     * Same meaning as pwdVisible, but for the confirm field and its comfirmEye icon.
     */
    private var confirmPwdVisible = false

    override fun inflateBinding(inflater: LayoutInflater) =
        ActivityChangePasswordV2Binding.inflate(inflater)

    override fun initParam() {

    }

    override fun initView() {
        binding.ivBack.setOnClickListener { finish() }
        // Each tap flips inputType between masked text and visible password and swaps the icon to
        // match; the old-password field has no toggle.
        binding.pwdEye.setOnClickListener {
            if (pwdVisible) {
                binding.etNewPassword.inputType =
                    EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                binding.pwdEye.setImageResource(R.mipmap.icon_eye_close)
                pwdVisible = false
            } else {
                binding.etNewPassword.inputType =
                    EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                binding.pwdEye.setImageResource(R.mipmap.icon_eye_open)
                pwdVisible = true
            }
        }
        binding.comfirmEye.setOnClickListener {
            if (confirmPwdVisible) {
                binding.etConfirmPassword.inputType =
                    EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                binding.comfirmEye.setImageResource(R.mipmap.icon_eye_close)
                confirmPwdVisible = false
            } else {
                binding.etConfirmPassword.inputType =
                    EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                binding.comfirmEye.setImageResource(R.mipmap.icon_eye_open)
                confirmPwdVisible = true
            }
        }
        // Checks run in order and stop at the first failure with one warning: old password empty,
        // then new or confirm empty, then a mismatch, then length. For example, new "abc" with
        // confirm "abd" warns about the mismatch, not about length.
        binding.tvReset.setOnClickListener {
            val oldPassword = binding.etOldPassword.text.toString()
            val newPassword = binding.etNewPassword.text.toString()
            val confirmPassword = binding.etConfirmPassword.text.toString()
            if (TextUtils.isEmpty(oldPassword)) {
                ToastUtils.toastWarn("请输入原密码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                ToastUtils.toastWarn("请输入新密码")
                return@setOnClickListener
            }
            if (!TextUtils.equals(newPassword, confirmPassword)) {
                ToastUtils.toastWarn("两次密码不一致")
                return@setOnClickListener
            }
            // Only reached when both fields match; 6 characters pass and 5 fail.
            if (newPassword.length < 6) {
                ToastUtils.toastWarn("密码少于6位")
                return@setOnClickListener
            }
            modifyPassword(oldPassword, newPassword = newPassword)

        }
    }

    override fun initData() {
    }

    override fun renderState(state: ChangePasswordState) {

    }

    override fun handleEffect(effect: ChangePasswordEffect) {
        when (effect) {
            is ChangePasswordEffect.ShowToast -> {
                ToastUtils.toastWarn(effect.message)
            }

            is ChangePasswordEffect.Quit -> {
                // Quit is the only effect that leaves the screen; ShowToast keeps the user here to
                // try again.
                val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                manager.cancelAll()
                ActivityStack.getInstance().finishAll()
                OpenAccount.logout()
                LoginActivity.start(this)
                finish()
            }

        }
    }

    /**
     * Fire-and-forget: success or failure comes back later through handleEffect.
     */
    private fun modifyPassword(oldPassword: String, newPassword: String) {
        sendIntent(ChangePasswordIntent.ChangePassword(oldPassword, newPassword))
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ChangePasswordActivity::class.java))
        }
    }
}
