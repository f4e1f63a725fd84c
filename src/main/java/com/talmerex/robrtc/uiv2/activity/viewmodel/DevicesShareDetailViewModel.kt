/*
 * Turns share-detail intents into DeviceShareMgr calls and maps their callbacks back to screen
 * output. GetSharedUserList fetches shared users and replaces the state's list. CancelShare
 * cancels one share record and reports success as an effect that carries the record id. Failures
 * in either path become an error toast built from the SDK error code. The callbacks are plain,
 * non-suspending functions, so effects are sent from coroutines launched in viewModelScope.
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
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListRsp

import kotlinx.coroutines.launch

class DevicesShareDetailViewModel :
    BaseMVIViewModel<DevicesShareDetailIntent, DevicesShareDetailState, DevicesShareDetailEffect>() {

    override fun initialState(): DevicesShareDetailState {
        return DevicesShareDetailState()
    }

    override suspend fun processIntent(intent: DevicesShareDetailIntent) {
        when (intent) {
            is DevicesShareDetailIntent.GetSharedUserList -> {
                DeviceShareMgr.getSharedUserList(GetSharedUserListReq(intent.id, 1, 200), object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        viewModelScope.launch {
                            sendEffect(DevicesShareDetailEffect.ShowErrorToast(XSErrorUtils.getErrorMsg(exception.code)))
                        }
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        // The cast assumes the SDK puts a GetSharedUserListRsp in data for this
                        // request; any other type throws ClassCastException inside the callback.
                        val rsp: GetSharedUserListRsp = response.data as GetSharedUserListRsp
                        // Replaces the whole list instead of appending to it, so sending the
                        // intent again refreshes the list without duplicating entries.
                        updateState {
                            it.copy(
                                list = rsp.items
                            )
                        }
                    }
                })
            }

            is DevicesShareDetailIntent.CancelShare -> {
                // cancelShare takes a list of record ids; wrapping the single id keeps each intent
                // to exactly one cancellation.
                DeviceShareMgr.cancelShare(listOf(intent.recordId), object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        viewModelScope.launch {
                            sendEffect(DevicesShareDetailEffect.ShowErrorToast(XSErrorUtils.getErrorMsg(exception.code)))
                        }
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        // Only an effect is sent and the state's list is left as it is, so the
                        // screen must drop the cancelled row itself using the id in CancelSuccess.
                        viewModelScope.launch {
                            sendEffect(DevicesShareDetailEffect.CancelSuccess(intent.recordId))
                        }
                    }
                })
            }
        }
    }

}
