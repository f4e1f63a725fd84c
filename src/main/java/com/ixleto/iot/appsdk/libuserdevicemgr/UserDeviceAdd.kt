/*
 * Adds a device to the user's account in one of two modes. In bind-token mode it requests a token,
 * waits for a signaling notice whose bindToken equals the token's random, and then binds by token.
 * In scan-quick-active mode it sends a quick-bind request, listens for a bind-result signal, and
 * polls the device list on a Timer every 10 seconds. All state lives in the singleton's fields, so
 * prepare(), start() and the async callbacks share one token, one listener and one set of flags.
 * Whichever path first claims bindTokenVerified reports the outcome; stop() then clears the flow,
 * and success paths set a time-zone property on the device.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.TimeZoneUtils
import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceBindModeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.BindProductConfigRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetByProductKeyReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetByProductKeyResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetDeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetDeviceListResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LivingCreateTokenResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LivingIOTCreateTokenReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ScanQuickBindResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserQuickBindTestDeviceReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

/**
 * Singleton that drives one device-add flow at a time. Every field is shared by all callers and is
 * reset by stop() (a failed token request also clears prepared), so a new flow otherwise starts
 * from whatever state the previous one left behind.
 */
object UserDeviceAdd {

    private val TAG = this::class.java.simpleName
    /**
     * Command names used as event keys. Each key is registered on both SignalingUserChannel and
     * SignalingDeviceMgr, and stop() unregisters it on both.
     */
    private val clientBindTokenNotifyCmd = SignalingCmdDef.CLIENT_BIND_TOKEN_NOTIFY.method
    private val deviceBindResultNotifyCmd = SignalingCmdDef.DEVICE_BIND_RESULT_NOTIFY.method
    /**
     * Non-null means the bind-token handler is already registered, so
     * registerBindTokenNotifyCallback returns early; stop() nulls it so the next flow registers
     * again.
     */
    private var bindTokenNotifyCallback: EventEmitter.EventCallback? = null
    /**
     * Rebuilt on every quick-bind response; it captures the productKey and deviceName passed to
     * that start() call.
     */
    private var bindResultCallback: EventEmitter.EventCallback? = null
    /**
     * Defaults to BIND_TOKEN, so start() without prepare() requests a token. stop() does not reset
     * it, so the next flow reuses the last mode.
     */
    private var bindMode: DeviceBindModeEnum = DeviceBindModeEnum.BIND_TOKEN
    /**
     * Only one poll timer exists at a time: a new quick-bind response cancels the old timer, and
     * stop() cancels the current one.
     */
    private var deviceListTimer: Timer? = null
    /**
     * Its random is matched against incoming bindToken values and exposed as bindToken/random, and
     * its token goes into the bind request; stop() clears it.
     */
    private var livingCreateTokenResp: LivingCreateTokenResp? = null
    /**
     * While this is null (before a listener is set and after stop()), every status report is
     * silently dropped.
     */
    private var onDeviceAddListener: MainThreadDeviceAddListener? = null

    /**
     * Passed into QuickBindDeviceReq; stop() keeps it, so it carries over to later flows.
     */
    private var origin: String? = null
    /**
     * Set true by prepare() before the token arrives. In BIND_TOKEN mode, start() after prepare()
     * therefore does not request a second token; a failed token request sets it back to false.
     */
    private var prepared: Boolean = false
    /**
     * Binding needs both started and a verified token. Whichever of the two happens second
     * triggers doBindDevice.
     */
    private var started: Boolean = false

    /**
     * Single gate shared by the bind-token signal, the bind-result signal and the device-list
     * poll. The first path to set it claims the result and the other paths return early. It is
     * volatile because signaling callbacks, the Timer thread and IO coroutines all read and write
     * it. stop() clears it, and so does a poll that does not list the device online yet.
     */
    @Volatile
    private var bindTokenVerified = false
    /**
     * Target set by start(). Poll results and bind-result signals must match these values to count
     * as success.
     */
    private var productKey: String? = null
    private var deviceName: String? = null

