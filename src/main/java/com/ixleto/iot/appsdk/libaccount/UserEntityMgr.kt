/*
 * Offers user attribute lookups as static calls and forwards them all to one lazily built
 * UserEntityMgrBase, which is bound to GatewayAPIUtil and the ThingModel API. Once the common
 * cloud platform is supported, init subscribes to the login-success event. From then on, every
 * login refreshes all attributes listed in UserEntityEnum with no listener attached, which only
 * updates the base manager's cache.
 */
package com.ixleto.iot.appsdk.libaccount

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.enums.UserEntityEnum
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

/**
 * 用户属性
 */
object UserEntityMgr {
    private val tag = UserEntityMgr::class.java.simpleName
    private var initialized = false
    /**
     * createBase runs only on first access, and every later lookup shares that instance and its
     * cache.
     */
    private val baseMgr by lazy { createBase() }

    private fun createBase(): UserEntityMgrBase {
        return UserEntityMgrBase(
            GatewayAPIUtil,
            IoTServerAPI.ThingModel,
            tag
        )
    }

    @JvmStatic
    fun getUserEntities(attributeIdList: List<Int>, listener: OnResultListener<JSONObject>?) {
        baseMgr.getUserEntities(attributeIdList, listener)
    }

    @JvmStatic
    fun getUserEntities(listener: OnResultListener<JSONObject>?) {
        // Requests every id in UserEntityEnum, in declaration order.
        getUserEntities(UserEntityEnum.entries.map { it.id }, listener)
    }

    @JvmStatic
    fun getUserEntity(entityEnum: UserEntityEnum, listener: OnResultListener<String>?) {
        getUserEntity(entityEnum.id, listener)
    }

    @JvmStatic
    fun getUserEntity(entityId: Int, listener: OnResultListener<String>?) {
        baseMgr.getUserEntity(entityId, listener)
    }

    fun init() {
        // The flag is set only after the platform check passes, so a call made while COMMON is
        // unsupported leaves init free to run again later.
        if (!initialized && IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON)) {
            initialized = true
            IoTLogger.d(tag, "init $tag")
            // Skips registration if this same callback is already subscribed, so one login does
            // not trigger two refreshes.
            if (!IoTDispatcher.has("EVENT_USER_LOGIN_SUCCESS", loginSuccessCallback)) {
                IoTDispatcher.on("EVENT_USER_LOGIN_SUCCESS", loginSuccessCallback)
            }
        }
    }

    private val loginSuccessCallback = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            IoTLogger.d(tag, "onUserLoginSuccess")
            getUserEntities(null)
        }
    }
}
