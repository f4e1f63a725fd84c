/*
 * Drives one device-binding session as a state machine held in a singleton. prepareConfig stores
 * the add type and parameters and moves to PREPARE. startConfig hands the product key and device
 * name to UserDeviceAdd, whose callbacks move the status to PREPARED, SUCCESS or FAILED. Apart
 * from the reset in stopConfig, status changes go through onDeviceAddStatus. It records each
 * change and reports it both to emitter subscribers added by on and to the single listener given
 * to prepareConfig. Entering PREPARED starts a timeout timer whose task fails the session, and
 * stopConfig tears the session down and returns the status to PREPARE.
 */
package com.talmerex.appsdk.libdeviceconfigmgr

import com.talmerex.appsdk.libdeviceconfigmgr.enums.DeviceAddType
import com.talmerex.appsdk.libdeviceconfigmgr.enums.DeviceConfigStatus
import com.talmerex.appsdk.libdeviceconfigmgr.model.DeviceAddParams
import com.talmerex.appsdk.libdeviceconfigmgr.model.DeviceAddQRParams
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libuserdevicemgr.OnDeviceAddListener
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceAdd
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceBindModeEnum
import java.util.Timer

/**
 * 绑定设备
 */
object DeviceConfigMgr {

    private const val TAG = "DeviceConfigMgr"

    /**
     * 配网状态
     */
    private const val STATUS_CHANGE = "bindStatusChange";

    /**
     * 事件
     */
    private var mEventEmitter: EventEmitter? = null

    /**
     * Set in prepareConfig; WIRED picks the bind mode in startConfig, and DEMO_SCAN and SCAN are
     * the only types getAppQRCodeData builds a payload for.
     */
    private var deviceAddType: DeviceAddType? = null

    /**
     * Kept across stopConfig and left unchanged when prepareConfig gets null, so startConfig can
     * run again with the last stored parameters.
     */
    private  var deviceAddParams: DeviceAddParams? = null

    /**
     * Null until the first prepareConfig; the guards in the add callbacks read it to drop
     * callbacks that arrive in the wrong state.
     */
    var deviceConfigStatus: DeviceConfigStatus? = null

    /**
     * 超时任务定时器
     */
    private var mTimeoutTaskTimer: Timer? = null

    /**
     * Cleared by stopConfig, so it gets no events after a success or a timeout.
     */
    private var onDeviceConfigStatusListener: OnDeviceConfigStatusListener? = null

    /**
     * 准备配置
     */
    @JvmStatic
    fun prepareConfig(
        type: DeviceAddType,
        deviceParams: DeviceAddParams?,
    ) {
        // Only this overload makes a fresh emitter, so subscribers registered through on receive
        // events only after it has run.
        mEventEmitter = EventEmitter()
        prepareConfig(type, deviceParams, null)
    }

    /**
     * 准备配置
     */
    @JvmStatic
    fun prepareConfig(
        type: DeviceAddType,
        deviceParams: DeviceAddParams?,
        listener: OnDeviceConfigStatusListener?
    ) {
        IoTLogger.d(
            TAG,
            "call prepareConfig type=$type deviceParams=$deviceParams"
        )
        deviceAddType = type
        deviceParams?.let {
            deviceAddParams = deviceParams
            UserDeviceAdd.setOrigin(deviceParams.origin)
        }
        onDeviceConfigStatusListener = listener
        // Moves to PREPARE and notifies; PREPARE is the state startConfig requires.
        onDeviceAddStatus(DeviceConfigStatus.PREPARE, null)
    }

    /**
     * 解析设备二维码
     */
    fun parseDeviceQRCodeData(qrcodeStr: String) {

    }

    /**
     * 获取APP二维码
     */
    @JvmStatic
    fun getAppQRCodeData(
        params: DeviceAddQRParams
    ): String {
        // Returns an empty string until UserDeviceAdd has reported STARTED and the status has
        // become PREPARED.
        if (deviceConfigStatus != DeviceConfigStatus.PREPARED) {
            IoTLogger.d(TAG, "need DeviceAddStatus.PREPARED, current status: $deviceConfigStatus")
            return ""
        }
        if (deviceAddType == DeviceAddType.DEMO_SCAN) {
            val deviceConfigMap = mutableMapOf(
                "ssid" to params.ssid,
                "pwd" to params.wifiPwd,
                "type" to params.pwdType.value,
                "random" to UserDeviceAdd.bindToken
            )
            // The payload is a JSON object with ssid, pwd, type and random; regionId is added only
            // when the region type differs from REGION_CHINA_ONLY.
            if (IoTCfgCenter.IOT_REGION_TYPE != "REGION_CHINA_ONLY") {
                deviceConfigMap["regionId"] = IoTServiceHostMgr.REGION_ID
            }
            return JsonUtils.toJsonString(deviceConfigMap)
        } else if (deviceAddType == DeviceAddType.SCAN) {
            val deviceConfigMap = mutableMapOf(
                "ssid" to params.ssid,
                "pwd" to params.wifiPwd,
                "type" to params.pwdType.value,
                "random" to UserDeviceAdd.bindToken
            )
            if (IoTCfgCenter.IOT_REGION_TYPE != "REGION_CHINA_ONLY") {
                deviceConfigMap["regionId"] = IoTServiceHostMgr.REGION_ID
            }
            return JsonUtils.toJsonString(deviceConfigMap)
        } else {
            // Any other add type, such as WIRED, gets an empty string.
            return ""
        }
    }

