/*
 * Forwards a GetSharePermission intent's record id and permission list to
 * DeviceShareMgr.setSharePermission, then turns the asynchronous result into effects.
 * processIntent returns as soon as the request is issued. The callback then launches a coroutine
 * in viewModelScope. On failure it sends an error toast whose text comes from mapping the error
 * code through XSErrorUtils. On success it sends a success toast followed by FinishActivity. State
 * stays at its initial value throughout.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import androidx.lifecycle.viewModelScope
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.utils.XSErrorUtils
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceShareMgr
import kotlinx.coroutines.launch

class ChangePermissionViewModel :
    BaseMVIViewModel<ChangePermissionIntent, ChangePermissionState, ChangePermissionEffect>() {
    override fun initialState() = ChangePermissionState()

    override suspend fun processIntent(intent: ChangePermissionIntent) {
        when (intent) {
            is ChangePermissionIntent.GetSharePermission -> {
                DeviceShareMgr.setSharePermission(
                    intent.recordId, intent.permission,object :
                    IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        viewModelScope.launch {
                            sendEffect(ChangePermissionEffect.ShowErrorToast("修改失败：${XSErrorUtils.getErrorMsg(exception.code)}"))
                        }
                    }

                    override fun onResponse(ioTRequest: IoTRequest, ioTResponse: IoTResponse) {
                        viewModelScope.launch {
                            sendEffect(ChangePermissionEffect.ShowSuccessToast("修改成功"))
                            // Sent after the success toast in the same coroutine, so the toast is
                            // queued before the activity is asked to close.
                            sendEffect(ChangePermissionEffect.FinishActivity)
                        }
                    }
                })
            }
        }
    }



}
