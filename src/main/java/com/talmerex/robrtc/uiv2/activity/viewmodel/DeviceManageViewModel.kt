/*
 * Turns device-management intents into OTA calls on DeviceOTAMgr and reports results to the screen
 * as one-shot effects, never as state changes. OTAUpgrade checks the device's firmware version and
 * answers with an update dialog or a toast. DoOTAUpgrade confirms the upgrade and reports only
 * failure. The SDK replies through IoTCallback, so each result is sent by launching sendEffect in
 * viewModelScope.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import androidx.lifecycle.viewModelScope

import com.talmerex.robrtc.base.BaseMVIViewModel
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceOTAMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTACheckRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.OTADeviceReq

import kotlinx.coroutines.launch

class DeviceManageViewModel : BaseMVIViewModel<DeviceManageIntent, DeviceManageState, DeviceManageEffect>() {

    override fun initialState(): DeviceManageState = DeviceManageState()

    override suspend fun processIntent(intent: DeviceManageIntent) {
        when (intent) {
            is DeviceManageIntent.OTAUpgrade -> {
                DeviceOTAMgr.checkVersion(OTACheckReq(intent.iotId,null,null), object :IoTCallback{
                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        // A null payload leads to the "no upgradable version" toast below.
                        val ota = response.getData() as OTACheckRsp?
                        if (ota?.currentVersion != null){
                            // Puts module name, current version and new version on separate lines;
                            // a null field prints as "null".
                            val msg = "升级模块:" + ota?.moduleName +"\n当前版本：" + ota?.currentVersion +"\n新版本：" + ota?.firmwareVersion
                            // The callback is not a coroutine, so the effect is sent from a
                            // coroutine launched in viewModelScope, which ties it to the view
                            // model's lifetime.
                            viewModelScope.launch {
                                sendEffect(DeviceManageEffect.showUpdateDialog(msg))
                            }
                        } else {
                            viewModelScope.launch {
                                sendEffect(DeviceManageEffect.showErrortoast("暂无可升级版本"))
                            }
                        }
                    }

                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        viewModelScope.launch {
                            sendEffect(DeviceManageEffect.showErrortoast("获取版本失败"))
                        }
                    }

                })
            }
            is DeviceManageIntent.DoOTAUpgrade -> {
                // Confirms the upgrade with the literal "default" argument. A successful reply
                // sends no effect, so the screen hears back only when the call fails.
                DeviceOTAMgr.confirmUpgrade(OTADeviceReq(intent.iotId,"default"), object : IoTCallback{
                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    }

                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        viewModelScope.launch {
                            sendEffect(DeviceManageEffect.showErrortoast("升级失败"))
                        }
                    }
                })
            }
        }
    }

}
