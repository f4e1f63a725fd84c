/*
 * Fetches the shared-count device list from the IoT SDK, groups sub-devices under their parent and
 * publishes the groups as state. processIntent routes LoadDevices to loadMyDevices, whose failure
 * callback emits an error toast. Its response goes to fetchAllData, which replaces dataList and
 * then emits a success toast with an empty message.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import android.text.TextUtils

import androidx.lifecycle.viewModelScope

import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.bean.CommonListItem
import com.talmerex.robrtc.utils.XSErrorUtils
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceShareMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedCountReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedCountRsp

import kotlinx.coroutines.launch

class MyDeviceFragmentViewModel : BaseMVIViewModel<MyDeviceFragmentIntent,MyDeviceFragmentState, MyDeviceFragmentEffect>() {
    override fun initialState() = MyDeviceFragmentState()
    override suspend fun processIntent(intent: MyDeviceFragmentIntent) {
        when (intent) {
            is MyDeviceFragmentIntent.LoadDevices -> loadMyDevices()
        }
    }

    private fun loadMyDevices() {
        val request= GetSharedCountReq(1, 200, null)
        DeviceShareMgr.getSharedCountList(
            request,
            object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    viewModelScope.launch {
                        sendEffect(MyDeviceFragmentEffect.ShowErrorToast("获取失败" + XSErrorUtils.getErrorMsg(exception.code)))
                    }
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    // The cast throws ClassCastException for any other payload type, so only a
                    // GetSharedCountRsp reaches fetchAllData.
                    val data = response.data as GetSharedCountRsp
                    fetchAllData(data)
                }
            }
        )
    }

    private fun fetchAllData(data: GetSharedCountRsp) {
        val tempDataList: MutableList<CommonListItem> = ArrayList()
        val mapDataList= mutableMapOf<String, CommonListItem>()
        for (i in data.items.indices) {
            val item = data.items[i]
            // xxx_subdev_XXXXXXXXXXXX 为子节点设备，默认取 xxx 为接力设备名
            val names = item.deviceName.split("_subdev_")

            // Items are grouped by the name before "_subdev_". For "cam" and "cam_subdev_01", both
            // split to the key "cam", so both iotIds land in one item's ids.
            var exitItem = mapDataList[names[0]]
            var mainId: String
            // Only a name with no "_subdev_" part equals its own first piece, so only the parent
            // device supplies mainId. Sub-devices leave it empty and never overwrite it.
            if (TextUtils.equals(names[0], item.deviceName)) {
                mainId = item.iotId
            } else {
                mainId = ""
            }

            //初始化 Item
            if (exitItem != null && exitItem.ids != null) {
                //每次把新的 iotId 放入 ids 中
                exitItem.ids!!.add(item.iotId)
            } else {
                // A key whose item has null ids gets a fresh item here, replacing the old one.
                // enableCheckbox is set from the first item of each group only.
                exitItem = CommonListItem(
                    names[0],
                    "",
                    "",
                    "",
                    arrayListOf<String>(item.iotId),
                    true
                )
                //分享次数小于 9 次才可勾选
                val enableCheckBox: Boolean = item.shareCount < 9
                exitItem.enableCheckbox = enableCheckBox
            }

            //初始化 MainId
            if (mainId.isNotEmpty()) {
                exitItem.mainId = mainId
            }

            mapDataList[names[0]] = exitItem
        }
        // mutableMapOf keeps insertion order, so groups appear in the order their first item
        // arrived.
        tempDataList.addAll(mapDataList.values)
        updateState { it.copy(tempDataList) }
        // [1]. Toast
        viewModelScope.launch {
            sendEffect(MyDeviceFragmentEffect.ShowSuccessToast(""))
        }
    }
}
