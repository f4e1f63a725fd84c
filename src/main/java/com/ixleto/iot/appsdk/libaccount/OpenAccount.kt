package com.ixleto.iot.appsdk.libaccount

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Base64

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum
import com.ixleto.iot.appsdk.libaccount.model.SendCodeReq
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libaccount.model.UserLoginReq
import com.ixleto.iot.appsdk.libaccount.model.UserModifyPwdReq
import com.ixleto.iot.appsdk.libaccount.model.UserProfileRsp
import com.ixleto.iot.appsdk.libaccount.model.UserRegisterReq
import com.ixleto.iot.appsdk.libaccount.model.UserResetPwdReq
import com.ixleto.iot.appsdk.libaccount.model.UserResetPwdRsp
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClientImpl
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.UserAccount
import com.ixleto.iot.appsdk.libsignaling.UserMsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.UserNotificationType

import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 通用平台账号：登录、注册、验证码、密码、资料、注销与退出。
 * The session is kept in IoTUserInfoCenter, which emits EVENT_USER_LOGIN_SUCCESS and
 * EVENT_USER_LOGOUT on IoTDispatcher.
 */
object OpenAccount {
    const val TAG = "OpenAccount"

    /** REPEATED: another thread refreshed the session while this one waited for the lock. */
    enum class RefreshResult { SUCCESS, REPEATED, FAILED }

    /** The app's handler for a session that the cloud ended (token invalid, or a pushed logout). */
    fun interface TokenInvalidListener {
        fun onTokenInvalid(error: IoTSDKError?)
    }

    @Volatile
    var loginStatus = UserLoginStatusEnum.NOT_LOGIN

    /** The user info last handed out by getLoginUserInfo; null after a logout. */
    @Volatile
    var cachedUserInfo: UserBaseInfo? = null

    @Volatile
    var tokenInvalidCallback: TokenInvalidListener? = null

    /** Test hook for delayExpireTokenTest; 0 turns it off. */
    @Volatile
    var expireTokenTestDelayMs = 0L

    private val refreshLock = Any()

    init {
        IoTAPIClientImpl.tokenInvalidCallback = TokenInvalidCallback()
        UserMsgNotificationMgr.subscribe(UserNotificationType.USER_LOGOUT, LogoutNotificationCallback())
        UserEntityMgr.init()
    }

    @JvmStatic
    fun isLoggedIn(): Boolean = loginStatus == UserLoginStatusEnum.LOGIN_ALREADY

    /**
     * Takes up the session the last login saved, if any, and announces it as a login.
     */
    @JvmStatic
    fun autoLogin(): Boolean {
        if (TextUtils.isEmpty(IoTUserInfoCenter.token) || IoTUserInfoCenter.userId < 0) {
            return false
        }
        loginStatus = UserLoginStatusEnum.LOGIN_ALREADY
        IoTDispatcher.emit("EVENT_USER_LOGIN_SUCCESS")
        return true
    }

    /** 账号密码或短信验证码登录 */
    @JvmStatic
    fun login(req: UserLoginReq, callback: IoTCallback?) {
        GatewayAPIUtil.noAuthRequest("/client/account/login", req, SessionCallback(callback), null)
    }

    /** 用应用自有账号服务发放的授权码登录 */
    @JvmStatic
    fun login(authCode: String, callback: IoTCallback?) {
        GatewayAPIUtil.noAuthRequest("/client/account/loginByAuthCode", mapOf("authCode" to authCode), SessionCallback(callback), null)
    }

    @JvmStatic
    fun sendCode(req: SendCodeReq, callback: IoTCallback?) {
        GatewayAPIUtil.noAuthRequest("/client/account/sendCode", req, IoTCallbackWrapper(callback), null)
    }

    @JvmStatic
    fun register(req: UserRegisterReq, callback: IoTCallback?) {
        GatewayAPIUtil.noAuthRequest("/client/account/register", req, IoTCallbackWrapper(callback), null)
    }

    /** The response data is a UserResetPwdRsp. */
    @JvmStatic
    fun resetPassword(req: UserResetPwdReq, callback: IoTCallback?) {
        GatewayAPIUtil.noAuthRequest("/client/account/password/reset", req, IoTCallbackWrapper(callback), UserResetPwdRsp::class.java)
    }

    @JvmStatic
    fun modifyPassword(req: UserModifyPwdReq, callback: IoTCallback?) {
        GatewayAPIUtil.authRequest("/client/account/password/modify", req, IoTCallbackWrapper(callback), null)
    }

