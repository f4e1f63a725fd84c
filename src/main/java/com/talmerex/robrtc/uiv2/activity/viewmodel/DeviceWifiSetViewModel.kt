/*
 * Loads and sets the device's Wi-Fi by calling services on the shared panel device, driven by the
 * intents that processIntent dispatches. LoadWifiList clears the list, then starts two separate
 * requests: one for network info and one for nearby networks. Each callback merges its entries
 * into wifiList and sends its own success or failure effect. ConnectWifi sends the chosen SSID and
 * password and only logs the outcome.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.talmerex.libext.manage.CommonDeviceInstance
import com.talmerex.libext.utils.PatternUtils
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.bean.BasePanelBean
import com.talmerex.robrtc.bean.NetInfo
import com.talmerex.robrtc.bean.WifiList
import com.talmerex.robrtc.bean.WifiSetBean
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import kotlinx.coroutines.launch

class DeviceWifiSetViewModel : BaseMVIViewModel<DeviceWifiSetIntent, DeviceWifiSetState,DeviceWifiSetEffect>(){
    override fun initialState(): DeviceWifiSetState {
        return DeviceWifiSetState()
    }

    override suspend fun processIntent(intent: DeviceWifiSetIntent) {
        when(intent){
            is DeviceWifiSetIntent.LoadWifiList->{
                getWifiList()
            }
            is DeviceWifiSetIntent.ConnectWifi->{
                connectWifi(intent.name,intent.password)
            }
        }
    }

    /**
     * No state or effect comes out of this call, so the UI gets no confirmation; the result
     * reaches only the log.
     */
    private fun connectWifi(name: String, password: String){
        CommonDeviceInstance.getInstance().panelDevice.invokeService("Set_wifi",
            mapOf(
                "enable" to true,
                "ssid" to name,
                "password" to password
            ),  object :IPanelCallback{
                override fun onComplete(bSuc: Boolean, result: Any?) {
                    Log.d("Set_wifi","onComplete:$result ")
                }
            })
    }

    private fun getWifiList(){
        // Clears the list so a reload does not pile onto old entries; copy fills the state's first
        // constructor parameter by position.
        updateState {
            it.copy(ArrayList())
        }
        // Both requests start without waiting on each other, so their callbacks may arrive in
        // either order. The info entry is put in front and scan results go at the end, so the info
        // stays first either way.
        CommonDeviceInstance.getInstance().panelDevice.invokeService("Get_prop",mapOf("propName" to listOf("Net_Info")),object :IPanelCallback{
            override fun onComplete(bSuc: Boolean, result: Any?) {
                if(bSuc){
                    val bean=JSONObject.parseObject(
                        PatternUtils.getInvokeData(result.toString()),
                        object :
                            TypeReference<BasePanelBean<NetInfo>>() {})
                    val list= arrayListOf<WifiSetBean>()
                    // Builds one combined entry with id 0 and no SSID: the Wi-Fi config, then each
                    // interface on its own line. A missing config prints as null and missing
                    // interfaces as an empty string.
                    list.add(WifiSetBean(0,"WiFi配置:\n${bean.data?.Net_Info?.wifi_config}\n\n网络接口:\n${bean.data?.Net_Info?.interfaces?.joinToString("") { "$it\n" } ?: ""}"))
                    // The network info entry goes in front of the entries already loaded
                    updateState {
                        it.copy(wifiList = (list + it.wifiList) as ArrayList<WifiSetBean>)
                    }
                    // Each request sends its own effect, so one load can give two effects, such as
                    // a success and a failure when only one call works.
                    viewModelScope.launch {
                        sendEffect(DeviceWifiSetEffect.LoadWifiListSuccess)
                    }
                }else{
                    viewModelScope.launch {
                        sendEffect(DeviceWifiSetEffect.LoadWifiListFailed)
                    }
                }
            }
        })
        CommonDeviceInstance.getInstance().panelDevice.invokeService("Get_wifiList",null,object :IPanelCallback{
            override fun onComplete(bSuc: Boolean, result: Any?) {
                if(bSuc){
                    val bean=JSONObject.parseObject(
                        PatternUtils.getInvokeData(result.toString()),
                        object :
                            TypeReference<BasePanelBean<WifiList>>() {})
                    val list= arrayListOf<WifiSetBean>()
                    // A missing wifi_list is treated as empty, which still counts as success but
                    // adds no entries.
                    val data=bean.data?.wifi_list?: arrayListOf()
                    data.forEach {
                        // Each scanned network becomes an entry that also carries its SSID as the
                        // third argument, unlike the info entry.
                        list.add(WifiSetBean(0,"WiFi名称: ${it.ssid}\n信号强度: ${it.signal}\n安全类型: ${it.security}\nBSSID: ${it.bssid}\n",it.ssid))
                    }
                    updateState {
                        it.copy(
                            wifiList = (it.wifiList + list) as ArrayList<WifiSetBean>
                        )
                    }
                    viewModelScope.launch {
                        sendEffect(DeviceWifiSetEffect.LoadWifiListSuccess)
                    }
                }else{
                    viewModelScope.launch {
                        sendEffect(DeviceWifiSetEffect.LoadWifiListFailed)
                    }
                }
            }
        })
    }
}
