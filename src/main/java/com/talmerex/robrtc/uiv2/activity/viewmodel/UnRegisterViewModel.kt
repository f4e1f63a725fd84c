/*
 * Turns unregister intents into account SDK calls and turns the SDK's asynchronous callbacks into
 * one-shot effects. GetCode requests an unregister-type verification code for the account, and
 * only a failure produces an error toast. UserDelete deletes the user with the given code. It
 * emits a prefixed error toast on failure, or a success toast and then an UnregisterSuccess effect
 * on response.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import androidx.lifecycle.viewModelScope

import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.utils.XSErrorUtils
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.enums.VerifyCodeType
import com.ixleto.iot.appsdk.libaccount.model.SendCodeReq
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError

import kotlinx.coroutines.launch

class UnRegisterViewModel : BaseMVIViewModel<UnRegisterIntent, UnRegisterState, UnRegisterEffect>() {
    override fun initialState(): UnRegisterState {
        return UnRegisterState(false)
    }
    /**
     * Returns as soon as the SDK request is started, because results arrive later through the
     * callbacks.
     */
    override suspend fun processIntent(intent: UnRegisterIntent) {
        if (intent is UnRegisterIntent.GetCode) {
            OpenAccount.sendCode(SendCodeReq(intent.account, VerifyCodeType.UNREGISTER.type),object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    // The SDK callback is not a coroutine, so the effect is sent from a coroutine
                    // launched in viewModelScope.
                    viewModelScope.launch {
                        sendEffect(UnRegisterEffect.ShowErrorToast(XSErrorUtils.getErrorMsg(exception.code)))
                    }
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                }
            })
        } else if (intent is UnRegisterIntent.UserDelete) {
            OpenAccount.userDelete(intent.code, object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    viewModelScope.launch {
                        sendEffect(UnRegisterEffect.ShowErrorToast("注销失败：${XSErrorUtils.getErrorMsg(exception.code)}"))
                    }
                }

                override fun onResponse(ioTRequest: IoTRequest, ioTResponse: IoTResponse) {
                    viewModelScope.launch {
                        sendEffect(UnRegisterEffect.ShowSuccessToast("注销成功"))
                        // Sending both effects in one coroutine emits the success toast before
                        // UnregisterSuccess.
                        sendEffect(UnRegisterEffect.UnregisterSuccess())
                    }
                }
            })
        }
    }
}