    /** 注销账号：code 为 UNREGISTER 验证码；成功后本地会话随之清除 */
    @JvmStatic
    fun userDelete(code: String, callback: IoTCallback?) {
        val wrapper = IoTCallbackWrapper(callback)
        GatewayAPIUtil.authRequest("/client/account/delete", mapOf("code" to code), object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                wrapper.onFailure(request, exception)
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                clearSession()
                wrapper.onResponse(request, response)
            }
        }, null)
    }

    /** Ends the session on the cloud (without waiting for it) and here. */
    @JvmStatic
    fun logout() {
        if (isLoggedIn()) {
            GatewayAPIUtil.authRequest("/client/account/logout", null, null, null)
        }
        clearSession()
    }

    @JvmStatic
    fun getLoginUserInfo(): UserBaseInfo {
        val info = UserBaseInfo(
            IoTUserInfoCenter.nickname,
            IoTUserInfoCenter.headImage,
            IoTUserInfoCenter.accountList.firstOrNull() ?: UserAccount()
        )
        cachedUserInfo = info
        return info
    }

    /** Fetches the profile from the cloud, keeps it and reports the login user info. */
    @JvmStatic
    fun getLoginUserInfo(listener: OnResultListener<UserBaseInfo>?) {
        val wrapper = OnResultListenerWrapper(listener)
        val notLoggedIn = IoTSDKError(ErrorCode.API_TOKEN_INVALID, "not logged in")
        if (!isLoggedIn()) {
            wrapper.onError(notLoggedIn)
            return
        }
        GatewayAPIUtil.authRequest("/client/account/profile/get", null, object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                wrapper.onError(exception)
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                val rsp = response.data as UserProfileRsp
                IoTUserInfoCenter.nickname = rsp.nickname
                if (TextUtils.isEmpty(rsp.avatarUrl)) {
                    wrapper.onResult(getLoginUserInfo())
                    return
                }
                GlobalScope.launch { HeadImageSync(rsp, listener, wrapper, notLoggedIn).run() }
            }
        }, UserProfileRsp::class.java)
    }

    /**
     * The URL to show for a stored avatar. The cloud keeps avatars under URLs that it serves, so
     * the stored value is that URL whether or not a fresh one is asked for.
     */
    @Suppress("RedundantSuspendModifier", "UNUSED_PARAMETER")
    suspend fun getUserHeadImgUrl(avatarUrl: String, refresh: Boolean): String? {
        return avatarUrl.ifEmpty { null }
    }

    @JvmStatic
    fun updateUserNickname(nickname: String, callback: IoTCallback?) {
        val wrapper = IoTCallbackWrapper(callback)
        GatewayAPIUtil.authRequest("/client/account/profile/nickname/update", mapOf("nickname" to nickname), object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                wrapper.onFailure(request, exception)
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                IoTUserInfoCenter.nickname = nickname
                wrapper.onResponse(request, response)
            }
        }, null)
    }

    /** Uploads the picture as a JPEG and reports its new URL. */
    @JvmStatic
    fun updateUserHeadImg(bitmap: Bitmap, listener: OnResultListener<String>?) {
        val wrapper = OnResultListenerWrapper(listener)
        val jpeg = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
        val image = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)
        GatewayAPIUtil.authRequest("/client/account/profile/avatar/upload", mapOf("imageBase64" to image), object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                wrapper.onError(exception)
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                val url = (response.data as JSONObject).getString("avatarUrl")
                IoTUserInfoCenter.headImage = url
                wrapper.onResult(url)
            }
        }, null)
    }

    /**
     * Trades the refresh token for a new session, waiting for the answer. Called by the API client
     * when a token is found invalid or expired.
     */
    fun refreshToken(): RefreshResult {
        val seenToken = IoTUserInfoCenter.token
        synchronized(refreshLock) {
            if (IoTUserInfoCenter.token != seenToken) {
                return RefreshResult.REPEATED
            }
            val refreshToken = IoTUserInfoCenter.refreshToken
            if (refreshToken.isNullOrEmpty()) {
                return RefreshResult.FAILED
            }
            val done = CountDownLatch(1)
            var session: JSONObject? = null
            GatewayAPIUtil.noAuthRequest("/client/account/token/refresh", mapOf("refreshToken" to refreshToken), object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    IoTLogger.w(TAG, "refreshToken failed $exception")
                    done.countDown()
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    session = response.data as? JSONObject
                    done.countDown()
                }
            }, null)
            done.await(REFRESH_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            val newSession = session ?: return RefreshResult.FAILED
            saveSession(newSession)
            return RefreshResult.SUCCESS
        }
    }

    /**
     * Test hook run after each refresh: with expireTokenTestDelayMs above 0 the new token is marked
     * expired after that delay, so that the next request takes the refresh path again.
     */
    fun delayExpireTokenTest() {
        val delayMs = expireTokenTestDelayMs
        if (delayMs <= 0) {
            return
        }
        GlobalScope.launch {
            delay(delayMs)
            IoTUserInfoCenter.accessTokenExpireTime = System.currentTimeMillis()
        }
    }

    private const val REFRESH_TIMEOUT_SECONDS = 15L

    /** Keeps the session of a login or refresh answer; the profile goes in before the login event. */
    private fun saveSession(session: JSONObject) {
        cachedUserInfo = null
        IoTUserInfoCenter.nickname = session.getString("nickname")
        IoTUserInfoCenter.headImage = session.getString("headImg")
        IoTUserInfoCenter.accountList =
            session.getJSONArray("accountList")?.toJavaList(UserAccount::class.java) ?: emptyList()
        loginStatus = UserLoginStatusEnum.LOGIN_ALREADY
        IoTUserInfoCenter.setUserInfo(
            session.getString("token"),
            session.getLongValue("userId"),
            session.getLongValue("accessTokenExpireTime"),
            session.getString("refreshToken")
        )
    }

    private fun clearSession() {
        loginStatus = UserLoginStatusEnum.NOT_LOGIN
        cachedUserInfo = null
        IoTUserInfoCenter.clearUserInfo(true)
    }

    /** Keeps the session of a successful login before the caller hears of it. */
    private class SessionCallback(callback: IoTCallback?) : IoTCallback {
        private val wrapper = IoTCallbackWrapper(callback)

        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
            IoTUserInfoCenter.loginError()
            wrapper.onFailure(request, exception)
        }

        override fun onResponse(request: IoTRequest, response: IoTResponse) {
            saveSession(response.data as JSONObject)
            wrapper.onResponse(request, response)
        }
    }
}
