/*
 * Queues outgoing data-channel commands for one device, sends them one at a time with a minimum
 * gap, and relays channel events to an outside listener. Callers enqueue through sendCmdData,
 * which either starts processSendQueue at once or creates the channel and waits. When the channel
 * reports STATE_SUCCESS, onStatusChange moves pendingQueue into sendQueue and starts draining.
 * Replies come back through signalDataChannelListener into eventEmitter under the key method+id,
 * where sendCmdData registered a one-shot listener with a timeout. destroy closes the channel,
 * empties both queues and removes all emitter listeners.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @className OperateByDataChannel
 * @description 控制类（控制发送间隔，失败重试等）
 *
 */
open class OperateByDataChannel @JvmOverloads constructor(
        val context: Context,
        val deviceInfo: IoTDeviceInfo,
        val sendControlInternal: Long = 50,
        val sendDataTimeout: Int = 30000,
        val retryMax: Int = 1,
        val sendControlQueueSizeMax: Int = -1,
        val dataChannelParams: DataChannelParams? = null
) : IIoTDataChannel, IoTOnDataChannelListener {

    companion object

    /**
     * Stays null until createChannel runs, and destroyChannel sets it back to null, so the next
     * send builds a new channel.
     */
    @Volatile
    private var sigCmdChannel: SigCmdDataChannel? = null

    private var dataChannelListener: IoTOnDataChannelListener? = null
    private val eventEmitter by lazy { EventEmitter() }

    /**
     * expired is an absolute deadline in epoch milliseconds (enqueue time plus timeoutMs).
     * eventKey is set only when both a listener and reqParams were given.
     */
    data class SendQueueItem(
            val businessBatchId:String,
            val cmdId: Int,
            val reqParams: SignallingReqParams?,
            val listener: OnResultListener<DataChanelSigRsp>?,
            val eventKey: String?,
            val expired: Long,
            val data: ByteArray?
    )

    /**
     * Device-initiated requests are emitted under their method name on the same child thread.
     * Responses are emitted under method+id, which is the eventKey that sendCmdData registered.
     */
    val signalDataChannelListener = object : OnSignalDataChannelListener {
        override fun onReceiveData(data: SignallingDeviceReqParams, body: ByteArray) {
            eventEmitter.emit(EventEmitter.EmitInThreadModeEnum.SameChildThread, data.method, data, body)
        }

        override fun onResponseData(data: SignallingRsp, body: ByteArray) {
            eventEmitter.emit(data.method + data.id, data, body)
        }
    }

    // 待发送命令列表
    private val sendQueue = ConcurrentLinkedQueue<SendQueueItem>()
    /**
     * Whatever this holds is moved into sendQueue, ahead of nothing, once the channel reports
     * STATE_SUCCESS.
     */
    private val pendingQueue = ConcurrentLinkedQueue<SendQueueItem>()

    /**
     * Time of the last real send. It is read and written inside the synchronized block to enforce
     * sendControlInternal.
     */
    @Volatile
    private var lastSendTime = 0L

    override fun isConnecting(): Boolean {
        return sigCmdChannel?.isConnecting ?: false
    }

    fun addEventListener(name: String, callback: PanoramicStitchingOnImgArrived) {
        eventEmitter.on(name, callback)
    }

    /**
     * Does nothing while a channel exists. Registering this object as the channel's listener is
     * what routes status changes back to onStatusChange.
     */
    fun createChannel() {
        if (sigCmdChannel != null) {
            return
        }
        sigCmdChannel = SigCmdDataChannel(context = context,
                deviceInfo = deviceInfo,
                retryMax, sendDataTimeout, dataChannelParams)
        sigCmdChannel?.setOnDataChannelListener(this)
        sigCmdChannel?.setOnSignalDataChannelListener(signalDataChannelListener)
        IoTLogger.i("OperateByDataChannel", "${deviceInfo.deviceName} createChannel $sigCmdChannel $this")
    }

    override fun isSupport(): Boolean {
        return deviceInfo.isSupportSDKAbility(DeviceSDKAbilityEnum.SDK_ABILITY_DATA_CHANNEL)
    }

    fun destroyChannel() {
        IoTLogger.d("OperateByDataChannel", "${deviceInfo.deviceName} destroyChannel $this")
        sigCmdChannel?.apply {
            destroy()
            sigCmdChannel = null
        }
    }

    override fun destroy() {
        IoTLogger.i("OperateByDataChannel", "${deviceInfo.deviceName} destroy $this")
        destroyChannel()
        sendQueue.clear()
        pendingQueue.clear()
        eventEmitter.off()
    }

    /**
     * Called by the garbage collector and runs the full destroy, so queues and emitter listeners
     * are released even without an explicit destroy call.
     */
    protected fun finalize() {
        IoTLogger.i("OperateByDataChannel", "${deviceInfo.deviceName} finalize $this")
        destroy()
    }

    override fun onStatusChange(status: DataChannelStateEnum, code: Int) {
        // When an external listener is set, status is also forwarded to it.
        if (dataChannelListener != null) {
            dataChannelListener?.onStatusChange(status, code)
        }
        run {
            when (status) {
                // Success is the only state that triggers sending. Other states are only
                // forwarded.
                DataChannelStateEnum.STATE_SUCCESS -> {
                    sendQueue.addAll(pendingQueue)
                    pendingQueue.clear()
                    processSendQueue()
                }
                else -> {

                }
            }
        }
    }

    override fun onData(cmdId: Int, body: ByteArray) {
        dataChannelListener?.onData(cmdId, body)
    }

    override fun onDataBuffered(previousAmount: Long) {
        dataChannelListener?.onDataBuffered(previousAmount)
    }

    /**
     * Setting a listener also creates the channel if there isn't one yet.
     */
    override fun setOnDataChannelListener(onDataChannelListener: IoTOnDataChannelListener?) {
        dataChannelListener = onDataChannelListener
        createChannel()
    }

    fun sendCmdData(businessBatchId: String,
                    cmdId: Int,
                    data: ByteArray) {
        IoTLogger.d("OperateByDataChannel", "${deviceInfo.deviceName} sendCmdData cmdId=$cmdId size=${data.size} $this")
        // Accepted cmdId values run from 1 to 1000. Payloads may be at most 128 * 1024 = 131072
        // bytes. Either failure throws before anything is queued.
        if (!(1 <= cmdId && cmdId < 1001)) {
            throw IoTSDKError(ErrorCode.DATA_CHANNEL_CMD_ERROR)
        }
        if (data.size > 128 * 1024) {
            throw IoTSDKError(ErrorCode.DATA_CHANNEL_DATA_SIZE_ERROR)
        }
        sendCmdData(businessBatchId, cmdId, null, data, null)
    }

    internal fun sendCmdData(
            businessBatchId:String,
            cmdId: Int,
            reqParams: SignallingReqParams?,
            data: ByteArray?,
            onResultListener: OnResultListener<DataChanelSigRsp>?,
            timeoutMs: Long = 20_000,
    ) {
        // With both a listener and reqParams, a one-shot listener plus a timeout task is
        // registered under method+id before queuing. That lets the reply, or the timeout, reach
        // the caller.
        val eventKey =
                if (onResultListener != null && reqParams != null) {
                    (reqParams.method + reqParams.id).apply {
                        IoTLogger.d("OperateByDataChannel", "${deviceInfo.deviceName} sendMessageCallback eventKey=$this timeoutMs=$timeoutMs")
                        val onceListener = SendCmdDataListener(onResultListener)
                        val timeoutTasker = SendCmdDataTimeoutTask(onResultListener, timeoutMs)
                        eventEmitter.once(this, onceListener, timeoutTasker)
                    }
                } else {
                    // The cap applies only to items without a reply listener, and -1 disables it.
                    // With a max of 10 and 11 items queued, the oldest is dropped and gets
                    // DATA_CHANNEL_QUEUE_REACH_MAX before the new item is added. The queue can
                    // therefore hold max+1 items.
                    if (sendControlQueueSizeMax > 0 && sendQueue.size > sendControlQueueSizeMax) {
                        sendQueue.poll()?.let { item ->
                            item.eventKey?.let {
                                eventEmitter.off(it)
                            }
                            item.listener?.onError(IoTSDKError(ErrorCode.DATA_CHANNEL_QUEUE_REACH_MAX))
                        }
                    }
                    null
                }

        val item = SendQueueItem(
                businessBatchId,
                cmdId,
                reqParams,
                onResultListener,
                eventKey,
                System.currentTimeMillis() + timeoutMs,
                data = data
        )
        sendQueue.add(item)

        // If the channel isn't usable yet, the item stays queued. createChannel is then a no-op
        // when a channel already exists.
        if (sigCmdChannel?.isValidChannel == true) {
            IoTLogger.i("OperateByDataChannel", "${deviceInfo.deviceName} sendCmdData $businessBatchId $cmdId ${JsonUtils.toJsonString(reqParams)} ${data?.size} $this")
            processSendQueue()
        } else {
            IoTLogger.d("OperateByDataChannel", "${deviceInfo.deviceName} sendCmdData wait connect $businessBatchId $cmdId ${reqParams?.id} ${data?.size} $this")
            createChannel()
        }
    }

    override val isValidChannel: Boolean
        get() = sigCmdChannel?.isValidChannel == true
    /**
     * Sends at most one item per call and then reschedules itself. It stops only when sendQueue is
     * empty.
     */
    private fun processSendQueue() {
        synchronized(this) {
            if (sendQueue.isEmpty()) {
                return
            }
            if (isValidChannel) {
                val curTime = System.currentTimeMillis()
                // Example: with a gap of 50, a last send at 1000 and now at 1030, 30 is not over
                // 50, so the call retries after 50 ms. At 1080 the item is sent.
                if (curTime - lastSendTime > sendControlInternal) {
                    lastSendTime = curTime
                } else {

                    GlobalScope.launch {
                        delay(sendControlInternal.coerceAtLeast(1))
                        processSendQueue()
                    }
                    return
                }
                sendQueue.poll()?.let { item ->
                    IoTLogger.i("OperateByDataChannel", "${deviceInfo.deviceName} realSendCmdData queueSize=${sendQueue.size} ${item.businessBatchId} ${item.cmdId} ${JsonUtils.toJsonString(item.reqParams)} ${item.data?.size} $this")
                    // Items past their deadline are polled and dropped here without being sent.
                    if (item.expired > curTime) {
                        val rt = sigCmdChannel?.sendSigCmdData(item.businessBatchId, item.cmdId, item.data, item.reqParams)
                        // A send timeout empties the whole queue and reports STATE_ERROR, which
                        // reaches the outside listener through onStatusChange. It then removes
                        // this item's reply listener and fails the item's listener.
                        if (rt == SigCmdDataChannel.POLARISRtcErrorCode.POLARIS_RTC_RES_DATA_CHANNEL_TIMEOUT.code) {
                            sendQueue.clear()
                            onStatusChange(DataChannelStateEnum.STATE_ERROR, ErrorCode.DATA_CHANNEL_SEND_TIMEOUT.code)
                            item.eventKey?.let {
                                eventEmitter.off(it)
                            }
                            item.listener?.onError(IoTSDKError(ErrorCode.DATA_CHANNEL_SEND_TIMEOUT))
                        }
                    }
                }
            }
            // Reached after a send attempt or while the channel is invalid. The queue is polled
            // again every interval, with at least 1 ms between checks.
            GlobalScope.launch {
                delay(sendControlInternal.coerceAtLeast(1))
                processSendQueue()
            }
        }
    }
}
