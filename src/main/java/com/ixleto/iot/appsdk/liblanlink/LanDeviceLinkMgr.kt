/*
 * Discovers devices on the local network over UDP, connects to one over the LAN signaling link,
 * and fetches a gateway's sub-devices. A search first stops the senders of any earlier search,
 * then sends a discover request to each broadcast address, or to one given IP, from IO coroutines.
 * sendDiscover parses each reply into a LanDeviceInfo, fills its thing properties through
 * processTslProperties, and hands back a response holding an error, a device, or neither; neither
 * marks that sender's completion. The public search methods turn those responses into result,
 * error and completion events for the caller. udpSenderList is shared between searching and
 * stopping, and connectStateListener is shared between connecting, disconnecting and the listener
 * setter.
 */
package com.ixleto.iot.appsdk.liblanlink

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.SampleDeviceInfo
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.liblanlink.model.IoTSuspendResp
import com.ixleto.iot.appsdk.liblanlink.model.SearchDeviceResult
import com.ixleto.iot.appsdk.liblanlink.model.SearchRequest
import com.ixleto.iot.appsdk.liblanlink.model.SearchResponse
import com.ixleto.iot.appsdk.liblanlink.model.GetSubDevResponse
import com.ixleto.iot.appsdk.liblanlink.sender.udp.UDPSender
import com.ixleto.iot.appsdk.liblanlink.utils.NetworkUtils
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.signaling.BaseSignaling
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.util.SignalingHelper
import com.ixleto.iot.appsdk.libthing.PanelDevice
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceNodeTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo

import java.net.SocketException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 局域网设备链路管理
 */
object LanDeviceLinkMgr {
    private val logTag = "LanDeviceLinkMgr"

    /**
     * Holds the senders of the running search. sendDiscover adds to it from IO threads, and
     * stopping replaces it with a fresh list instead of clearing it, so the volatile field lets
     * every thread read whichever list is current.
     */
    @Volatile
    private var udpSenderList = CopyOnWriteArrayList<UDPSender>()

    /**
     * 搜索超时时间
     */
    @JvmStatic
    var searchTimeout = 5000

    /**
     * 停止搜索
     */
    private fun stopSearchInBackground() {
        // Stopping runs on its own thread so the calling thread is not blocked while senders shut
        // down. The thread gets the senders started so far; a search started next adds to a new
        // list, so its senders are not stopped.
        val senders = udpSenderList
        udpSenderList = CopyOnWriteArrayList()
        Thread {
            stopAllSenders(senders)
        }.start()
    }

    /**
     * 处理设备的物模型数据
     */
    private fun processTslProperties(info: LanDeviceInfo, tslProperty: JSONObject?) {

        // 解析TSL模型和属性
        val spiProperty = JSONObject().also {
            // PanelDevice.supportAbility is given an object holding only the deviceSdkAbility
            // value, wrapped in a one-element array of ThingPropertyValue. A null model still
            // yields that entry, with a null value inside.
            it[ThingPropertyEnum.deviceSdkAbility.identifier] =
                JSONArray(listOf(ThingPropertyValue(tslProperty?.getString(ThingPropertyEnum.deviceSdkAbility.identifier), null, null)))
        }
        // Every ability entry gets the boolean the check returns, stored under the ability's name,
        // so an unsupported ability is stored as false rather than left missing.
        ThingAbilityEnum.entries.forEach {
            val flag = PanelDevice.supportAbility(it, spiProperty)
            info.thingProperties[it.ability.name] = flag
        }

        // 缓存物模型
        info.thingProperties["__tslProperty__"] = tslProperty
        /**
         * 解析物模型里的设备状态属性,如果你期望展示更多的设备状态,可以自行解析
         */
        arrayOf(
            ThingPropertyEnum.VideoCodec,
            ThingPropertyEnum.AudioCodec,
            ThingPropertyEnum.LensCount,
            ThingPropertyEnum.CodecList
        ).forEach { it ->
            info.thingProperties[it.identifier] =
                if (it == ThingPropertyEnum.LensCount) {
                    // LensCount is read as an Integer, and the other three are stored as whatever
                    // raw value the model holds. All four are stored as null when the model or the
                    // key is absent.
                    tslProperty?.getInteger(it.identifier)
                } else {
                    tslProperty?.get(it.identifier)
                }
        }
    }

