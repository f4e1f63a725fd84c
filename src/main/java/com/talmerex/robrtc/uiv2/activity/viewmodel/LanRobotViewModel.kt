/*
 * Runs a LAN device search and keeps the devices it finds in state. A GetDeviceList intent clears
 * the list, then a listener appends each reported device and emits OnDeviceSuccess. It emits the
 * same effect again on completion, so one search can produce several success effects.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.talmerex.libext.bean.CommonDeviceInfo
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.liblanlink.LanDeviceLinkMgr
import com.ixleto.iot.appsdk.liblanlink.OnSearchResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo
import kotlinx.coroutines.launch

class LanRobotViewModel : BaseMVIViewModel<LanRobotIntent, LanRobotState, LanRobotEffect>() {

    override fun initialState(): LanRobotState {
        return LanRobotState()
    }

    override suspend fun processIntent(intent: LanRobotIntent) {
        when (intent) {
            is LanRobotIntent.GetDeviceList -> {
                val list = intent
                // The list is cleared before the search starts so results from an earlier search
                // are not mixed in, since the listener only ever appends.
                updateState { it.copy(list = listOf()) }
                val onResultListener = object : OnSearchResultListener {
                    // Each result is wrapped with a null first argument and appended, so a device
                    // reported twice appears twice.
                    override fun onResult(lanDeviceInfo: LanDeviceInfo) {
                        updateState {
                            it.copy(
                                list = it.list + listOf(
                                    CommonDeviceInfo(
                                        null,
                                        lanDeviceInfo
                                    )
                                )
                            )
                        }
                        // The listener methods are not suspend functions, so sending an effect
                        // needs a coroutine in viewModelScope.
                        viewModelScope.launch {
                            sendEffect(LanRobotEffect.OnDeviceSuccess)
                        }
                    }

                    override fun onCompleted() {
                        viewModelScope.launch {
                            sendEffect(LanRobotEffect.OnDeviceSuccess)
                        }
                    }

                    override fun onError(ioTSDKError: IoTSDKError) {
                        // Search errors are ignored
                    }
                }
                // TextUtils.isEmpty is true for a null or empty ip, which picks the search without
                // an address.
                if (TextUtils.isEmpty(list.ip)) {
                    LanDeviceLinkMgr.searchLanDevice(onResultListener)
                } else {
                    LanDeviceLinkMgr.searchLanDevice(list.ip, onResultListener)
                }
            }
        }
    }
}