    /**
     * Test-and-set under the object's monitor: of two concurrent callers, exactly one gets true
     * and the other gets false until the flag is cleared.
     */
    private fun claimResult(): Boolean = synchronized(this) {
        if (bindTokenVerified) false else { bindTokenVerified = true; true }
    }


    /**
     * Requires livingCreateTokenResp to be set, because the !! throws otherwise. The request is
     * sent on an IO coroutine and its outcome arrives in BindDeviceCallback.
     */
    private fun doBindDevice() {
        val req = UserBindDeviceByTokenReq(
            productKey,
            deviceName,
            livingCreateTokenResp!!.token,
            IoTCfgCenter.mobileUniqueId
        )
        GlobalScope.launch(Dispatchers.IO) {
            userBindByToken(req, BindDeviceCallback())
        }
    }

    /**
     * SUCCESS is reported before stop() because stop() nulls the listener. The response JSON
     * travels as the IoTSDKError message, and the iotId is then used to set the device's time
     * zone.
     */
    private fun onDeviceBindSuccessNotify(code: Int, resp: UserBindDeviceByTokenResp) {
        onDeviceAddListener?.onDeviceAddStatus(
            DeviceAddStatus.SUCCESS,
            IoTSDKError(code, JsonUtils.toJsonString(resp))
        )
        stop()
        setPanelProperties(resp.iotId)
    }

    /**
     * Listens for the bind token notify signal; once the token matches, the device gets bound.
     */
    private fun registerBindTokenNotifyCallback() {
        // Guard that keeps one handler per flow even if the token response arrives more than once.
        if (bindTokenNotifyCallback != null) {
            return
        }
        bindTokenNotifyCallback = EventEmitter.EventCallback { args ->
            if (bindTokenVerified) {
                return@EventCallback
            }
            val params = args[0] as SignallingDeviceReqParams
            // The params object is serialized and parsed again so that bindToken can be read as a
            // field; if it is absent, the fallback value is compared instead.
            val data = JsonUtils.parseJson(JsonUtils.toJsonString(params.params))
            val bindToken = data?.getString("bindToken") ?: ""
            // For example, a random of "abc" accepts only a notice carrying bindToken "abc".
            // Notices for any other token are logged and dropped, and while no token is stored the
            // comparison is against null, which no string equals.
            if (bindToken != livingCreateTokenResp?.random) {
                IoTLogger.e(TAG, "bindToken does not match random")
                return@EventCallback
            }
            // Set even before start() has run; start() later sees the flag and binds.
            bindTokenVerified = true
            if (started) {
                doBindDevice()
            }
        }
        // Off before on, so a handler left over from an earlier flow is replaced rather than
        // stacked; the same is done on SignalingDeviceMgr below.
        if (SignalingUserChannel.has(clientBindTokenNotifyCmd)) {
            SignalingUserChannel.off(clientBindTokenNotifyCmd)
        }
        SignalingUserChannel.on(clientBindTokenNotifyCmd, bindTokenNotifyCallback!!)
        if (SignalingDeviceMgr.has(clientBindTokenNotifyCmd)) {
            SignalingDeviceMgr.off(clientBindTokenNotifyCmd)
        }
        SignalingDeviceMgr.on(clientBindTokenNotifyCmd, bindTokenNotifyCallback!!)
    }

