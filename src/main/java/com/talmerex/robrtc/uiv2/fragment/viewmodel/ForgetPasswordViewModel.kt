/*
 * Runs the forgotten-password flow. Intents asking for a verification code or a password reset are
 * routed to the account SDK. Each SDK callback reports its outcome as one-shot effects, sent from
 * a coroutine launched in viewModelScope. The state stays at its initial value, so the UI learns
 * of results only through effects.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import androidx.lifecycle.viewModelScope
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.utils.XSErrorUtils
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.enums.VerifyCodeType
import com.ixleto.iot.appsdk.libaccount.model.SendCodeReq
import com.ixleto.iot.appsdk.libaccount.model.UserResetPwdReq
import com.ixleto.iot.appsdk.libaccount.model.UserResetPwdRsp
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.EncryptUtils
import kotlinx.coroutines.launch

class ForgetPasswordViewModel: BaseMVIViewModel<ForgetPasswordIntent, ForgetPasswordState, ForgetPasswordEffect>() {

    override fun initialState(): ForgetPasswordState {
        return ForgetPasswordState(true)
    }

    override suspend fun processIntent(intent: ForgetPasswordIntent) {
        when(intent){
            is ForgetPasswordIntent.GetMobileCode ->{
                // The account must be non-null by this point. The !! in getCode throws before any
                // request is sent.
                getCode(intent.account)
            }

            is ForgetPasswordIntent.ResetPassword ->{
                resetPassword(intent.account,intent.password,intent.code)
            }
        }
    }

    private fun getCode(account: String?) {
        // The RESET_PWD code type ties the requested code to a password reset.
        val req = SendCodeReq(account!!, VerifyCodeType.RESET_PWD.type)
        OpenAccount.sendCode(req, object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                viewModelScope.launch {
                    // The SDK error code is turned into readable text by XSErrorUtils and appended
                    // to the failure prefix.
                    sendEffect(ForgetPasswordEffect.ShowErrorToast("获取验证码失败：${XSErrorUtils.getErrorMsg(exception.code)}"))
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                viewModelScope.launch {
                    sendEffect(ForgetPasswordEffect.ShowSuccessToast("获取验证码成功"))
                }
            }
        })
    }

    private fun resetPassword(account: String?, pwd: String?, verifyCode: String?) {
        // Only the MD5 hash of the password goes to the server. A null pwd throws here, before the
        // SDK is called.
        val md5String = EncryptUtils.getMD5String(pwd!!)
        // account and verifyCode must also be non-null, or !! throws.
        OpenAccount.resetPassword(UserResetPwdReq(account!!, md5String, verifyCode!!),object : IoTCallback{
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                viewModelScope.launch {
                    sendEffect(ForgetPasswordEffect.ShowErrorToast("重置密码失败：${XSErrorUtils.getErrorMsg(exception.code)}"))
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                // The response data is assumed to be UserResetPwdRsp. Any other type throws
                // ClassCastException.
                val retData = response.data as UserResetPwdRsp
                // A delivered response can still mean failure when retBool is false. That case
                // shows a generic error with no code.
                if (!retData.retBool) {
                    viewModelScope.launch {
                        sendEffect(ForgetPasswordEffect.ShowErrorToast("重置密码失败"))
                    }
                } else {
                    viewModelScope.launch {
                        sendEffect(ForgetPasswordEffect.ShowSuccessToast("重置密码成功"))
                        // This is sent after the success toast in the same coroutine, so the toast
                        // is queued first.
                        sendEffect(ForgetPasswordEffect.ResetPasswordSuccess)
                    }
                }
            }
        })
    }

}
