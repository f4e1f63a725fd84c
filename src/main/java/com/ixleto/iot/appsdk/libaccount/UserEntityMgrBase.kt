/*
 * Fetches user attribute data through an authenticated gateway request and keeps it in a
 * CACHE_FIRST RequestSampleCache keyed by the current login token. getUserEntities reads the
 * cached data to decide whether to send its maxUpdateTimeValue as lastUpdateTime, then calls the
 * inherited request. doRequest is the override that performs the gateway call and combines the
 * response with the cached object. getUserEntity narrows this path to one id and returns only that
 * id's value string.
 */
package com.ixleto.iot.appsdk.libaccount

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IUserEntityAPI
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserEntityMgrBase(
    private val mGatewayAPIUtil: BaseGatewayAPIUtil,
    private val mUserEntityAPI: IUserEntityAPI,
    classSimpleName: String?,
) : RequestSampleCache<JSONObject>(RequestSampleCache.CacheMode.CACHE_FIRST, 300_000L, 0L) {
    private val tag = classSimpleName ?: UserEntityMgrBase::class.java.simpleName

    /**
     * 获取属性
     * @return JSONObject
    */
    override suspend fun doRequest(params: Map<*, *>): JSONObject? {
        // The copy lets the key be removed without changing the caller's map.
        val _params = params.toMutableMap()
        val lastData = getCache(IoTUserInfoCenter.token)
        // With no cached data there is nothing to combine an incremental response with, so the
        // timestamp is dropped.
        if (lastData.isNullOrEmpty()) {
            _params.remove("lastUpdateTime")
        }
        val respData = mGatewayAPIUtil.authRequest(mUserEntityAPI.USER_ENTITY_GET, _params, null).response?.data as? JSONObject
        // Either side may be null, as when nothing is cached or the response data is not a
        // JSONObject. The combined map replaces the response's attributeMap before the whole
        // objects are combined.
        val attributeMap = JsonUtils.mergeJSONObject(lastData?.getJSONObject("attributeMap"), respData?.getJSONObject("attributeMap"))
        respData?.put("attributeMap", attributeMap)
        return JsonUtils.mergeJSONObject(lastData, respData)
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        // Keying by token keeps data cached under one login token from being read back under
        // another.
        return IoTUserInfoCenter.token
    }

    override fun getNewTag(): String {
        return tag
    }

    fun getUserEntities(attributeIdList: List<Int>, listener: OnResultListener<JSONObject>?) {
        val callback = OnResultListenerWrapper(listener)
        val params = mutableMapOf<String, Any>(
            "attributeIdList" to attributeIdList
        )
        GlobalScope.launch(Dispatchers.IO) {
            val lastData = getCache(IoTUserInfoCenter.token)
            // A missing cache or a non-positive maxUpdateTimeValue leaves lastUpdateTime out of
            // params.
            val lastUpdateTime = lastData?.getLong("maxUpdateTimeValue") ?: 0L
            if (lastUpdateTime > 0) {
                params["lastUpdateTime"] = lastUpdateTime
            }
            try {
                val lastAttributes = lastData?.getJSONObject("attributeMap")
                // Cached attributes are stale if any requested id is missing from them
                val cachedExpired = lastAttributes?.let { attributes -> attributeIdList.any { !attributes.containsKey(it.toString()) } } ?: false
                // For example, cached keys "1" and "2" with a request for [1, 3] give true because
                // "3" is absent. With no cached attributeMap at all, the value stays false.
                if (cachedExpired) {
                    params.remove("lastUpdateTime")
                }
                val data = request(params, cachedExpired)
                val attributes = data?.getJSONObject("attributeMap")
                callback.onResult(attributes)
            } catch (e: Throwable) {
                IoTLogger.e(TAG, "getUserEntities", e)
                callback.onError(IoTSDKError(-1, "", e))
            }
        }
    }

    fun getUserEntity(entityId: Int, listener: OnResultListener<String>?) {
        getUserEntities(listOf(entityId), object : OnResultListener<JSONObject> {
            override fun onError(error: IoTSDKError) {
                listener?.onError(error)
            }

            override fun onResult(result: JSONObject?) {
                // The id is looked up as a string key, e.g. entityId 5 reads result["5"]["value"].
                // A missing id or value yields null, not an error.
                val value = result?.getJSONObject(entityId.toString())?.getString("value")
                listener?.onResult(value)
            }
        })
    }
}
