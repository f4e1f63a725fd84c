/*
 * Turns login-screen intents into state changes and one-off effects. For each login or code
 * request it reads the KEY_SELF_ACCOUNT flag from MMKV and then calls either the app's own HTTP
 * API through Retrofit or the OpenAccount SDK. The isPassword state field, set by the
 * ChangeToMobile and ChangeToPassword intents, decides whether a login is sent as password or
 * SMS-code authentication. Every network or SDK callback reports back by launching a coroutine in
 * viewModelScope that sends a toast or LoginSuccess effect; these callbacks never update state.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import androidx.lifecycle.viewModelScope
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.bean.BaseResponse
import com.talmerex.robrtc.bean.GetCodeRequest
import com.talmerex.robrtc.bean.LoginRequest
import com.talmerex.robrtc.bean.LoginResponse
import com.talmerex.robrtc.bean.PhoneLoginRequest
import com.talmerex.robrtc.http.ApiService
import com.talmerex.robrtc.utils.XSErrorUtils
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.enums.AccountType
import com.ixleto.iot.appsdk.libaccount.enums.PasswordType
import com.ixleto.iot.appsdk.libaccount.enums.VerifyCodeType
import com.ixleto.iot.appsdk.libaccount.model.SendCodeReq
import com.ixleto.iot.appsdk.libaccount.model.UserLoginReq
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

/**
 * MVI view model whose state only holds the password/code mode; all login and code results leave
 * it as effects, not state.
 */
