/*
 * UserDeviceMgr sends authenticated gateway requests for a user's bound devices, a gateway's child
 * devices, device detail, wake-up, renaming, unbinding, electricity timelines and product
 * thumbnails. The two list requests share a path: each returned device gets its region recorded
 * for signaling and is subscribed, and active devices also have their entities and current service
 * loaded. Thing properties are then preloaded concurrently on the IO dispatcher, and only after
 * that does the caller's wrapped callback receive the original response. updateDeviceRegion is the
 * shared region step, and getDeviceStatus fills in unknown statuses for getDeviceDetail.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceNodeTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceChildListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceUnbindReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ElectricQuantityReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ElectricQuantityRsp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

object UserDeviceMgr {

    @JvmStatic
    fun getDeviceList(deviceListReq: DeviceListReq, iotCallback: IoTCallback) {
        IoTLogger.i("UserDeviceMgr","getDeviceList $deviceListReq")
        // The caller's callback is wrapped once, and that wrapper serves both the failure and the
        // success paths below.
        val wrapperCallback = IoTCallbackWrapper(iotCallback)
        GatewayAPIUtil.authRequest(
            "/client/uc/listBindingByAccount",
            deviceListReq,
            object : IoTCallback{
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    wrapperCallback.onFailure(request, exception)
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    // The cast relies on authRequest having parsed the data into DeviceListResp,
                    // the class passed as its last argument.
                    val deviceListResp = response.data as DeviceListResp
                    // A null or empty list goes back to the caller at once, with no region,
                    // subscription or preloading work.
                    if (deviceListResp.data.isNullOrEmpty()) {
                        wrapperCallback.onResponse(request, response)
                    } else {

                        // Devices whose status equals NOT_ACTIVE still get a region step and a
                        // subscription. They are skipped only for entity and current-service
                        // loading.
                        deviceListResp.data.forEach {
                            updateDeviceRegion(it)
                            CacheDataPreload.subscribeDevice(it)
                            if (it.status != DeviceStatus.NOT_ACTIVE.status) {
                                DeviceEntityMgr.getDeviceEntities(it.iotId, null)
                                CacheDataPreload.preloadCurrentService(it)

                            }
                        }
                        // Each device's property preload runs as its own async job, and onResponse
                        // waits for all of them. The caller is therefore answered on an IO
                        // dispatcher thread, not on the thread that delivered the response.
                        GlobalScope.launch(Dispatchers.IO) {
                            deviceListResp.data.map {
                                async {
                                    CacheDataPreload.preloadThingProperties(it)
                                }
                            }.takeIf {
                                it.isNotEmpty()
                            }?.let {
                                it.awaitAll()
                            }
                            wrapperCallback.onResponse(request, response)
                        }
                    }
                }

            },
            DeviceListResp::class.java
        )

    }

    /**
     * This uses the same endpoint as getDeviceList but hands the response straight to the caller,
     * with no region, subscription or preload side effects.
     */
    @JvmStatic
    fun getPureDeviceList(deviceListReq: DeviceListReq, iotCallback: IoTCallback) {
        val wrapperCallback = IoTCallbackWrapper(iotCallback)
        GatewayAPIUtil.authRequest(
            "/client/uc/listBindingByAccount",
            deviceListReq,
            wrapperCallback,
            DeviceListResp::class.java
        )
    }

    @JvmStatic
    fun getElectricQuantity( reqParams: ElectricQuantityReq, iotCallback: IoTCallback) {
        GatewayAPIUtil.authRequest(
            "/client/electric/quantity/timeline/get",
            reqParams,
            IoTCallbackWrapper(iotCallback),
            ElectricQuantityRsp::class.java
        )
    }

    /**
     * Unlike the other requests, the callback is passed as given, without IoTCallbackWrapper, and
     * its parameter type allows null. The null class argument asks for no typed response parsing.
     */
    @JvmStatic
    fun deviceWakeUp(iotId: String, iotCallback: IoTCallback?) {
        val reqParam = mapOf("iotId" to iotId)
        GatewayAPIUtil.authRequest(
            "/client/device/wakeup",
            reqParam,
            iotCallback,
            null
        )
    }

    @JvmStatic
    fun setDeviceNickname(iotId: String, nickName: String, iotCallback: IoTCallback) {
        IoTLogger.i("UserDeviceMgr","setDeviceNickname $iotId $nickName")
        GatewayAPIUtil.authRequest(
            "/client/uc/setDeviceNickName",
            mapOf("iotId" to iotId, "nickName" to nickName),
            IoTCallbackWrapper(iotCallback),
            null
        )
    }

    @JvmStatic
    fun deviceUnbind(deviceUnbindReq: DeviceUnbindReq, iotCallback: IoTCallback) {
        IoTLogger.i("UserDeviceMgr","deviceUnbind $deviceUnbindReq")
        GatewayAPIUtil.authRequest(
            "/client/uc/unbindAccountAndDev",
            deviceUnbindReq,
            IoTCallbackWrapper(iotCallback),
            null
        )
    }

    /**
     * This is a convenience overload that builds the request from the iotId alone. The callback is
     * wrapped here and wrapped again by the overload it calls.
     */
    @JvmStatic
    fun deviceUnbind(iotId: String, iotCallback: IoTCallback) {
        deviceUnbind(DeviceUnbindReq(iotId), IoTCallbackWrapper(iotCallback))
    }

    @JvmStatic
    fun getChildDeviceList(childListReq: DeviceChildListReq, iotCallback: IoTCallback) {
        IoTLogger.i("UserDeviceMgr","getChildDeviceList $childListReq")
        val wrapperCallback = IoTCallbackWrapper(iotCallback)
        GatewayAPIUtil.authRequest(
            "/client/subdevices/list",
            childListReq,
            object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    wrapperCallback.onFailure(request, exception)
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    val deviceListResp = response.data as DeviceListResp
                    if (deviceListResp.data.isNullOrEmpty()) {
                        wrapperCallback.onResponse(request, response)
                    } else {
                        // The gateway named in the request is linked to its children before the
                        // per-child steps run.
                        SignalingDeviceMgr.setGatewayDeviceRelevance(
                            childListReq.deviceInfo,
                            deviceListResp.data
                        )

                        deviceListResp.data.forEach {
                            // Each child is marked as sitting under a gateway node before its
                            // region and subscription are handled.
                            it.parentNodeType = DeviceNodeTypeEnum.GATEWAY
                            updateDeviceRegion(it)
                            CacheDataPreload.subscribeDevice(it)
                            if (it.status != DeviceStatus.NOT_ACTIVE.status) {
                                DeviceEntityMgr.getDeviceEntities(it.iotId, null)
                                CacheDataPreload.preloadCurrentService(it)
                            }
                        }
                        GlobalScope.launch(Dispatchers.IO) {
                            deviceListResp.data.map {
                                async {
                                    CacheDataPreload.preloadThingProperties(it)
                                }
                            }.takeIf {
                                it.isNotEmpty()
                            }?.let {
                                it.awaitAll()
                            }
                            wrapperCallback.onResponse(request, response)
                        }
                    }
                }

            },
            DeviceListResp::class.java
        )
    }

    /**
     * No list is fetched here. The given DeviceInfo objects are completed in place, so the
     * listener receives the same list instance it passed in.
     */
    @JvmStatic
    fun getDeviceDetail(deviceList: List<DeviceInfo>, listener: OnResultListener<List<DeviceInfo>>) {
        // An empty list is answered synchronously on the caller's thread and bypasses the listener
        // wrapper.
        if (deviceList.isEmpty()) {
            listener.onResult(deviceList)
            return
        }
        val wrapperCallback = OnResultListenerWrapper(listener)
        IoTLogger.d(
            "UserDeviceMgr",
            "getDeviceDetail ${deviceList.map { it.deviceName }}"
        )
        GlobalScope.launch(Dispatchers.IO) {
            try {
                deviceList.map {
                    // The region step runs in sequence while the jobs are being created. Each
                    // async block then runs concurrently with the others.
                    updateDeviceRegion(it)
                    async {
                        // Status is fetched only when it is UNKNOWN. The fetch itself can return
                        // UNKNOWN again, for example when the reply carries no status.
                        if (it.status == DeviceStatus.UNKNOWN.status) {
                            it.status = getDeviceStatus(it.iotId)
                        }
                        CacheDataPreload.subscribeDevice(it)
                        DeviceEntityMgr.getDeviceEntities(it.iotId, null)
                        CacheDataPreload.preloadCurrentService(it)
                        CacheDataPreload.preloadThingProperties(it)
                    }
                }.takeIf {
                    it.isNotEmpty()
                }?.let {
                    it.awaitAll()
                }
                wrapperCallback.onResult(deviceList)
            } catch (e: Throwable) {
                wrapperCallback.onError(IoTSDKError(e))
            }
        }
    }

    /**
     * The key is the plain concatenation of productKey and deviceName; for example, "pk1" and
     * "camA" give "pk1camA".
     */
    private fun updateDeviceRegion(deviceInfo: DeviceInfo) {
        val key =
            deviceInfo.productKey + deviceInfo.deviceName
        // A known region is saved at once. Otherwise only devices that are not NOT_ACTIVE look it
        // up in the background, and this method returns before that lookup ends. An inactive
        // device with no region gets no region step at all.
        if (TextUtils.isEmpty(deviceInfo.region).not()) {
            SignalingDeviceMgr.saveDstUserIdRegion(key, deviceInfo.region!!, deviceInfo.iotId)
        } else if (deviceInfo.status != DeviceStatus.NOT_ACTIVE.status) {
            GlobalScope.launch(Dispatchers.IO) {
                RegionManager.getDeviceCurrentRegion(deviceInfo.iotId)?.let {
                    SignalingDeviceMgr.saveDstUserIdRegion(
                        key,
                        it.region.orEmpty(),
                        deviceInfo.iotId
                    )
                    // Writing the looked-up region back onto the DeviceInfo means a later call on
                    // the same object takes the first branch and skips the lookup.
                    deviceInfo.region=it.region
                }
            }
        }
    }

    /**
     * This uses the suspending form of authRequest, which takes no callback and returns a result
     * holding an optional response.
     */
    internal suspend fun getDeviceStatus(iotId: String): Int {
        val reqParam = mapOf("iotId" to iotId)
        val suspendResponse = GatewayAPIUtil.authRequest(
            "/client/thing/status/get",
            reqParam,
            null
        )
        // The reply's data must be a JSONObject with an integer "status" field. Any other data
        // type, a missing response or a missing field falls back to UNKNOWN.
        return suspendResponse.response?.data?.let {
            if (it is JSONObject) {
                //在线状态
                it.getInteger("status")
            } else {
                null
            }
        }
            ?: DeviceStatus.UNKNOWN.status
    }
    /**
     * An empty key list is rejected synchronously with REQUEST_PARAM_ERROR through the unwrapped
     * listener.
     */
    fun getProductThumbs(productKeys: List<String>,onResultListener: OnResultListener<Map<String,String>>){
        if(productKeys.isEmpty()){
            onResultListener.onError(IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }
        val wrapperCallback = OnResultListenerWrapper(onResultListener)
        GlobalScope.launch(Dispatchers.IO) {
            // The product keys are sent as one map entry. A null result from requestSampleCache
            // becomes a generic IoTSDKError on the IO thread.
            requestSampleCache.request(mapOf("productKeys" to productKeys))?.let {
                wrapperCallback.onResult(it)
            } ?: wrapperCallback.onError(IoTSDKError())
        }


    }
}
