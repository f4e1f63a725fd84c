/*
 * Accepts a device share: an AcceptShareDevice intent passes its key to the SDK share manager,
 * whose asynchronous callback reports the result. Every outcome becomes a one-shot toast effect
 * rather than a state change, so the state stays at its initial value. Effects are sent from
 * coroutines in viewModelScope because the SDK calls back through plain, non-suspending methods.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import androidx.lifecycle.viewModelScope

import com.talmerex.robrtc.base.BaseMVIViewModel
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceShareMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ScanBindByShareQrcodeRsp

import kotlinx.coroutines.launch

class ShareDeviceViewModel :
    BaseMVIViewModel<ShareDeviceIntent, ShareDeviceState, ShareDeviceEffect>() {
    override fun initialState(): ShareDeviceState {
        return ShareDeviceState()
    }

    override suspend fun processIntent(intent: ShareDeviceIntent) {
        when (intent) {
            is ShareDeviceIntent.AcceptShareDevice -> {
                acceptShareDevice(intent.qrKey)
            }
        }
    }

    /**
     * Starts the bind request and returns at once; the outcome arrives later through the callback.
     */
    private fun acceptShareDevice(qrKey: String) {
        DeviceShareMgr.scanBindByShareQrcode(qrKey, object : IoTCallback {
            // The error is not inspected, so every SDK failure gives the same error toast.
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                viewModelScope.launch {
                    sendEffect(ShareDeviceEffect.ShowErrorToast("分享设备失败"))
                }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                // A response with null data counts as a failure, so it shows the same error toast
                // as onFailure and returns before the success toast.
                val result: ScanBindByShareQrcodeRsp? = response.data as ScanBindByShareQrcodeRsp?
                if (result == null) {
                    viewModelScope.launch {
                        sendEffect(ShareDeviceEffect.ShowErrorToast("分享设备失败"))
                    }
                    return
                }
                viewModelScope.launch {
                    sendEffect(ShareDeviceEffect.ShowSuccessToast("分享设备成功"))
                }
            }
        })
    }

}