class LoginFragmentViewModel :
    BaseMVIViewModel<LoginFragmentIntent, LoginFragmentState, LoginFragmentEffect>() {
    override fun initialState(): LoginFragmentState {
        return LoginFragmentState()
    }

    /**
     * Dispatches each intent, with a self-account check before any login or code request.
     */
    override suspend fun processIntent(intent: LoginFragmentIntent) {
        when (intent) {
            is LoginFragmentIntent.ChangeToMobile -> {
                updateState { it.copy(isPassword = false) }
            }

            is LoginFragmentIntent.Login -> {
                // The flag is read again from MMKV on every Login intent and defaults to false
                // when unset, so the SDK path is used unless the flag was stored as true.
                val mmkv = MMKV.defaultMMKV()
                val isSelfAccount = mmkv.decodeBool("KEY_SELF_ACCOUNT", false)
                if (isSelfAccount) {
                    selfLoginByPassword(intent.account, intent.password)
                } else {
                    // In code mode the intent's password field carries the SMS verification code,
                    // not a password.
                    if (uiState.value.isPassword) {
                        loginByPassword(intent.account, intent.password)
                    } else {
                        loginByCode(intent.account, intent.password)
                    }
                }
            }

            is LoginFragmentIntent.ChangeToPassword -> {
                updateState { it.copy(isPassword = true) }
            }

            is LoginFragmentIntent.GetMobileCode -> {
                val mmkv = MMKV.defaultMMKV()
                val isSelfAccount = mmkv.decodeBool("KEY_SELF_ACCOUNT", false)
                if (isSelfAccount) {
                    getCodeBySelf(intent.account)
                } else {
                    getCode(intent.account)
                }
            }
        }
    }

    /**
     * Despite the name, this also covers code login: uiState.value.isPassword picks between the
     * name/password endpoint and the phone/code endpoint, and both return the same response type.
     */
    private fun selfLoginByPassword(account: String, password: String) {
        val loginCall = if (uiState.value.isPassword) {
            val loginRequest = LoginRequest(
                name = account,
                password = password
            )
            ApiService.create().login(loginRequest)
        } else {
            val smsLoginRequest = PhoneLoginRequest(phone = account, code = password)
            ApiService.create().phoneLogin(smsLoginRequest)
        }

        // Retrofit runs the request asynchronously; the callbacks post effects through
        // viewModelScope.launch, so effects are not emitted once the ViewModel is cleared.
        loginCall.enqueue(object : Callback<BaseResponse<LoginResponse>> {
            override fun onResponse(
                call: Call<BaseResponse<LoginResponse>>,
                response: Response<BaseResponse<LoginResponse>>
            ) {
                // A missing body, for example on an HTTP error status where Retrofit leaves body()
                // null, gives a null code, which is not 0, so it ends here with the fixed failure
                // text. A body with code 0 but a null or empty authCode goes to the final else
                // branch instead.
                if (response.body()?.code != 0) {
                    viewModelScope.launch {
                        sendEffect(
                            LoginFragmentEffect.ShowErrorToast(
                                response.body()?.message ?: "登录失败"
                            )
                        )
                    }
                } else if ((response.body()?.data?.authCode ?: "").isNotEmpty()) {
                    // The token and user info are stored before OpenAccount.login runs, and they
                    // are written whatever the SDK login then returns.
                    MMKV.defaultMMKV().encode("KEY_TOKEN", response.body()?.data?.token ?: "")
                    MMKV.defaultMMKV().encode("KEY_USER_INFO", response.body()?.data?.user)
                    // The authCode from the app's server is exchanged for an SDK session; only the
                    // SDK's success callback produces LoginSuccess.
                    OpenAccount.login(
                        response.body()?.data?.authCode ?: "",
                        object : IoTCallback {
                            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                                viewModelScope.launch {
                                    sendEffect(
                                        LoginFragmentEffect.ShowErrorToast(
                                            "登录失败:${
                                                XSErrorUtils.getErrorMsg(
                                                    exception.code
                                                )
                                            }"
                                        )
                                    )
                                }
                            }

                            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                                viewModelScope.launch {
                                    sendEffect(LoginFragmentEffect.LoginSuccess)
                                }
                            }
                        }
                    )
                } else {
                    viewModelScope.launch {
                        sendEffect(LoginFragmentEffect.ShowErrorToast("登录失败"))
                    }
                }
            }

            // Transport-level failures such as no network or an unparsable body land here, with
            // the same generic text as the empty-authCode case.
            override fun onFailure(call: Call<BaseResponse<LoginResponse>>, t: Throwable) {
                viewModelScope.launch {
                    sendEffect(LoginFragmentEffect.ShowErrorToast("登录失败"))
                }
            }

        })
    }

    /**
     * SDK password login that treats the account as a mobile number.
     */
    private fun loginByPassword(account: String, password: String) {
        // The password is sent as its MD5 string from EncryptUtils rather than as plain text;
        // appKey and deviceFingerprint are left null.
        val req = UserLoginReq(
            identifyType = AccountType.MOBILE.type,
            identifierName = account,
            authenticationType = PasswordType.PASSWORD.type,
            authenticationCode = EncryptUtils.getMD5String(password),
            appKey = null,
            deviceFingerprint = null
        )
        // Failures are shown with the SDK error code mapped through XSErrorUtils.getErrorMsg.
        OpenAccount.login(
            req,
            object : IoTCallback {
                override fun onFailure(
                    ioTRequest: IoTRequest?,
                    ioTSDKError: IoTSDKError
                ) {
                    viewModelScope.launch {
                        sendEffect(
                            LoginFragmentEffect.ShowErrorToast(
                                "登录失败：${XSErrorUtils.getErrorMsg(ioTSDKError.code)}"
                            )
                        )
                    }
                }

                override fun onResponse(ioTRequest: IoTRequest, ioTResponse: IoTResponse) {
                    viewModelScope.launch {
                        sendEffect(
                            LoginFragmentEffect.LoginSuccess
                        )
                    }
                }
            })
    }

    /**
     * Requests an SMS code from the app's own server. The response is typed as a login response,
     * but only its code and message are read.
     */
    private fun getCodeBySelf(account: String) {
        ApiService.create().getCode(GetCodeRequest(account))
            .enqueue(object : Callback<BaseResponse<LoginResponse>> {
                override fun onResponse(
                    call: Call<BaseResponse<LoginResponse>>,
                    response: Response<BaseResponse<LoginResponse>>
                ) {
                    // Code 0 means the SMS was sent; a null body or any other code shows the
                    // server message, or the fixed failure text when there is no message.
                    if (response.body()?.code != 0) {
                        viewModelScope.launch {
                            sendEffect(
                                LoginFragmentEffect.ShowErrorToast(
                                    response.body()?.message ?: "获取验证码失败"
                                )
                            )
                        }
                    } else {
                        viewModelScope.launch { sendEffect(LoginFragmentEffect.ShowSuccessToast("获取验证码成功")) }
                    }
                }

                override fun onFailure(call: Call<BaseResponse<LoginResponse>>, t: Throwable) {
                    viewModelScope.launch { sendEffect(LoginFragmentEffect.ShowErrorToast("获取验证码失败")) }
                }
            })
    }

    /**
     * SDK counterpart of getCodeBySelf, asking for a code of the LOGIN verification type for the
     * given identifier.
     */
    private fun getCode(account: String) {
        val req = SendCodeReq(
            identifierName = account,
            verifyCodeType = VerifyCodeType.LOGIN.type
        )
        OpenAccount.sendCode(
            req,
            object : IoTCallback {
                override fun onFailure(
                    request: IoTRequest?,
                    exception: IoTSDKError
                ) {
                    viewModelScope.launch {
                        sendEffect(
                            LoginFragmentEffect.ShowErrorToast(
                                "获取验证码失败：${XSErrorUtils.getErrorMsg(exception.code)}"
                            )
                        )
                    }
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    viewModelScope.launch {
                        sendEffect(
                            LoginFragmentEffect.ShowSuccessToast(
                                "获取验证码成功"
                            )
                        )
                    }
                }


            })
    }

    /**
     * SDK login by SMS code. It differs from loginByPassword only in using the MOBILE_CODE
     * authentication type and sending the code unhashed.
     */
    private fun loginByCode(account: String, verificationCode: String) {
        val req = UserLoginReq(
            identifyType = AccountType.MOBILE.type,
            identifierName = account,
            authenticationType = PasswordType.MOBILE_CODE.type,
            authenticationCode = verificationCode,
            appKey = null,
            deviceFingerprint = null
        )
        // Success and failure are reported exactly as in loginByPassword, so the UI cannot tell
        // which of the two SDK paths was used.
        OpenAccount.login(
            req,
            object : IoTCallback {
                override fun onFailure(
                    ioTRequest: IoTRequest?,
                    ioTSDKError: IoTSDKError
                ) {
                    viewModelScope.launch {
                        sendEffect(
                            LoginFragmentEffect.ShowErrorToast(
                                "登录失败：${XSErrorUtils.getErrorMsg(ioTSDKError.code)}"
                            )
                        )
                    }
                }

                override fun onResponse(ioTRequest: IoTRequest, ioTResponse: IoTResponse) {
                    viewModelScope.launch {
                        sendEffect(
                            LoginFragmentEffect.LoginSuccess
                        )
                    }
                }
            })
    }
}