    /**
     * 向设备端发送发现局域网设备请求
     * @param isBroadcast 是否为广播地址
     * @param destIp 广播的目标ip
     * @param srcIp 广播的ip的网卡地址
     * @param callback 发现设备回调
     */
    private fun sendDiscover(
        isBroadcast: Boolean,
        destIp: String,
        srcIp: String?,
        callback: (IoTSuspendResp<LanDeviceInfo>) -> Unit
    ) {
        // Only SocketException is caught. It is reported as an error and then as a completion with
        // neither error nor device, so the calling search still counts this address as finished.
        try {
            IoTLogger.i(logTag, "isBroadcastAddress=$isBroadcast destIp ip : $destIp srcIp=$srcIp")
            //发送在局域网内发现设备的消息,并解析返回的数据
            val searchRequest = SearchRequest(SignalingHelper.getUniqueSeq().toString(), "rtcx.discover")
            // The discover request is serialized to JSON bytes and sent to fixed port 9000, with a
            // fresh sequence number from SignalingHelper.getUniqueSeq on every call.
            val sender = UDPSender(
                sendData = JsonUtils.toJsonString(searchRequest).toByteArray(),
                isBroadcastAddress = isBroadcast,
                destIp = destIp,
                destPort = 9000,
                broadcastSrcIp = srcIp,
            )
            sender.readTimeout = searchTimeout
            // Registered before sendReceive so that stopSearchInBackground, running on another
            // thread, can find and stop it.
            udpSenderList.add(sender)
            sender.sendReceive(object : OnResultListener<String?> {
                override fun onError(error: IoTSDKError) {
                    callback(IoTSuspendResp(error, null))
                }

                override fun onResult(result: String?) {
                    // A null or empty result means the sender has finished receiving, so it is
                    // passed on as a completion with neither error nor device.
                    if (result.isNullOrEmpty()) {
                        callback(IoTSuspendResp(null, null))
                        return
                    }
                    IoTLogger.i(
                        logTag,
                        "$destIp search lan device,result=$result lanDeviceIp=${sender.lanDeviceIp}"
                    )
                    // Replies are matched by substring. A non-empty reply without the ack marker,
                    // or one whose data does not parse to SearchDeviceResult, produces no callback
                    // at all.
                    if (result.contains("rtcx.discover.ack")) {
                        val searchResponse =
                            JsonUtils.parseJson(result, SearchResponse::class.java)
                        // The data field is serialized back to JSON and parsed again to turn the
                        // loosely typed value into a SearchDeviceResult.
                        val searchResult =
                            JsonUtils.parseJson(
                                JsonUtils.toJsonString(searchResponse?.data),
                                SearchDeviceResult::class.java
                            )
                        if (searchResult != null) {
                            // The IP comes from the UDP peer the reply arrived from, not from the
                            // payload, and is paired with the protocol and signaling port the
                            // device reports. Without a peer IP the signal address stays null.
                            val signalAddress = sender.lanDeviceIp?.let { lanDeviceIp ->
                                SignalAddressInfo(
                                    protocol = searchResult.netInfo.protocol,
                                    ip = lanDeviceIp,
                                    port = searchResult.netInfo.sigPort
                                )
                            }
                            val deviceInfo = searchResult.deviceInfo
                            val resultDeviceInfo =
                                LanDeviceInfo(
                                    productKey = deviceInfo.productKey,
                                    deviceName = deviceInfo.deviceName,
                                    signalAddressInfo = signalAddress
                                ).also {
                                    // isGateway must equal exactly 1 to give GATEWAY; 0, 2 or any
                                    // other value gives DEVICE. The enum's name string is what
                                    // gets stored.
                                    it.nodeType = if (deviceInfo.isGateway == 1) {
                                        DeviceNodeTypeEnum.GATEWAY
                                    } else {
                                        DeviceNodeTypeEnum.DEVICE
                                    }.name
                                }
                            // A non-null tslProperty is cast straight to JSONObject, so the parsed
                            // model must hold a JSON object here.
                            if (deviceInfo.tslProperty != null) {
                                processTslProperties(
                                    resultDeviceInfo,
                                    deviceInfo.tslProperty as JSONObject
                                )
                            }
                            callback(
                                IoTSuspendResp(null, resultDeviceInfo)
                            )
                            return
                        }
                    }
                }
            })
        } catch (e: SocketException) {
            e.printStackTrace()
            callback(IoTSuspendResp(IoTSDKError(e), null))
            callback(IoTSuspendResp(null, null))
        }
    }

