/*
 * Turns a ChangePassword intent into one asynchronous OpenAccount.modifyPassword call and reports
 * the outcome only through effects, never through state. processIntent hands off to
 * modifyPassword, which builds the request and returns at once. The SDK callback later launches a
 * coroutine in viewModelScope to emit a toast effect and, on success, also a Quit effect.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import androidx.lifecycle.viewModelScope
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.utils.XSErrorUtils
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.model.UserModifyPwdReq
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.EncryptUtils
import kotlinx.coroutines.launch

class ChangePasswordViewModel :
    BaseMVIViewModel<ChangePasswordIntent, ChangePasswordState, ChangePasswordEffect>() {
    override fun initialState() = ChangePasswordState()

    override suspend fun processIntent(intent: ChangePasswordIntent) {
        when (intent) {
            is ChangePasswordIntent.ChangePassword -> modifyPassword(
                intent.oldPassword,
                intent.password
            )

        }
    }

    // Both passwords are sent as MD5 digests.
    private fun modifyPassword(oldpassword: String, newpassword: String) {
        OpenAccount.modifyPassword(
            UserModifyPwdReq(
                EncryptUtils.getMD5String(oldpassword),
                EncryptUtils.getMD5String(newpassword)
            ), object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    viewModelScope.launch {
                        // The message text comes from mapping exception.code through XSErrorUtils,
                        // not from the exception's own text.
                        sendEffect(ChangePasswordEffect.ShowToast("失败：${XSErrorUtils.getErrorMsg(exception.code)}"))
                    }

                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    viewModelScope.launch {
                        sendEffect(ChangePasswordEffect.ShowToast("修改成功"))
                        // Quit is sent after the toast in the same coroutine, so the screen
                        // receives the success message before it is told to close.
                        sendEffect(ChangePasswordEffect.Quit)
                    }

                }
            }
        )
    }



}
