/*
 * Holds the signed-in user's session state for two cloud platforms, a common one and a special
 * one, plus signaling tuning values. Each session property keeps an in-memory copy backed by
 * SharedPreferences: its getter reloads from storage when the copy is empty or unset, and its
 * setter writes through or removes the key. Login setters and logout methods share a per-platform
 * update timestamp. A repeated login with the same token within one second is dropped, and a
 * logout within 30 seconds of the last login is refused unless forced. Login and logout results
 * are announced through IoTDispatcher events.
 */
package com.ixleto.iot.appsdk.libcommon.config

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.UserAccount
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object IoTUserInfoCenter {
    private val logTag = IoTUserInfoCenter::class.java.simpleName

    // 通用用户信息
    @Volatile
    private var userUpdateTime: Long = 0L // 上次更新时间，防止重复登陆及误退场景
    /**
     * Lazy read-through: an empty in-memory value triggers a storage read on every access until a
     * non-empty value is found. The setter is private, so only setUserInfo and the delayed clear
     * in clearUserInfo change it. Assigning an empty string deletes the stored key instead of
     * saving it.
     */
    @Volatile
    var token: String = "" // token
        get() {
            if (!TextUtils.isEmpty(field)) {
                return field
            }
            field = SharedPreferenceUtil.getString("SP_KEY_TOKEN")
            return field
        }
        private set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_TOKEN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_TOKEN", value)
            }
        }
    /**
     * Same pattern as token, but publicly settable and nullable; null and empty both remove the
     * stored key.
     */
    @Volatile
    var refreshToken: String? = "" // refresh-token
        get() {
            if (!TextUtils.isEmpty(field)) {
                return field
            }
            field = SharedPreferenceUtil.getString("SP_KEY_REFRESH_TOKEN")
            return field
        }
        set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_REFRESH_TOKEN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_REFRESH_TOKEN", value!!)
            }
        }

    /**
     * Only positive values count as cached, so a stored 0 is re-read from storage on each access.
     * Negative assignments, such as the -1 written on logout, delete the key.
     */
    @Volatile
    var accessTokenExpireTime: Long = -1L // token失效时间
        get() {
            if (field > 0) {
                return field
            }
            field = SharedPreferenceUtil.getLong("SP_KEY_TOKEN_EXPIRE", -1L)
            return field
        }
        set(value) {
            field = value
            if (value < 0) {
                SharedPreferenceUtil.remove("SP_KEY_TOKEN_EXPIRE")
            } else {
                SharedPreferenceUtil.putLong("SP_KEY_TOKEN_EXPIRE", value)
            }
        }
    /**
     * Any value of 0 or more counts as loaded; -1 marks no signed-in user, which clearUserInfo
     * checks before logging out.
     */
    @Volatile
    var userId: Long = -1L // 用户ID
        get() {
            if (field > -1) {
                return field
            }
            field = SharedPreferenceUtil.getLong("SP_KEY_USERID", -1L)
            return field
        }
        set(value) {
            field = value
            if (value < 0) {
                SharedPreferenceUtil.remove("SP_KEY_USERID")
            } else {
                SharedPreferenceUtil.putLong("SP_KEY_USERID", value)
            }
        }
    var nickname: String? = "" // 用户昵称
        get() {
            if (!TextUtils.isEmpty(field)) {
                return field
            }
            field = SharedPreferenceUtil.getString("SP_KEY_USER_NICKNAME", "")
            return field
        }
        set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_USER_NICKNAME")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_USER_NICKNAME", value!!)
            }
        }
    var headImage: String? = "" // 用户头像
        get() {
            if (!TextUtils.isEmpty(field)) {
                return field
            }
            field = SharedPreferenceUtil.getString("SP_KEY_USER_HEAD_IMG", "")
            return field
        }
        set(value) {
            field = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_USER_HEAD_IMG")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_USER_HEAD_IMG", value!!)
            }
        }
    /**
     * Stored as a JSON array. If the stored text parses to null or an empty list, the empty field
     * is returned uncached, so each later read parses again.
     */
    var accountList = emptyList<UserAccount>() // 用户账号列表
        get() {
            if (field.isNotEmpty()) {
                return field
            }
            var accountListString = SharedPreferenceUtil.getString("SP_KEY_USER_ACCOUNT_LIST", "")
            if (!TextUtils.isEmpty(accountListString)) {
                val list = JsonUtils.parseArray(accountListString, UserAccount::class.java)
                if (list.isNullOrEmpty()) {
                    return field
                }
                field = list
            }
            return field
        }
        set(value) {
            field = value
            if (value.isEmpty()) {
                SharedPreferenceUtil.remove("SP_KEY_USER_ACCOUNT_LIST")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_USER_ACCOUNT_LIST", JsonUtils.toJsonString(value))
            }
        }

    // 特殊用户信息
    @Volatile
    private var specialUserUpdateTime: Long = 0L // 上次更新时间，防止重复登陆及误退场景
    /**
     * Its setter is private and does not persist, so setSpecialLoginToken and clearSpecialUserInfo
     * write the storage key themselves.
     */
    @Volatile
    var specialToken: String = "" // token
        get() {
            if (!TextUtils.isEmpty(field)) {
                return field
            }
            field = SharedPreferenceUtil.getString("SP_KEY_SPECIAL_TOKEN")
            return field
        }
        private set

    /**
     * Plain in-memory values that are not persisted; they return to these defaults on each process
     * start unless setSignalingConfig runs.
     */
    var signalingConnectTimeout = 4 // 信令连接超时时间
    var signalingReconnectInterval = 1 // 信令重连间隔
    var signalingHeartbeatInterval = 10 // 信令心跳间隔
    var signalingHeartbeatTimeoutCount = 2 // 信令心跳超时次数

    /**
     * 清理特殊用户信息
     *
     * @return true 表示退登成功，false表示不支持特殊平台、未登陆或退登过于频繁已忽略
     */
    fun clearSpecialUserInfo(isForceLogout: Boolean = false): Boolean {
        val type = CloudPlatformTypeEnum.SPECIAL
        // Returns false without emitting anything when the special platform is not enabled or no
        // special token exists, either in memory or in storage.
        if (!IoTCfgCenter.supportCloudPlatformType(type) || TextUtils.isEmpty(specialToken)) {
            return false
        }

        // Zeroing the timestamp makes the elapsed time equal the current epoch millis, far past 30
        // seconds, so a forced logout always passes the next check.
        if (isForceLogout) {
            specialUserUpdateTime = 0L
        }
        // Example: a login at 100000 ms followed by a logout at 110000 ms gives 10000 < 30000, so
        // the logout is ignored and false is returned.
        if (System.currentTimeMillis() - specialUserUpdateTime < 30 * 1000L) {
            IoTLogger.w(logTag, "clearSpecialUserInfo ignore")
            return false
        }

        IoTLogger.i(logTag, "clearSpecialUserInfo")
        // The event is emitted before the token is cleared.
        IoTDispatcher.emit("EVENT_SPECIAL_USER_LOGOUT", type)
        specialToken = ""
        // Removes the stored special token so the getter cannot reload it after the in-memory
        // value is emptied.
        SharedPreferenceUtil.let { spHelper ->
            if (TextUtils.isEmpty("")) {
                spHelper.remove("SP_KEY_SPECIAL_TOKEN")
            } else {
                spHelper.putString("SP_KEY_SPECIAL_TOKEN", "")
            }
        }
    return true
}

    /**
     * 设置特殊平台登陆token
     */
    fun setSpecialLoginToken(token: String) {
        val currentTime = System.currentTimeMillis()
        // Only an identical token within one second counts as a duplicate; a different token, or
        // the same one a second later, is accepted and announced again.
        if (specialToken == token
            && currentTime - specialUserUpdateTime < 1 * 1000L) {
            IoTLogger.i(logTag, "setSpecialLoginToken repeat")
            return
        }
        // This timestamp also opens the 30-second window during which clearSpecialUserInfo refuses
        // a non-forced logout.
        specialUserUpdateTime = currentTime

        specialToken = token
        SharedPreferenceUtil.let { spHelper ->
            if (TextUtils.isEmpty(token)) {
                spHelper.remove("SP_KEY_SPECIAL_TOKEN")
            } else {
                spHelper.putString("SP_KEY_SPECIAL_TOKEN", token)
            }
        }

        IoTDispatcher.emit("EVENT_SPECIAL_USER_LOGIN_SUCCESS")
    }

    /**
     * 设置通用平台登陆信息
     */
    fun setUserInfo(token: String, userId: Long, accessTokenExpireTime: Long, refreshToken: String?) {
        val currentTime = System.currentTimeMillis()
        // The comparison goes through the getter and may read storage. After a restart
        // userUpdateTime starts at 0, so a stored token equal to the new one is still accepted.
        if (this.token == token
            && currentTime - userUpdateTime < 1 * 1000L) {
            IoTLogger.i(logTag, "setUserInfo userId=${userId} repeat")
            return
        }

        IoTLogger.i(logTag, "setUserInfo userId=${userId}")

        // Each field setter persists immediately. Updating the timestamp here lets a pending
        // delayed token clear from clearUserInfo see a changed value and skip.
        userUpdateTime = currentTime
        this.token = token
        this.userId = userId
        this.accessTokenExpireTime = accessTokenExpireTime
        this.refreshToken = refreshToken

        IoTDispatcher.emit("EVENT_USER_LOGIN_SUCCESS")
    }

    /**
     * 清理用户信息
     *
     * @return true 表示退登成功，false表示不支持通用平台、未登陆或退登过于频繁已忽略
     */
    fun clearUserInfo(isForceLogout: Boolean = false): Boolean {
        val type = CloudPlatformTypeEnum.COMMON
        // A userId of -1, in memory and in storage, means nobody is signed in, so there is nothing
        // to log out.
        if (!IoTCfgCenter.supportCloudPlatformType(type) || userId <= -1L) {
            return false
        }

        if (isForceLogout) {
            userUpdateTime = 0L
        }
        if (System.currentTimeMillis() - userUpdateTime < 30 * 1000L) {
            IoTLogger.i(logTag, "clearUserInfo ignore. $userId")
            return false
        }
        IoTLogger.i(logTag, "clearUserInfo ${userId}")

        // Emitted before any field is reset.
        IoTDispatcher.emit("EVENT_USER_LOGOUT", type)

        userId = -1L
        nickname = ""
        accountList = emptyList()
        headImage = ""
        refreshToken = ""
        accessTokenExpireTime = -1L
        // Captures the login timestamp as of this logout; for a forced logout this is 0.
        val clearTime = userUpdateTime
        // The token is cleared 200 ms later on GlobalScope rather than at once. If setUserInfo
        // runs within that window, it changes userUpdateTime, the comparison fails and the new
        // token survives. Otherwise the token and its stored key are removed.
        GlobalScope.launch {
            delay(200L)
            if (userUpdateTime == clearTime) {
                token = ""
            }
        }

        return true
    }

    /**
     * 登陆类错误，发送登陆失败事件
     */
    fun loginError() {
        IoTLogger.i(logTag, "loginError")

        // Only announces the failure; no stored session field is changed.
        IoTDispatcher.emit("EVENT_USER_LOGIN_ERROR")
    }

    /**
     * 一次性设置信令相关配置
     */
    fun setSignalingConfig(connectTimeout: Int, reconnectInterval: Int, heartbeatInterval: Int, heartbeatTimeoutCount: Int) {
        // Values are assigned as given with no range checks; their units are not defined here.
        signalingConnectTimeout = connectTimeout
        signalingReconnectInterval = reconnectInterval
        signalingHeartbeatInterval = heartbeatInterval
        signalingHeartbeatTimeoutCount = heartbeatTimeoutCount
    }


}