    /**
     * 停止所有的udp发现请求
     */
    private fun stopAllSenders(udpSenderList: CopyOnWriteArrayList<UDPSender>) {
        // Stops each sender and then empties the list passed in. After stopSearchInBackground that
        // is the detached old list, not the live field.
        IoTLogger.d(logTag, "doStopSearch udpSenderList.size=${udpSenderList.size}")
        udpSenderList.forEach {
            it.stop()
        }
        udpSenderList.clear()
    }

    /**
     * 连接设备监听器
     */
    internal var connectStateListener: OnResultListenerWrapper<Boolean>? = null

    /**
     * 连接设备
     * @param deviceInfo 需要连接的设备
     */
    @JvmStatic
    fun connectDevice(deviceInfo: DeviceInfo) {
        if (deviceInfo.lanSignalAddressInfo == null) {
            IoTLogger.e(
                logTag,
                "connectDevice ${deviceInfo.deviceName} lanSignalAddressInfo is null"
            )
            // Fails synchronously, before any coroutine starts, when the device has no LAN
            // signaling address. If no listener is set, the failure is only logged.
            connectStateListener?.onError(
                IoTSDKError(-1, "connect failed, lanSignalAddressInfo is null")
            )
            return
        }
        GlobalScope.launch {
            try {
                // The shared signaling manager is released first, so a previous device link is
                // dropped before the new one is set up. The address, init and connect calls then
                // run in that order, and the connection listener is attached last.
                LanLinkSignalingDeviceMgr.also { mgr ->
                    mgr.release()
                    mgr.signalAddressInfo = deviceInfo.lanSignalAddressInfo
                    val key = "lan_device_app_key"
                    mgr.init(key, IoTCfgCenter.mobileUniqueId)
                    mgr.connect(key)
                    ConnectionMessageListener().also {
                        // an open that came first is handed on at once
                        if (mgr.addConnectionMessageListener(it)) it.onOpen(0, null)
                    }
                }
            } catch (e: Throwable) {
                // Any exception from the sequence, including one from init or connect, reaches the
                // connect listener as an error instead of escaping the coroutine.
                connectStateListener?.onError(IoTSDKError(e))
            }
        }
    }


    /**
     * 开放给外部的断开设备方法
     */
    @JvmStatic
    fun disConnectDevice() {
        // Clearing the listener first means a later connectDevice failure reports nowhere until
        // setOnDeviceConnectStateListener is called again.
        connectStateListener = null
        LanLinkSignalingDeviceMgr.release()
    }

    /**
     * 退出局域网连接，停止搜索设备，断开连接设备
     */
    @JvmStatic
    fun exitLanLink() {
        IoTLogger.i(logTag, "exitLanLink")
        // Stopping the search returns at once because the senders shut down on their own thread.
        // The disconnect then runs on the calling thread.
        stopSearchInBackground()
        disConnectDevice()
    }

    /**
     * 获取所有的子设备
     */
    @JvmStatic
    fun getSubDeviceList(
        gatewayDeviceInfo: DeviceInfo,
        onResultListener: OnResultListener<List<LanDeviceInfo>>
    ) {
        // Only the gateway's productKey and deviceName are used.
        getSubDeviceList(
            gatewayDeviceInfo.productKey,
            gatewayDeviceInfo.deviceName,
            onResultListener
        )
    }