    private class StartByBindTokenModeCallback : IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
            // Clearing prepared makes the next start() request a token again rather than wait for
            // one.
            prepared = false
            onDeviceAddListener?.onDeviceAddStatus(DeviceAddStatus.FAILED, exception)
        }

        override fun onResponse(request: IoTRequest, response: IoTResponse) {
            prepared = true
            val respData = response.data
            // Only a LivingCreateTokenResp is stored and acted on; any other data leaves the token
            // unset.
            if (respData is LivingCreateTokenResp) {
                livingCreateTokenResp = respData
                // Before start() no listener is set; start() reports STARTED then.
                onDeviceAddListener?.onDeviceAddStatus(DeviceAddStatus.STARTED, null)

                // The reset runs before the handler is registered, so the handler is added after
                // the DEVICE_BIND reset.
                SignalingUserChannel.reset(ResetSignalCodeEnum.DEVICE_BIND)
                registerBindTokenNotifyCallback()

                // Binds here only when start() has already run and a matching notice has already
                // been verified.
                if (started && bindTokenVerified){
                    doBindDevice()
                }
            }
        }
    }

    /**
     * 创建token
     */
    private fun startByBindTokenMode() {
        val callback = StartByBindTokenModeCallback()
        GlobalScope.launch(Dispatchers.IO) {
            // Both lists are empty; only the scene value is set.
            val params = LivingIOTCreateTokenReq(
                productKeyList = listOf(),
                devIdList = listOf(),
                scene = "device_tipphone_bind"
            )
            // The result is delivered to StartByBindTokenModeCallback.
            livingCreateToken(
                params,
                callback
            )
        }
    }

    private class BindDeviceCallback : IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
            // FAILED is reported before stop() because stop() nulls the listener; stop() then also
            // clears the token and the handlers.
            onDeviceAddListener?.onDeviceAddStatus(DeviceAddStatus.FAILED, exception)
            stop()
        }

        override fun onResponse(request: IoTRequest, response: IoTResponse) {
            // Data of any other type produces no status and no stop(), so the flow stays
            // registered.
            val respData = response.data as? UserBindDeviceByTokenResp
            if (respData != null) {
                onDeviceBindSuccessNotify(response.code, respData)
            }
        }

    }

    /**
     * Cancels any earlier timer so that only one poll runs. The first poll fires after 10 s and
     * then every 10 s on the Timer's thread until stop() cancels it.
     */
    private fun startGetDeviceListTask(
        _productKey: String?,
        _deviceName: String?,
        resp: ScanQuickBindResp
    ) {
        deviceListTimer?.let {
            it.cancel()
        }
        deviceListTimer = null
        deviceListTimer = Timer()
        deviceListTimer?.schedule(
            GetDeviceListTask(
                _productKey,
                _deviceName,
                resp),
            10000,
            10000
        )
    }

    /**
     * Holds the productKey and deviceName from start() plus the quick-bind response, and builds a
     * fresh query on every tick.
     */
    private class GetDeviceListTask(
        private val _productKey: String?,
        private val _deviceName: String?,
        private val resp: ScanQuickBindResp
    ) :
        TimerTask() {
        override fun run() {
            val getDeviceListReq: GetDeviceListReq
            // With both values present, the second argument is their concatenation: productKey
            // "pk1" and deviceName "dev9" give "pk1dev9". orderKey is passed in both the first and
            // the third position.
            if (!_productKey.isNullOrEmpty() && !_deviceName.isNullOrEmpty()) {//单设备信息
                getDeviceListReq =
                    GetDeviceListReq(
                        resp.orderKey,
                        "${_productKey}${_deviceName}",
                        resp.orderKey,
                        resp.orderName,
                        resp.queryTag
                    )
            } else {
                // The same concatenation is used here; a string template writes a null as "null",
                // so a missing productKey gives for example "nulldev9".
                if (resp.orderKey.isNullOrEmpty() || resp.orderName.isNullOrEmpty()) {//单设备信息
                    getDeviceListReq = GetDeviceListReq(
                        resp.orderKey,
                        "${_productKey}${_deviceName}",
                        resp.orderKey,
                        resp.orderName,
                        resp.queryTag
                    )
                } else { //产品列表查询
                    // Only when orderKey and orderName are both present is the query made without
                    // a device filter.
                    getDeviceListReq = GetDeviceListReq(
                        resp.orderKey,
                        null,
                        resp.orderKey,
                        resp.orderName,
                        resp.queryTag
                    )
                }
            }
            // The request runs on IO rather than the Timer thread. Responses from different ticks
            // can therefore overlap, and claimResult lets only one of them report.
            GlobalScope.launch(Dispatchers.IO) {
                GetDeviceListApi.getDeviceList(getDeviceListReq, GetDeviceListCallback())
            }

        }
    }

    private class GetDeviceListCallback : GetDeviceListApi.GetDeviceListCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError?) {
            // Any single failed poll ends the whole flow: it reports FAILED, and stop() cancels
            // the timer.
            onDeviceAddListener?.onDeviceAddStatus(DeviceAddStatus.FAILED, exception)
            stop()
        }

        override fun onResponse(
            request: IoTRequest?,
            response: IoTResponse?,
            getDeviceListResp: GetDeviceListResp?
        ) {
            // A null list response is ignored, and the next tick tries again.
            getDeviceListResp?.apply {
                //获取设备列表有数据，就说明添加设备成功了
                if (claimResult()) {
                    // This branch keeps the claim and stops the flow, so neither the signal nor a
                    // later poll reports afterwards.
                    if (this.taskStatus == -100002 && !this.failedDiff.isNullOrEmpty()) {//有部分数据失败
                        onDeviceAddListener?.onDeviceAddStatus(
                            DeviceAddStatus.FAILED,
                            IoTSDKError(IoTSDKError.REQUEST_FAILED_ERROR, this.failedDiff)
                        )
                        stop()
                        return
                    }

                    // Both clauses require isSuccess(). The second admits any device with a
                    // non-empty productKey and a non-null deviceName, not just the target.
                    val previousSuccessDevices = previousDevices?.filter {
                        (it.isSuccess() && it.productKey == productKey && it.deviceName == deviceName)
                                || (it.isSuccess() && it.productKey?.isNotEmpty() == true && it.deviceName != null)
                    }
                    // Same filter as above with isOnline() added, applied to the current device
                    // list.
                    val successDevices =
                        getDeviceListResp.devices?.filter {
                            (it.isSuccess() && it.isOnline() && it.productKey == productKey && it.deviceName == deviceName)
                                    || (it.isSuccess() && it.isOnline() && it.productKey?.isNotEmpty() == true && it.deviceName != null)
                        }


                    // The first successful online device is chosen by default; if earlier
                    // successes exist, the first device not among them is preferred. For example,
                    // previous {pk1devA} and current [pk1devA, pk1devB] select pk1devB.
                    var currentSuccessOnlineDevice: DeviceInfo? = null
                    if (!successDevices.isNullOrEmpty()) {
                        currentSuccessOnlineDevice = successDevices[0]
                        if (!previousSuccessDevices.isNullOrEmpty() && previousSuccessDevices.isNotEmpty()) {
                            val previousSet = previousSuccessDevices.map {
                                "${it.productKey}${it.deviceName}"
                            }.toSet()
                            for (device in successDevices) {
                                val key = "${device.productKey}${device.deviceName}"
                                if (!previousSet.contains(key)) {
                                    currentSuccessOnlineDevice = device
                                    break
                                }
                            }
                        }
                    }
                    // Success requires the chosen device to match the productKey/deviceName given
                    // to start(). If start() received nulls, this check never passes and the polls
                    // go on until stop().
                    if (!currentSuccessOnlineDevice?.productKey.isNullOrEmpty()
                        && currentSuccessOnlineDevice?.productKey == productKey
                        && currentSuccessOnlineDevice?.deviceName == deviceName
                    ) {
                        // Code 0 with the chosen device's JSON as the message.
                        onDeviceAddListener?.onDeviceAddStatus(
                            DeviceAddStatus.SUCCESS,
                            IoTSDKError(0, JsonUtils.toJsonString(currentSuccessOnlineDevice))
                        )

                    } else {
                        // Not listed online yet: the claim is given back, so that the next poll or
                        // the bind-result signal can still report the device.
                        bindTokenVerified = false
                        return
                    }
                    // stop() runs after reporting, because it nulls the listener; the iotId is
                    // read from the local variable, which stop() does not touch.
                    stop()
                    val _iotId = currentSuccessOnlineDevice?.iotId
                    // The time-zone property is set only when the chosen device has an iotId.
                    if (!_iotId.isNullOrEmpty()) {
                        setPanelProperties(_iotId)
                    }

                }
            }

        }

    }


    @JvmStatic
    fun getConfigProductKeys(listener: OnResultListener<BindProductConfigRsp>? = null) {
        val listenerWrapper = OnResultListenerWrapper<BindProductConfigRsp>(listener)
        // Runs on IO. The key set of the returned map becomes the product key list.
        GlobalScope.launch(Dispatchers.IO) {
            // A null result is reported through onError with a default IoTSDKError. The cache
            // maps each product key to its thumb.
            val rsp =
                requestSampleCache.request(mapOf<String, Any>())?.let { BindProductConfigRsp(it.keys.toList()) }
            rsp?.let {
                listenerWrapper.onResult(it)
            }?: listenerWrapper.onError(IoTSDKError())
        }
    }

    /**
     * Marks the flow prepared at once. In BIND_TOKEN mode it also requests the token, so the
     * random is ready before start(); other modes only record the mode.
     */
    @JvmStatic
    fun prepare(bindMode: DeviceBindModeEnum) {
        prepared = true
        this.bindMode = bindMode
        if (bindMode == DeviceBindModeEnum.BIND_TOKEN) {
            //绑定令牌模式
            startByBindTokenMode()
        }
    }

    /**
     * Starts with a null target. In scan mode that reports FAILED with a parameter error; in
     * bind-token mode the bind request carries null key and name.
     */
    @JvmStatic
    fun start() {
        start(null, null)
    }

    @JvmStatic
    fun start(listener: OnDeviceAddListener) {
        // The listener is set first so that the STARTED report from start() can reach it.
        setOnDeviceAddListener(listener)
        start()
    }

    @JvmStatic
    fun start(productKey: String?, deviceName: String?, listener: OnDeviceAddListener) {
        IoTLogger.i(TAG, "call start productKey=${productKey} deviceName=${deviceName}  listener=$listener")
        setOnDeviceAddListener(listener)
        start(productKey, deviceName)
    }

    /**
     * 一键扫描扫描添加
     */
    @JvmStatic
    fun start(productKey: String?, deviceName: String?) {
        IoTLogger.i(TAG, "call start productKey=${productKey} deviceName=${deviceName}")
        this.productKey = productKey
        this.deviceName = deviceName
        // Set before branching, so a token response arriving later still binds if its notice has
        // been verified.
        started = true
        if (bindMode == DeviceBindModeEnum.BIND_TOKEN) {
            //绑定令牌模式
            if (!prepared){
                // The token callback reports STARTED once the token arrives, and by then the
                // listener set just before is in place.
                startByBindTokenMode()
            } else {
               // The token is there: the add has started (its random goes into the QR code).
               if (livingCreateTokenResp != null) {
                   onDeviceAddListener?.onDeviceAddStatus(DeviceAddStatus.STARTED, null)
               }
               // A notice verified between prepare() and start() is bound now.
               if (bindTokenVerified){
                   doBindDevice()
               }
            }

        } else if (bindMode == DeviceBindModeEnum.SCAN_QUICK_ACTIVE) {
            //一键扫描模式
            if ((!productKey.isNullOrEmpty() && !deviceName.isNullOrEmpty())
            ) {
                onDeviceAddListener?.onDeviceAddStatus(DeviceAddStatus.STARTED,null)
                val req = QuickBindDeviceReq(productKey, deviceName, origin)
                val wrapper = IoTCallbackWrapper(object : IoTCallback {
                        override fun onFailure(
                            request: IoTRequest?,
                            exception: IoTSDKError
                        ) {
                            // Failure does not call stop(), so the listener, the started flag and
                            // the target stay set.
                            onDeviceAddListener?.onDeviceAddStatus(DeviceAddStatus.FAILED, exception)
                        }

                        override fun onResponse(
                            request: IoTRequest,
                            response: IoTResponse
                        ) {
                            // If the data is not a ScanQuickBindResp, the signal handler is still
                            // registered but no polling starts.
                            val resp = response.data as? ScanQuickBindResp

                            bindResultCallback = EventEmitter.EventCallback { args ->
                                if (bindTokenVerified){
                                    return@EventCallback
                                }

                                // A safe cast, so unexpected arguments yield null params rather
                                // than throwing.
                                val params = args[0] as? SignallingDeviceReqParams
                                val data = JsonUtils.parseJson(JsonUtils.toJsonString(params?.params))
                                // A missing code becomes -1, which takes the FAILED branch below.
                                val _code = data?.getInteger("code") ?: -1
                                val _message = data?.getString("message")
                                val _resp = JsonUtils.parseJson(
                                    data?.getString("data"),
                                    UserBindDeviceByTokenResp::class.java
                                )
                                // A signal whose data does not parse into a response is ignored.
                                if (_resp != null) {
                                    val respProductKey = _resp.productKey
                                    val respDeviceName = _resp.deviceName
                                    // Without productKey or deviceName in the signal, the iotId
                                    // must equal the concatenated target: "pk1" and "dev9" expect
                                    // iotId "pk1dev9". Otherwise key and name must match start()'s
                                    // arguments.
                                    if (respProductKey.isNullOrEmpty() || respDeviceName.isNullOrEmpty()){
                                        val iotId = productKey + deviceName
                                        if (iotId != _resp.iotId){
                                            return@EventCallback
                                        }
                                    } else {
                                        if (_resp.productKey != productKey || _resp.deviceName != deviceName){
                                            return@EventCallback
                                        }
                                    }

                                    // The claim is taken only after the target matches, so signals
                                    // for other devices never consume it. If the poll already
                                    // claimed the result, this returns.
                                    if (!claimResult()) return@EventCallback
                                    // Any code other than 200 reports FAILED with the signal's
                                    // message and ends the flow.
                                    if (_code != 200) {
                                        onDeviceAddListener?.onDeviceAddStatus(
                                            DeviceAddStatus.FAILED,
                                            IoTSDKError(_code, _message)
                                        )
                                        stop()
                                    } else {
                                        onDeviceBindSuccessNotify(_code, _resp)
                                    }
                                }
                            }

                            // Same off-then-on registration on both channels as in bind-token
                            // mode.
                            SignalingUserChannel.reset(ResetSignalCodeEnum.DEVICE_BIND)
                            if (SignalingUserChannel.has(deviceBindResultNotifyCmd)) {
                                SignalingUserChannel.off(deviceBindResultNotifyCmd)
                            }
                            SignalingUserChannel.on(deviceBindResultNotifyCmd, bindResultCallback!!)
                            if (SignalingDeviceMgr.has(deviceBindResultNotifyCmd)) {
                                SignalingDeviceMgr.off(deviceBindResultNotifyCmd)
                            }
                            SignalingDeviceMgr.on(deviceBindResultNotifyCmd, bindResultCallback!!)
                            // Passes start()'s productKey and deviceName, which this lambda
                            // captures, to the poll.
                            resp?.apply {
                                startGetDeviceListTask(productKey, deviceName, this)
                            }


                        }
                    })
                GlobalScope.launch(Dispatchers.IO) {
                    quickBindDevice(req, wrapper)
                }
            } else {
                onDeviceAddListener?.onDeviceAddStatus(
                    DeviceAddStatus.FAILED,
                    IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR)
                )
            }
        }
    }

    @JvmStatic
    fun stop() {
        IoTLogger.i(TAG, "call stop")
        // Tears down every path that could still report: the timer, the two signal handlers on
        // both channels, the listener and the claim flag. bindMode and origin are kept.
        deviceListTimer?.cancel()
        deviceListTimer = null
        livingCreateTokenResp = null
        SignalingUserChannel.off(clientBindTokenNotifyCmd)
        SignalingDeviceMgr.off(clientBindTokenNotifyCmd)
        bindTokenNotifyCallback =null
        SignalingUserChannel.off(deviceBindResultNotifyCmd)
        SignalingDeviceMgr.off(deviceBindResultNotifyCmd)
        bindResultCallback=null
        onDeviceAddListener = null
        prepared = false
        bindTokenVerified = false
        started = false
        productKey = null
        deviceName = null
    }

    @Deprecated(
        "use prepare(bindMode: DeviceBindModeEnum) instead",
        ReplaceWith("UserDeviceAdd.prepare(bindMode)", "com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceAdd.prepare")
    )
    @JvmStatic
    fun setBindMode(bindMode: DeviceBindModeEnum) {
        // Delegates to prepare(), which therefore also requests a token in BIND_TOKEN mode.
        prepare(bindMode)
    }

    @JvmStatic
    fun setOnDeviceAddListener(listener: OnDeviceAddListener) {
        IoTLogger.i(TAG,"call setOnDeviceAddListener  $listener")
        // Replaces any earlier listener; every status report goes through this wrapper.
        onDeviceAddListener = MainThreadDeviceAddListener(listener)
    }

    @JvmStatic
    fun setOrigin(origin: String?) {
        // Takes effect only at the next scan-mode start().
        this.origin = origin
    }


    /**
     * PanelDevice is looked up by reflection, so this class compiles and runs without it.
     */
    private fun setPanelProperties(iotId: String?) {
        try {
            val cls = Class.forName("com.ixleto.iot.appsdk.libthing.PanelDevice")
            val dstMethod = cls.getDeclaredMethod(
                "setProperties",
                String::class.java,
                Int::class.javaObjectType,
                Map::class.java,
                IoTCallback::class.java
            )
            // The map carries the zone ID and "GMT" plus strTimeZone; if strTimeZone were
            // "+08:00", the offset would be "GMT+08:00".
            val tzResult = TimeZoneUtils.getTimeZoneSetting()

            val map = mapOf(
                "TimezoneOffset" to mapOf(
                    "tz" to tzResult.strTimeZoneID,
                    "offset" to "GMT" + tzResult.strTimeZone
                )
            )
            // Called with the Class object as receiver, a null second argument and no callback.
            dstMethod.invoke(cls, iotId, null, map, null)
        } catch (e: Exception) {
            IoTLogger.w(TAG, "not found libthing.PanelDevice", e)
        } catch (e: Error) {
            IoTLogger.w(TAG, "not found libthing.PanelDevice", e)
        }
    }


    /**
     * Empty before a token arrives and after stop().
     */
    @JvmStatic
    val bindToken: String
        get() = livingCreateTokenResp?.random.orEmpty()

    @Deprecated(
        "",
        ReplaceWith("UserDeviceAdd.bindToken", "com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceAdd.bindToken")
    )
    @JvmStatic
    val random: String
        get() = livingCreateTokenResp?.random.orEmpty()

    /**
     * Unlike the other requests here, it is not wrapped in a coroutine; the caller's callback goes
     * straight to authRequest. It uses no flow state.
     */
    @JvmStatic
    fun getByProductKey(getByProductKeyReq: GetByProductKeyReq, ioTCallback: IoTCallback) {
        GatewayAPIUtil.authRequest(
            "/client/thing/allProductInfo/getByProductKey",
            getByProductKeyReq,
            ioTCallback,
            GetByProductKeyResp::class.java
        )
    }
    /**
     * Independent of the device-add flow state. It runs on IO, and the callback gets onFailure
     * when the result carries an error; otherwise it gets onResponse with the request and response
     * asserted non-null.
     */
    @JvmStatic
    fun quickBindTestDevice(params: UserQuickBindTestDeviceReq, ioTCallback: IoTCallback){
        val wrapper = IoTCallbackWrapper(ioTCallback)
        GlobalScope.launch(Dispatchers.IO) {
            val result = GatewayAPIUtil.authRequest(
                "/client/test/device/quick/bind",
                params,
                UserBindDeviceByTokenResp::class.java,
                3
            )
            result.error?.let { wrapper.onFailure(result.request, it) } ?: wrapper.onResponse(result.request!!, result.response!!)
        }
    }
}