    /**
     * 开启配网
     */
    @JvmStatic
    fun startConfig() {
        IoTLogger.d(TAG, "call startConfig $deviceConfigStatus")
        val params = deviceAddParams
        // Does nothing unless the status is PREPARE and parameters were stored, so a second call
        // while a session is running is ignored.
        if (deviceConfigStatus == DeviceConfigStatus.PREPARE && params != null) {
            // 开始设备绑定
            UserDeviceAdd.setBindMode(
                if (deviceAddType == DeviceAddType.WIRED) {
                    // 有线 扫码免密绑定
                    DeviceBindModeEnum.SCAN_QUICK_ACTIVE
                } else {
                    DeviceBindModeEnum.BIND_TOKEN
                }
            )
            UserDeviceAdd.start(
                params.productKey,
                params.deviceName,
                object : OnDeviceAddListener {
                    // For example, if the timeout has already fired, stopConfig has reset the
                    // status to PREPARE, so a later SUCCESS fails the PREPARED check and is
                    // dropped.
                    override fun onDeviceAddStatus(status: DeviceAddStatus, error: IoTSDKError?) {
                        when (status) {
                            DeviceAddStatus.STARTED -> {
                                if (deviceConfigStatus == DeviceConfigStatus.PREPARE) {
                                    onDeviceAddStatus(DeviceConfigStatus.PREPARED, error)
                                    startTimeoutTask()
                                }
                            }
                            DeviceAddStatus.SUCCESS -> {
                                if (deviceConfigStatus == DeviceConfigStatus.PREPARED) {
                                    onDeviceAddStatus(DeviceConfigStatus.SUCCESS, error)
                                    // stopConfig clears the listener and emitter after SUCCESS has
                                    // been delivered, so no later event reaches them.
                                    stopConfig()
                                }
                            }
                            DeviceAddStatus.FAILED -> {
                                // A request refused before it starts (empty product key or device
                                // name) fails from PREPARE.
                                if (deviceConfigStatus == DeviceConfigStatus.PREPARED || deviceConfigStatus == DeviceConfigStatus.PREPARE) {
                                    onDeviceAddStatus(DeviceConfigStatus.FAILED, error)
                                    // Only the timer is stopped here; the status stays FAILED,
                                    // which blocks startConfig until stopConfig or prepareConfig
                                    // resets it to PREPARE.
                                    stopTimeoutTask()
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * 停止配置/异常兜底
     */
    @JvmStatic
    fun stopConfig() {
        IoTLogger.d(TAG, "call stopConfig")
        mEventEmitter?.off()
        mEventEmitter = null
        onDeviceConfigStatusListener = null
        // UserDeviceAdd is stopped only once some status has been recorded.
        if (deviceConfigStatus != null) {
            UserDeviceAdd.stop()
        }
        stopTimeoutTask()
        // Set directly without notifying, since the listener and emitter were already dropped
        // above.
        deviceConfigStatus = DeviceConfigStatus.PREPARE
    }

    /**
     * 监听配网进度
     */
    @JvmStatic
    fun on(
        listener: OnDeviceConfigStatusListener
    ) {
        // Has no effect when no emitter exists, for example after stopConfig until the
        // two-argument prepareConfig runs again.
        mEventEmitter?.on(STATUS_CHANGE) { args ->
            val type =
                args[0] as DeviceConfigStatus
            var error: IoTSDKError? = null
            // The error is at index 1 only when onDeviceAddStatus emitted one.
            if (args.size > 1) {
                error = args[1] as IoTSDKError?
            }
            listener.onDeviceAddStatus(type, error)
        };

    }

    /**
     * 配网状态改变
     */
    internal fun onDeviceAddStatus(
        status: DeviceConfigStatus,
        error: IoTSDKError?
    ) {
        // The status is stored before anyone is notified, so listeners that read
        // deviceConfigStatus see the new value.
        deviceConfigStatus = status
        if (error == null) {
            mEventEmitter?.emit(STATUS_CHANGE, status)
        } else {
            mEventEmitter?.emit(STATUS_CHANGE, status, error)
        }
        onDeviceConfigStatusListener?.onDeviceAddStatus(status, error)
    }


    /**
     * 启动超时任务定时器
     */
    private fun startTimeoutTask() {
        // Cancelling first keeps at most one timeout pending.
        stopTimeoutTask()
        val timeoutSecond = deviceAddParams?.timeoutSecond
        // A null or non-positive timeout starts no timer, so the session waits on UserDeviceAdd
        // alone.
        if (timeoutSecond != null && timeoutSecond > 0) {
            IoTLogger.d(TAG, "startTimeoutTask set timeout=$timeoutSecond")
            mTimeoutTaskTimer = Timer()
            // Converts seconds to milliseconds: a timeoutSecond of 60 schedules TimeoutTask after
            // 60000 ms on the timer's own thread.
            mTimeoutTaskTimer!!.schedule(TimeoutTask(), timeoutSecond * 1000.toLong())
        } else {
            IoTLogger.d(TAG, "startTimeoutTask set timeout failed")
        }
    }

    /**
     * 停止超时任务定时器
     */
    private fun stopTimeoutTask() {

        // A cancelled Timer cannot be reused, so startTimeoutTask makes a new one each time.
        mTimeoutTaskTimer?.cancel()
        mTimeoutTaskTimer = null
    }

}