    /**
     * 获取所有的子设备
     */
    @JvmStatic
    fun getSubDeviceList(
        productKey: String,
        deviceName: String,
        onResultListener: OnResultListener<List<LanDeviceInfo>>
    ) {
        val wrapper = OnResultListenerWrapper(onResultListener)
        GlobalScope.launch {
            IoTLogger.d(logTag, "get sub device deviceName=${deviceName}")
            // The same sequence number goes into the request body, the sendMessageCallback call
            // and the callback key, which is the method name followed by the sequence. Together
            // they tie the reply to this request.
            val uniqueSeq = SignalingHelper.getUniqueSeq()
            val json = JsonUtils.toJsonString(
                BaseSignaling.buildSignallingReqParams(
                    productKey,
                    deviceName,
                    0,
                    uniqueSeq.toString(),
                    SignalingCmdDef.THING_GET_SUB_DEVICE_LIST.method,
                    null,
                    SignallingReqSys(0, 0)
                )
            ).toByteArray(Charsets.UTF_8)
            // The target id is productKey followed by deviceName; for example, "pk1" and "gw1"
            // give "pk1gw1". The call also passes 20000L as the wait for the reply.
            LanLinkSignalingDeviceMgr.sendMessageCallback(
                0,
                3,
                SignalingCmdDef.THING_GET_SUB_DEVICE_LIST.reqCmdId,
                uniqueSeq,
                "$productKey$deviceName",
                json,
                20000L,
                "${SignalingCmdDef.THING_GET_SUB_DEVICE_LIST.method}${uniqueSeq.toString()}",
                object : OnResultListener<SignallingRsp> {
                    override fun onError(error: IoTSDKError) {
                        wrapper.onError(error)
                    }

                    override fun onResult(result: SignallingRsp) {
                        // Only code 200 counts as success. A null code becomes error code 0, and
                        // any other code, such as 404, is passed through as the error code.
                        // onError here is this object's own method, which forwards to the wrapper.
                        if (result.code == null || result.code != 200) {
                            onError(
                                IoTSDKError(
                                    (result.code ?: 0),
                                    "get sub dev failed.deviceName=$deviceName"
                                )
                            )
                            return
                        }
                        val subDevList = JsonUtils.parseJson(
                            JsonUtils.toJsonString(result.data),
                            GetSubDevResponse::class.java
                        )
                        // A data field that cannot be parsed becomes RESPONSE_PARSE_ERROR, and
                        // nothing is recorded or returned.
                        if (subDevList == null) {
                            onError(IoTSDKError(ErrorCode.RESPONSE_PARSE_ERROR))
                            return
                        }
                        val subDevs = subDevList.subDevList
                        // The gateway-to-child relations are recorded in the signaling manager
                        // before the caller receives the list.
                        LanLinkSignalingDeviceMgr.setGatewayDeviceRelevance(
                            SampleDeviceInfo(productKey, deviceName), subDevs.map {
                                SampleDeviceInfo(
                                    productKey = it.productKey,
                                    deviceName = it.deviceName
                                )
                            }
                        )

                        wrapper.onResult(
                            subDevs.map { subDev ->
                                (subDev.tslProperty as? JSONObject).let {
                                    // deviceId is productKey followed by deviceName. online must
                                    // be exactly 1 to give ONLINE; any other value gives OFFLINE.
                                    // A tslProperty that is not a JSONObject is passed on as null.
                                    LanDeviceInfo(
                                        deviceId = "${subDev.productKey}${subDev.deviceName}",
                                        productKey = subDev.productKey,
                                        deviceName = subDev.deviceName,
                                        deviceStatus = if (subDev.online == 1) {
                                            DeviceStatus.ONLINE
                                        } else {
                                            DeviceStatus.OFFLINE
                                        }
                                    ).also { deviceInfo ->
                                        processTslProperties(deviceInfo, subDev.tslProperty as? JSONObject)
                                        // Every entry is marked as a child of a gateway.
                                        deviceInfo.parentNodeType = DeviceNodeTypeEnum.GATEWAY
                                    }
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    /**
     * 开始搜索局域网设备
     */
    @JvmStatic
    fun searchLanDevice(onResultListener: OnResultListener<LanDeviceInfo>) {
        // Adapts a plain result listener to the search listener. Completion is dropped, so this
        // caller is never told when the search ended.
        searchLanDevice(object : OnSearchResultListener {
            override fun onCompleted() {
            }

            override fun onError(error: IoTSDKError) {
                onResultListener.onError(error)
            }

            override fun onResult(result: LanDeviceInfo) {
                onResultListener.onResult(result)
            }
        })
    }

    /**
     * 开始搜索局域网设备
     */
    @JvmStatic
    fun searchLanDevice(onResultListener: OnSearchResultListener) {
        val resultListener = OnSearchResultListenerWrapper(onResultListener)
        //停止搜索设备
        stopSearchInBackground()
        IoTLogger.i(logTag, "start search lan device")
        // One sender is started for each broadcast address the network utilities return.
        val broadcastList = NetworkUtils.getAllBroadcastAddress()
        // 没有广播地址，搜索失败
        if (broadcastList.isEmpty()) {
            // With no address, the caller gets an error and then a completion, and no sender is
            // started.
            resultListener.onError(IoTSDKError(ErrorCode.FAILED_BROADCAST_IP))
            resultListener.onCompleted()
            return
        }
        // Both counters are shared by all the per-address callbacks. countdown counts down errors
        // and pendingCompletions counts down completions, and each starts at the number of
        // addresses.
        val isSearchDeviceFound = Ref.BooleanRef()
        val countdown = Ref.IntRef()
        countdown.element = broadcastList.size
        val pendingCompletions = AtomicInteger(broadcastList.size)
        IoTLogger.i(logTag, "broadcastList size=${countdown.element}")

        broadcastList.forEach {
            // Each address is served by its own IO coroutine, so callbacks for different addresses
            // can run concurrently and the listener may be called from several threads.
            GlobalScope.launch(Dispatchers.IO) {
                sendDiscover(
                    isBroadcast = true,
                    destIp = NetworkUtils.parseIPV4(it.broadcast),
                    srcIp = if (it.address != null) NetworkUtils.parseIPV4(it.address) else null,
                ) { resp ->
                    val (error, result) = resp
                    /**
                     * 如果搜索结果为空,且错误信息为空,证明搜索完成
                     */
                    if (error == null && result == null) {
                        // Each address's sender reports its own completion; the caller is told
                        // only once, after the last broadcast address has finished.
                        if (pendingCompletions.decrementAndGet() == 0) {
                            resultListener.onCompleted()
                        }
                        return@sendDiscover
                    }
                    // A device is passed on at once and marks the search as successful, which
                    // later keeps the all-failed error from being reported.
                    result?.also {
                        IoTLogger.d(logTag, "search lan device. result=$it")
                        isSearchDeviceFound.element = true
                        resultListener.onResult(it)
                    }
                    error?.also {
                        // The error is reported only by the callback that brings the count to zero
                        // or below, and only if no address has found a device yet. With 3
                        // addresses that all fail, only the third error is reported; if any device
                        // arrived earlier, none are.
                        if (synchronized(countdown) { --countdown.element } <= 0 && isSearchDeviceFound.element == false) {
                            //如果没有任何一个广播地址搜索到设备,返回错误
                            IoTLogger.d(logTag, "search lan device. error=$it")
                            resultListener.onError(it)
                        }
                    }
                }
            }
        }
    }


    /**
     * 开始搜索局域网设备
     * @param targetIp 需要搜索的设备ip
     * @param onResultListener 搜索回调
     */
    @JvmStatic
    fun searchLanDevice(targetIp: String, onResultListener: OnSearchResultListener) {
        val resultListener = OnSearchResultListenerWrapper(onResultListener)
        //停止搜索设备
        stopSearchInBackground()
        IoTLogger.i(logTag, "start search lan device ip=$targetIp")
        val isSearchDeviceFound = Ref.BooleanRef()
        // A single unicast discover is sent to targetIp, with no source interface.
        GlobalScope.launch(Dispatchers.IO) {
            sendDiscover(
                isBroadcast = false,
                destIp = targetIp,
                srcIp = null,
            ) { resp ->
                val (error, result) = resp
                /**
                 * 如果搜索结果为空,且错误信息为空,证明搜索完成
                 */
                if (error == null && result == null) {
                    // There is only one sender, so its first completion ends the search.
                    resultListener.onCompleted()
                    return@sendDiscover
                }
                result?.also {
                    IoTLogger.d(logTag, "search lan device. result=$it")
                    isSearchDeviceFound.element = true
                    resultListener.onResult(it)
                }
                error?.also {
                    // An error is passed on only if this search has not yet reported a device.
                    if (isSearchDeviceFound.element == false) {
                        //如果没有搜索到设备,返回错误
                        IoTLogger.d(logTag, "search lan device. error=$it")
                        resultListener.onError(it)
                    }
                }
            }
        }
    }

    /**
     * 停止搜索局域网设备,回收资源
     */
    @JvmStatic
    fun stopSearch() {
        IoTLogger.i(logTag, "stop search lan device")
        // Returns before the senders have stopped, since they are stopped on a separate thread.
        stopSearchInBackground()
    }

    /**
     * 设置连接设备监听器
     */
    @JvmStatic
    fun setOnDeviceConnectStateListener(connectStateListener: OnResultListener<Boolean>) {
        // Replaces any earlier listener. connectDevice and its coroutine read this field when
        // reporting failures.
        this.connectStateListener = OnResultListenerWrapper(connectStateListener)
    }
}
