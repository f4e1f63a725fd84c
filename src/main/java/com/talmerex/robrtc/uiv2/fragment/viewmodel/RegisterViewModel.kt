/*
 * Handles the two actions of a registration screen, requesting a verification code and
 * registering, for an MVI base that turns intents into one-off effects. For each intent,
 * processIntent reads a boolean MMKV flag and picks one of two backends: a Retrofit ApiService
 * call or the OpenAccount SDK. All four request methods return immediately and report later
 * through callbacks. Each callback launches in viewModelScope to emit toast effects, and a
 * successful registration also emits RegisterSuccess.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import androidx.lifecycle.viewModelScope
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.bean.BaseResponse
import com.talmerex.robrtc.bean.GetCodeRequest
import com.talmerex.robrtc.bean.LoginResponse
import com.talmerex.robrtc.bean.RegisterRequest
import com.talmerex.robrtc.http.ApiService
import com.talmerex.robrtc.utils.XSErrorUtils
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.enums.AccountType
import com.ixleto.iot.appsdk.libaccount.enums.PasswordType
import com.ixleto.iot.appsdk.libaccount.enums.VerifyCodeType
import com.ixleto.iot.appsdk.libaccount.model.SendCodeReq
import com.ixleto.iot.appsdk.libaccount.model.UserRegisterReq
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.EncryptUtils
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterViewModel : BaseMVIViewModel<RegisterFragmentIntent, RegisterFragmentState, RegisterFragmentEffect>() {
    override fun initialState(): RegisterFragmentState {
        return RegisterFragmentState()
    }

    /**
     * The flag is read again on every intent, so changing it affects the next request without
     * recreating the view model.
     */
    override suspend fun processIntent(intent: RegisterFragmentIntent) {
        when (intent) {
            is RegisterFragmentIntent.GetMobileCode -> {
                val kv = MMKV.defaultMMKV()
                // When the key has never been written the default false applies, so the SDK path
                // is taken.
                val selfAccount = kv.decodeBool("KEY_SELF_ACCOUNT", false)
                if(selfAccount){
                    getCodeBySelf(intent.account)
                }else{
                    getCode(intent.account)
                }

            }

            is RegisterFragmentIntent.Register -> {
                val kv = MMKV.defaultMMKV()
                val selfAccount = kv.decodeBool("KEY_SELF_ACCOUNT", false)
                if(selfAccount){
                    registerBySelf(intent.account, intent.password, intent.verifyCode)
                }else{
                    register(intent.account, intent.password, intent.verifyCode)
                }
            }
        }
    }

    private fun registerBySelf(account: String, password: String, verifyCode: String){

        // The account string fills both phone and name, and the password is sent as received. The
        // SDK path below MD5-hashes it instead.
        ApiService.create().register(RegisterRequest(
            phone = account,
            password = password,
            name = account,
            code = verifyCode
        )).enqueue(object : Callback<BaseResponse<LoginResponse>>{
            override fun onResponse(
                call: Call<BaseResponse<LoginResponse>>,
                response: Response<BaseResponse<LoginResponse>>
            )  {
                val body = response.body()
                // Success needs a parsed body with code 0. A non-2xx HTTP status gives a null
                // body, so it falls through to the error branch with the generic text.
                if (body != null && body.code == 0) {
                    // Retrofit callbacks run outside any coroutine, so a launch is needed to call
                    // the suspending sendEffect. Once the view model is cleared, viewModelScope is
                    // cancelled and these effects are not emitted.
                    viewModelScope.launch {
                        sendEffect(RegisterFragmentEffect.ShowSuccessToast("注册成功"))
                        // Both effects are sent in one coroutine, so the success toast is always
                        // emitted before RegisterSuccess.
                        sendEffect(RegisterFragmentEffect.RegisterSuccess)
                    }
                    // Returning here keeps the error effect below from also firing on success.
                    return
                }
                viewModelScope.launch {
                    // A server message is shown when the body exists but its code is not 0.
                    // Otherwise the fixed fallback text is used.
                    sendEffect(RegisterFragmentEffect.ShowErrorToast(response.body()?.message ?: "注册失败"))
                }
            }

            override fun onFailure(call: Call<BaseResponse<LoginResponse>>, t: Throwable) {
                viewModelScope.launch {
                    // The throwable is not included, so network failures and parse failures show
                    // the same text.
                    sendEffect(RegisterFragmentEffect.ShowErrorToast("注册失败"))
                }
            }

        })
    }

    private fun getCodeBySelf(account: String){
        ApiService.create().getCode(GetCodeRequest(
            account
        )).enqueue(object : Callback<BaseResponse<LoginResponse>>{

            override fun onResponse(
                call: Call<BaseResponse<LoginResponse>>,
                response: Response<BaseResponse<LoginResponse>>
            ) {
                val body = response.body()
                // Success only produces a toast and no navigation effect, leaving the screen on
                // the code-entry step.
                if (body != null && body.code == 0) {
                    viewModelScope.launch {
                        sendEffect(RegisterFragmentEffect.ShowSuccessToast("获取验证码成功"))
                    }
                    return
                }
                viewModelScope.launch {
                    sendEffect(RegisterFragmentEffect.ShowErrorToast(response.body()?.message ?: "获取验证码失败"))
                }
            }

            override fun onFailure(call: Call<BaseResponse<LoginResponse>>, t: Throwable) {
                viewModelScope.launch {
                    sendEffect(RegisterFragmentEffect.ShowErrorToast("获取验证码失败：" ))
                }
            }

        })
    }

    private fun getCode(account: String) {
        // The code is requested with the REGISTER verify-code type and the raw account string.
        OpenAccount.sendCode(SendCodeReq(account, VerifyCodeType.REGISTER.type), object : IoTCallback{
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                viewModelScope.launch {
                    // The SDK error code is mapped to display text by XSErrorUtils and appended to
                    // the fixed prefix.
                    sendEffect(RegisterFragmentEffect.ShowErrorToast("获取验证码失败" + XSErrorUtils.getErrorMsg(exception.code)))
                }
            }

            // Any onResponse is treated as success, and the response contents are not inspected.
            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                viewModelScope.launch {
                    sendEffect(RegisterFragmentEffect.ShowSuccessToast("获取验证码成功"))
                }
            }

        })
    }

    private fun register(account: String, password: String, verifyCode:String) {

        // Registers a mobile account verified by SMS code, with an MD5 hash of the password and
        // the last two constructor arguments left null.
        OpenAccount.register( UserRegisterReq(
            AccountType.MOBILE.type,
            account,
            PasswordType.MOBILE_CODE.type,
            EncryptUtils.getMD5String(password),
            verifyCode, null, null
        ), object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                viewModelScope.launch {
                    sendEffect(RegisterFragmentEffect.ShowErrorToast("注册失败:" + XSErrorUtils.getErrorMsg(exception.code)))
                }
            }

            // As in the Retrofit path, the toast is sent before RegisterSuccess in one coroutine.
            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                viewModelScope.launch {
                    sendEffect(RegisterFragmentEffect.ShowSuccessToast("注册成功:"))
                    sendEffect(RegisterFragmentEffect.RegisterSuccess)
                }
            }

        })

    }

}
