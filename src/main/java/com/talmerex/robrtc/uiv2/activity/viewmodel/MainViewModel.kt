/*
 * Turns screen intents into device-list state and one-shot toast and result effects for the main
 * screen. The device list has two parts: a cloud list and a LAN search. The MMKV flag
 * KEY_SELF_ACCOUNT picks the cloud source, either the app's own HTTP API through ApiService or the
 * UserDeviceMgr SDK, and the LAN search runs on every call. Every result is merged by iotId into
 * deviceMap, which all callbacks share. After each merge, fetchAllData rebuilds the list by asking
 * each online cloud device for its battery and robot type, then publishes the sorted list with its
 * online count. Removing and renaming a device only report their outcome through effects.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import com.talmerex.libext.bean.CommonDeviceInfo
import com.talmerex.libext.bean.DevicePropBean
import com.talmerex.libext.utils.CommonUtils
import com.talmerex.libext.utils.PatternUtils
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.bean.BaseResponse
import com.talmerex.robrtc.constant.HostSettings
import com.talmerex.robrtc.bean.DeviceBindRequest
import com.talmerex.robrtc.bean.DeviceListRequest
import com.talmerex.robrtc.bean.DeviceListResponse
import com.talmerex.robrtc.bean.LoginResponse
import com.talmerex.robrtc.http.ApiService
import com.talmerex.robrtc.utils.XSErrorUtils
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.liblanlink.LanDeviceLinkMgr
import com.ixleto.iot.appsdk.liblanlink.OnSearchResultListener
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo
import com.tencent.mmkv.MMKV
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainViewModel: BaseMVIViewModel<MainIntent, MainState, MainEffect>() {
    val TAG: String = "MainViewModel"
    override fun initialState(): MainState = MainState()
    /**
     * Subscription of the latest fetchAllData pass; each new pass disposes a still-running one
     * first, so only the newest pass can write the list, and onCleared disposes it.
     */
    var dispose: Disposable? = null

    /**
     * Listing and removal both read KEY_SELF_ACCOUNT at call time, so while the flag is unchanged
     * a device is unbound through the same backend that listed it.
     */
    override suspend fun processIntent(intent: MainIntent) {
        when (intent) {
            is MainIntent.GetUserInfo -> {
                getUserInfo()
            }
            is MainIntent.GetDeviceList -> {
                getAllDeviceList(intent.isRefresh)
            }
            is MainIntent.RemoveDevice -> {
                if(MMKV.defaultMMKV().decodeBool("KEY_SELF_ACCOUNT")){
                    doRemoveDeviceByUser(intent.item)
                }else{
                    doRemoveDevice(intent.item)
                }
            }
            is MainIntent.RenameDevice -> {
                doRenameDevice(intent.item , intent.content)
            }
        }
    }


    /**
     * PAGE_SIZE is sent only on the SDK path; the HTTP request carries just the page number.
     */
    val PAGE_SIZE = 20
    /**
     * Next page to request: a refresh resets it to 1, and each successful page adds one. For
     * example, a refresh loads page 1 and leaves 2, so the next load-more asks for page 2; a
     * failure leaves it unchanged, so a retry asks for the same page.
     */
    var page = 1

    /**
     * Keyed by iotId; each value pairs the cloud (wan) and LAN records of one device. It grows
     * across pages and is emptied only by a refresh.
     */
    val deviceMap = ConcurrentHashMap<String, CommonDeviceInfo>()

    /**
     * The HTTP unbind identifies the device as productKey_deviceName, e.g. productKey "pk1" and
     * deviceName "dog" give "pk1_dog". Only a body code of 0 counts as success; a null body, any
     * other code or a transport failure shows the error toast. deviceMap is not changed here.
     */
    private fun doRemoveDeviceByUser(item: DeviceInfo) {
        val bean = DeviceBindRequest("${item.productKey}_${item.deviceName}")
        val apiService = ApiService.create()
        val call = apiService.unBindDevice(bean)
        call.enqueue(object : Callback<BaseResponse<LoginResponse>>{
            override fun onResponse(
                call: Call<BaseResponse<LoginResponse>>,
                response: Response<BaseResponse<LoginResponse>>
            ) {
                if(response.body()?.code == 0){
                    viewModelScope.launch {
                        sendEffect(MainEffect.ShowSuccessToast("删除成功"))
                        sendEffect(MainEffect.RemoveDevice)
                    }
                }else {
                    viewModelScope.launch {
                        sendEffect(MainEffect.ShowErrorToast("删除失败"))
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponse<LoginResponse>>, t: Throwable) {
                viewModelScope.launch {
                    sendEffect(MainEffect.ShowErrorToast("删除失败"))
                }
            }

        })
    }


    /**
     * Only a toast reports the result; the nickname in the published list is not updated here.
     */
    private fun doRenameDevice( item: DeviceInfo, content: String) {
        UserDeviceMgr.setDeviceNickname(
                item.iotId,
                content,
                object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        viewModelScope.launch{
                            sendEffect(MainEffect.ShowErrorToast("修改失败：${XSErrorUtils.getErrorMsg(exception.code)}"))
                        }
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        viewModelScope.launch{
                            sendEffect(MainEffect.ShowSuccessToast("修改成功"))
                        }
                    }
                }
        )
    }


    /**
     * Clearing the map before the requests start keeps devices from an earlier listing out of a
     * refreshed list. The LAN search also runs on load-more, and its results may arrive before or
     * after the cloud page, which addDevice handles.
     */
    private fun getAllDeviceList(isRefresh: Boolean){
        if(isRefresh){
            page = 1
            deviceMap.clear()
        }
        if(MMKV.defaultMMKV().decodeBool("KEY_SELF_ACCOUNT")){
            getDeviceList(isRefresh)
        }else{
            getXSDeviceList(isRefresh)
        }
        getLanDevices()
    }

    /**
     * Entries with an empty iotId are dropped because iotId is the map key; a null body or null
     * data gives an empty list. The remaining entries are rebuilt as DeviceInfo holding only
     * iotId, productKey and deviceName, and getDeviceDetail supplies the full records.
     */
    private fun getDeviceList(isRefresh: Boolean) {
        val request = DeviceListRequest(pageNo = page)
        val call = ApiService.create().getDeviceList(request)
        call.enqueue(object : Callback<BaseResponse<DeviceListResponse>>{
            override fun onResponse(
                call: Call<BaseResponse<DeviceListResponse>>,
                response: Response<BaseResponse<DeviceListResponse>>
            ) {
                if(response.body()?.code == 0){
                    val list = response.body()?.data?.data?.filter {
                        it.iotId.isNotEmpty()
                    } ?.map {
                        DeviceInfo(it.iotId, it.productKey, it.deviceName)
                    }?: emptyList()
                    UserDeviceMgr.getDeviceDetail(list, object : OnResultListener<List<DeviceInfo>>{
                        override fun onError(error: IoTSDKError) {
                            viewModelScope.launch {
                                sendEffect(MainEffect.OnDeviceFail(isRefresh))
                            }
                        }

                        override fun onResult(result: List<DeviceInfo>) {
                            page++
                            result.forEach { deviceInfo->
                                addDevice(deviceInfo)
                            }
                            // Publishes the merged map at once, without battery or type, so the
                            // list appears before the slower per-device queries finish.
                            updateState {
                                val list = deviceMap.values.toList()
                                CommonUtils.sortMixedListV2(list)
                                it.copy(list = list, onlineCount = getOnlineCount(list))
                            }
                            viewModelScope.launch {
                                sendEffect(MainEffect.OnDeviceSuccess(isRefresh))
                            }
                            // addDevice has already started a pass for each device; this last call
                            // restarts it over the complete map, disposing any earlier pass still
                            // running.
                            fetchAllData(deviceMap.values.toList())
                        }

                    })
                }else{
                    viewModelScope.launch {
                        sendEffect(MainEffect.OnDeviceFail(isRefresh))
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponse<DeviceListResponse>>, t: Throwable) {
                viewModelScope.launch {
                    sendEffect(MainEffect.OnDeviceFail(isRefresh))
                }
            }

        })

    }

    /**
     * The SDK pages by page and PAGE_SIZE; response.data is cast to DeviceListResp, and every
     * record is merged before the state update.
     */
    private fun getXSDeviceList(isRefresh: Boolean) {
        UserDeviceMgr.getDeviceList(
                DeviceListReq(page, PAGE_SIZE, null),
                object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        viewModelScope.launch {
                            sendEffect(MainEffect.OnDeviceFail(isRefresh))
                        }
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        page++
                        val data = response.data as DeviceListResp
                        data.data.forEach { deviceInfo ->
                            addDevice(deviceInfo)
                        }
                        updateState {
                            val list = deviceMap.values.toList()
                            CommonUtils.sortMixedListV2(list)
                            it.copy(list = list, onlineCount = getOnlineCount(list))
                        }
                        viewModelScope.launch {
                            sendEffect(MainEffect.OnDeviceSuccess(isRefresh))
                        }
                        fetchAllData(deviceMap.values.toList())
                    }
                }
        )
    }

    /**
     * The first record seen for an iotId fills the lan or wan slot and leaves the other null. A
     * later record replaces only its own slot, so a cloud record followed by a LAN one gives (wan,
     * lan).
     */
    fun addDevice(deviceInfo: DeviceInfo) {
        val oldDevice = deviceMap[deviceInfo.iotId]
        if(oldDevice == null){
            if(deviceInfo is LanDeviceInfo){
                deviceMap.put(deviceInfo.iotId , CommonDeviceInfo(null, deviceInfo))
            }else{
                deviceMap.put(deviceInfo.iotId , CommonDeviceInfo(deviceInfo, null))
            }
        }else{
            if(deviceInfo is LanDeviceInfo){
                oldDevice.lanDeviceInfo = deviceInfo
            }else{
                oldDevice.wanDeviceInfo = deviceInfo
            }
            // The card opens the LAN entry, which must keep the account's rights on the cloud device.
            oldDevice.wanDeviceInfo?.let { wan ->
                oldDevice.lanDeviceInfo?.owned = wan.owned
                oldDevice.lanDeviceInfo?.sharePermissionList = wan.sharePermissionList
            }
            deviceMap.put(deviceInfo.iotId, oldDevice)
        }
        // Each merged device restarts the enrichment pass over a snapshot of the map, so a page of
        // 20 devices can start up to 20 passes, each disposing the one before if still running.
        fetchAllData(deviceMap.values.toList())
    }

    /**
     * Completion and errors are ignored; each device is merged as soon as it is found. An empty
     * lanSearchIp uses the SDK's default search; otherwise the search targets that address.
     */
    private fun getLanDevices() {
        val listener = object : OnSearchResultListener {
            override fun onCompleted() {
            }

            override fun onError(ioTSDKError: IoTSDKError) {
            }

            override fun onResult(lanDeviceInfo: LanDeviceInfo) {
                addDevice(lanDeviceInfo)
            }

        }
        if (HostSettings.lanSearchIp.isEmpty()) LanDeviceLinkMgr.searchLanDevice(listener)
        else LanDeviceLinkMgr.searchLanDevice(HostSettings.lanSearchIp, listener)
    }

    /**
     * flatMap emits devices in the order their queries finish, not in input order, so the
     * collected list is sorted again. toList emits once, after every per-device observable has
     * completed; an empty input emits an empty list and an online count of 0.
     */
    fun fetchAllData(idList: List<CommonDeviceInfo>) {
        if (dispose != null && !dispose!!.isDisposed) {
            dispose!!.dispose()
        }
        dispose = Observable.fromIterable(idList)
            .flatMap { deviceInfo: CommonDeviceInfo ->
                fetchDataForId(
                    deviceInfo
                )
            }
            .toList()
            .subscribe { deviceInfoList: List<CommonDeviceInfo> ->
                updateState {
                    CommonUtils.sortMixedListV2(deviceInfoList)
                    it.copy(list = deviceInfoList.toMutableList(), onlineCount = getOnlineCount(deviceInfoList))
                }
            }
    }

    /**
     * Battery and type are set on a new CommonDeviceInfo that shares the map entry's wan and lan
     * records, so map entries never keep them and each pass queries again. Only a device whose
     * combined status is online and which has a cloud record is queried; any other device is
     * emitted unchanged at once.
     */
    private fun fetchDataForId(deviceInfo: CommonDeviceInfo): Observable<CommonDeviceInfo> {
        return Observable.create { emitter: ObservableEmitter<CommonDeviceInfo> ->
            val newDeviceInfo = CommonDeviceInfo(deviceInfo.wanDeviceInfo, deviceInfo.lanDeviceInfo)
            if (newDeviceInfo.status == DeviceStatus.ONLINE.status && newDeviceInfo.wanDeviceInfo != null) {
                val device = PanelDevice(
                    newDeviceInfo.wanDeviceInfo!!.iotId,
                    newDeviceInfo.wanDeviceInfo!!.productKey,
                    newDeviceInfo.wanDeviceInfo!!.deviceName,
                    "1"
                )
                // Requests the RobrtState_battery and Robot_Info properties in one Get_prop call;
                // the success flag is not checked, and the raw result goes through
                // PatternUtils.getInvokeData before JSON parsing.
                device.invokeService("Get_prop", mapOf(Pair("propName" , listOf("RobrtState_battery", "Robot_Info"))), object : IPanelCallback{
                    override fun onComplete(success: Boolean, result: Any?) {
                        val data = PatternUtils.getInvokeData(result.toString())
                        try {
                            val bean = JSONObject.parseObject(
                                data,
                                DevicePropBean::class.java
                            )
                            // A missing bean, data or battery entry gives 0.
                            val battery = bean?.data?.RobrtState_battery?.level ?: 0
                            newDeviceInfo.battery = battery
                            // The robot type is compared in upper case with Locale.ROOT, so
                            // "lite3" or "Lite3" match LITE3. A type outside these three leaves
                            // deviceType as the constructor set it.
                            if(TextUtils.equals(bean?.data?.Robot_Info?.type?.uppercase(Locale.ROOT), "X30")){
                                newDeviceInfo.deviceType = CommonDeviceInfo.DeviceType.X30
                            }else if(TextUtils.equals(bean?.data?.Robot_Info?.type?.uppercase(Locale.ROOT), "M20")){
                                newDeviceInfo.deviceType = CommonDeviceInfo.DeviceType.M20
                            }else if(TextUtils.equals(bean?.data?.Robot_Info?.type?.uppercase(Locale.ROOT), "LITE3")){
                                newDeviceInfo.deviceType = CommonDeviceInfo.DeviceType.LITE3
                            }
                        }catch (ex: Exception){
                            ex.printStackTrace()
                        }finally {
                            // Emitting in finally means a failed parse still completes this
                            // observable, so the toList in fetchAllData can finish.
                            emitter.onNext(newDeviceInfo)
                            emitter.onComplete()
                        }
                    }

                })


            } else {
                emitter.onNext(newDeviceInfo)
                emitter.onComplete()
            }
        }
    }



    /**
     * SDK unbind by iotId; a failure toast appends the message XSErrorUtils gives for the SDK
     * error code.
     */
    private fun doRemoveDevice( deviceInfo: DeviceInfo){
        UserDeviceMgr.deviceUnbind(
                deviceInfo.iotId,
                object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        viewModelScope.launch{
                            sendEffect(MainEffect.ShowErrorToast("删除失败:${XSErrorUtils.getErrorMsg(exception.code)}"))
                        }
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        viewModelScope.launch {
                            sendEffect(MainEffect.ShowSuccessToast("删除成功"))
                            sendEffect(MainEffect.RemoveDevice)
                        }
                    }
                }
        )
    }

    /**
     * A lookup error leaves userInfo unchanged.
     */
    private fun getUserInfo(){
        OpenAccount.getLoginUserInfo(
                object : OnResultListener<UserBaseInfo> {
                    override fun onError(error: IoTSDKError) {
                    }

                    override fun onResult(userBaseInfo: UserBaseInfo) {
                        updateState {
                            it.copy(userInfo = userBaseInfo)
                        }
                    }
                }
        )
    }

    /**
     * A device counts once if either record is online. For example, lan online and wan offline
     * gives 1, and both online still gives 1.
     */
    fun getOnlineCount(list: List<CommonDeviceInfo>):Int{
        var count = 0
        list.forEach {
            if((it.lanDeviceInfo != null && it.lanDeviceInfo?.status == DeviceStatus.ONLINE.status) || (it.wanDeviceInfo != null && it.wanDeviceInfo!!.status == DeviceStatus.ONLINE.status)){
                count++
            }
        }
        return count
    }

    override fun onCleared() {
        dispose?.dispose()
        super.onCleared()
    }

}
