/*
 * Reads and writes per-device entity attributes through the gateway, and keeps fetched attribute
 * data in a RequestSampleCache keyed by iotId. A read enters through getDeviceEntities, which runs
 * on a GlobalScope IO coroutine and decides whether to send an incremental lastUpdateTime. It then
 * calls the inherited request, which this class backs with doRequest to call the gateway and merge
 * the reply into the cached copy. MSG_PUSH_SETTING reads and writes go to separate push-schedule
 * endpoints. Other writes are checked for writability and sent as an attributeList by
 * sendAttributeList.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IDeviceEntityAPI
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityDimensionEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceEntityMgrBase(
    private val mGatewayAPIUtil: BaseGatewayAPIUtil,
    private val mDeviceEntityAPI: IDeviceEntityAPI,
    classSimpleName: String?
) : RequestSampleCache<JSONObject>(
    RequestSampleCache.CacheMode.CACHE_FIRST,
    // 5 分钟
    300000L,
    0L
) {
    /**
     * A null classSimpleName falls back to the class's own name, and getNewTag returns this value.
     */
    private val simpleName: String = classSimpleName ?: "DeviceEntityMgrBase"

    /**
     * 请求实体属性：缓存为空时不带 lastUpdateTime，结果与缓存合并
     */
    override suspend fun doRequest(params: Map<*, *>): JSONObject? {
        // Copies params so that removing lastUpdateTime does not touch the caller's map.
        val params = params.toMutableMap()
        val key = getCacheKey(params)
        val cache = getCache(key)
        // With nothing cached there is no base to apply a delta to, so lastUpdateTime is dropped
        // to force a full fetch.
        if (cache == null || cache.isEmpty()) {
            params.remove("lastUpdateTime")
        }
        // Called with a null callback, and the reply is read back from the returned request's
        // response.
        val req = mGatewayAPIUtil.authRequest(
            mDeviceEntityAPI.DEVICE_ENTITY_GET,
            params,
            null
        )
        val responseData = req.response?.data as? JSONObject
        // The attributeMap objects are merged first and written back into the response, then the
        // whole cached object is merged with that response. The merged result therefore carries
        // attributes from earlier fetches as well as this one.
        val mergeJSONObject = JsonUtils.mergeJSONObject(
            cache?.getJSONObject("attributeMap"),
            responseData?.getJSONObject("attributeMap")
        )
        responseData?.put("attributeMap", mergeJSONObject)
        return JsonUtils.mergeJSONObject(cache, responseData)
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        // The key is the iotId alone, so all entity types and id lists for a device share one
        // cache entry. It throws if iotId is missing or is not a String.
        return params["iotId"] as String
    }

    // 请求全部 id 非负的实体属性
    fun getDeviceEntities(iotId: String, listener: OnResultListener<JSONObject?>?) {
        // Negative enum ids are left out of the request.
        val attributeIdList = DeviceEntityEnum.entries.map { it.id }.filter { it >= 0 }
        getDeviceEntities(iotId, attributeIdList, listener)
    }

    /**
     * 获取实体属性列表
     * @param iotId 设备iotId
     * @param entityType 实体维度
     * @param attributeIdList 属性id列表
     * @param listener 结果回调
     */
    fun getDeviceEntities(iotId: String, entityType : DeviceEntityDimensionEnum, attributeIdList: List<Int>, listener: OnResultListener<JSONObject?>?) {
        val listenerWrapper = OnResultListenerWrapper(listener)

        val deviceEntityMap = mutableMapOf<String, Any>(
            "iotId" to iotId,
            "attributeIdList" to attributeIdList,
            "entityType" to entityType.dimension
        )

        // Runs on an IO thread, so the listener is called off the caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            val cacheKey = getCacheKey(deviceEntityMap)
            val cache = getCache(cacheKey)
            // A cached maxUpdateTimeValue above zero is sent as lastUpdateTime for an incremental
            // fetch. A missing cache or missing value gives 0L, and no lastUpdateTime is sent.
            val maxUpdateTimeValue = cache?.getLong("maxUpdateTimeValue") ?: 0L
            if (maxUpdateTimeValue > 0) {
                deviceEntityMap.put("lastUpdateTime", maxUpdateTimeValue)
            }
            try {
                // 缓存的属性 map 存在但缺少任一所需属性时为 true
                val cachedAttributeMap = cache?.getJSONObject("attributeMap")
                // For example, if the cached attributeMap holds keys "1" and "2" and the request
                // is for [1, 3], key "3" is absent and isMiss is true. With no cache at all,
                // isMiss is false.
                var isMiss = cachedAttributeMap != null && !attributeIdList.all { cachedAttributeMap.containsKey(it.toString()) }
                if (isMiss) {
                    // A delta since lastUpdateTime might not include the missing ids, so a miss
                    // drops it and asks for the full set.
                    deviceEntityMap.remove("lastUpdateTime")
                }
                var entities = request(deviceEntityMap, isMiss)
                // The listener gets only attributeMap, which may also hold cached attributes beyond
                // the requested ids.
                val attributeMap = entities?.getJSONObject("attributeMap")
                listenerWrapper.onResult(attributeMap)
            } catch (throwable: Throwable) {
                // Any failure, including one thrown by the listener's own onResult, is reported as
                // code -1 with an empty message.
                listenerWrapper.onError( IoTSDKError(-1,"",throwable))
            }
        }
    }

    fun getDeviceEntities(iotId: String, attributeIdList: List<Int>, listener: OnResultListener<JSONObject?>?) {
        getDeviceEntities(iotId, DeviceEntityDimensionEnum.DEVICE, attributeIdList, listener)
    }

    // 把 attrId to value 列表转换为 attributeList 并提交
    private fun sendAttributeList(iotId : String, attrReqs: List<Map<Int, String?>>, ioTCallback: IoTCallback?) {
        val callbackWrapper = IoTCallbackWrapper(ioTCallback)
        val url = mDeviceEntityAPI.DEVICE_ENTITY_SET
        // Writes always use the DEVICE dimension, whatever dimension was used for reading.
        val entityType = DeviceEntityDimensionEnum.DEVICE
        // Each row's entries are written to the same "id" and "value" keys, so a row with several
        // entries keeps only its last pair. The callers here pass single-entry maps.
        val entityAttrList = attrReqs.map { 
            row -> JSONObject().apply { row.forEach { put("id", it.key); put("value", it.value)}}
        }.toMutableList()
        mGatewayAPIUtil.authRequest(
            url, mapOf("iotId" to iotId,
                     "attributeList" to entityAttrList,
                     "entityType" to entityType.dimension),
            callbackWrapper,
            null
        )
    }

    // 获取实体属性
    /**
     * 获取实体属性
     * @param iotId 设备iotId
     * @param entityEnum 实体属性枚举
     * @param listener 结果回调
     */
    fun getDeviceEntity(iotId: String, entityEnum: DeviceEntityEnum, listener: OnResultListener<String?>) {
        getDeviceEntity(iotId, entityEnum.id, listener)
    }

    fun getDeviceEntity(iotId: String, entityId: Int, listener: OnResultListener<String?>) {
        // The push setting is read from the push-schedule endpoint, not the attribute API, and its
        // raw response data is returned as a string.
        if (entityId == DeviceEntityEnum.MSG_PUSH_SETTING.id) {
            val iotCallback = object : IoTCallback {
                override fun onResponse(ioTRequest: IoTRequest?, ioTResponse: IoTResponse?) {
                    listener.onResult(ioTResponse?.data?.toString())
                }

                override fun onFailure(ioTRequest: IoTRequest?, error: IoTSDKError) {
                    listener.onError(error)
                }
            }
            val params = mapOf<String, Any>("iotId" to iotId)
            mGatewayAPIUtil.authRequest("/client/pns/schedule/get", params, IoTCallbackWrapper(iotCallback), null)
        } else {
            val attributeIdList = listOf(entityId)
            getDeviceEntities(iotId, attributeIdList, object : OnResultListener<JSONObject?> {
                override fun onResult(result: JSONObject?) {
                    // For example, entityId 5 reads result["5"]["value"]. A missing entry yields
                    // null rather than an error.
                    val deviceEntity = result?.getJSONObject(entityId.toString())?.getString("value")
                    listener.onResult(deviceEntity)
                }

                override fun onError(error: IoTSDKError) {
                    listener.onError(error)
                }
            })
        }
    }

    /**
     * 设置实体属性
     * @param iotId 设备iotId
     * @param entityEnum 实体属性枚举
     * @param value 属性值
     */
    fun setDeviceEntity(iotId: String, entityEnum: DeviceEntityEnum, value: String, ioTCallback: IoTCallback?) {
        setDeviceEntity(iotId, entityEnum.id, value, ioTCallback)
    }

    fun setDeviceEntity(iotId: String, entityId: Int, value: String, ioTCallback: IoTCallback?) {
        // Ids that match no enum entry pass this check and are sent unchecked.
        val attributeEnum = DeviceEntityEnum.entries.find { it.id == entityId }
        if (attributeEnum != null && !attributeEnum.writable) {
            ioTCallback?.onFailure(null, IoTSDKError(ErrorCode.ENTITY_NOT_WRITABLE))
            return
        }
        // The writability check runs first, so a non-writable push setting is rejected before this
        // branch.
        if(entityId == DeviceEntityEnum.MSG_PUSH_SETTING.id) {
            val params = mapOf<String, Any>("iotId" to iotId, "schedule" to value)
            mGatewayAPIUtil.authRequest("/client/pns/schedule/set", params, IoTCallbackWrapper(ioTCallback), null)
            return
        }
        val attributes = mutableListOf<Map<Int, String?>>(mapOf(entityId to value))
        sendAttributeList(iotId, attributes, ioTCallback)
    }
    /**
     * 设置设备实体属性
     * @param iotId 设备iotId
     * @param attributeMap 实体属性到属性值的映射
     * @param ioTCallback 结果回调
     */
    fun setDeviceEntities(iotId: String, attributeMap: Map<DeviceEntityEnum, String?>, ioTCallback: IoTCallback?) {
        val attributeList = mutableListOf<Map<Int, String?>>()
        for ((key, value) in attributeMap) {
            // One non-writable key rejects the whole batch before anything is sent. Unlike
            // setDeviceEntity, MSG_PUSH_SETTING here goes through the attribute API like any other
            // key.
            if(!key.writable) {
                ioTCallback?.onFailure(null, IoTSDKError(ErrorCode.ENTITY_NOT_WRITABLE))
                return
            }
            attributeList.add(mapOf(key.id to value))
        }
        // An empty attributeMap still sends a request with an empty attributeList.
        sendAttributeList(iotId, attributeList, ioTCallback)
    }

    override fun getNewTag(): String {
        return simpleName
    }
}
