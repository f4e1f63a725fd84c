/*
 * Manages a device's live video stream sources for an MVI screen. Each intent goes through
 * processIntent to one of four handlers, and each handler calls the shared CommonDeviceInstance
 * singleton with a callback. The three write handlers parse the callback payload for a result code
 * and report the outcome only as a toast effect. The query handler replaces the state's list and
 * emits a load effect. Callbacks run outside any coroutine, so every effect is sent from a
 * coroutine launched in viewModelScope.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import com.talmerex.libext.bean.ConfigData
import com.talmerex.libext.manage.CommonDeviceInstance
import com.talmerex.libext.manage.VideoStreamManage
import com.talmerex.libext.utils.PatternUtils
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.bean.BasePanelBean
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import kotlinx.coroutines.launch

/**
 * description:直播源管理 VM
 */
class DeviceStreamManageViewModel :
    BaseMVIViewModel<DeviceStreamManageIntent, DeviceStreamManageState, DeviceStreamManageEffect>() {

    /**
     * Starts with the default DeviceStreamManageState, whose list changes only when a query
     * succeeds.
     */
    override fun initialState(): DeviceStreamManageState = DeviceStreamManageState()

    /**
     * Add, change and delete only send a toast and never touch list. Showing the result in the
     * list needs a later LoadData.
     */
    override suspend fun processIntent(intent: DeviceStreamManageIntent) {
        when (intent) {
            is DeviceStreamManageIntent.LoadData -> {
                getStreamList()
            }

            is DeviceStreamManageIntent.ChangeStream -> {
                changeStream(intent.originUrl, intent.url)
            }

            is DeviceStreamManageIntent.DeleteStream -> {
                deleteStream(intent.path)
            }

            is DeviceStreamManageIntent.AddStream -> {
                addUrl(intent.url)
            }
        }
    }

    /**
     * 添加
     */
    private fun addUrl(url: String) {
        // The single url is wrapped in a one-element list because addVideoStream takes a list.
        CommonDeviceInstance.getInstance().addVideoStream(
            arrayListOf(
                url
            ), object : IPanelCallback {
                override fun onComplete(bSuc: Boolean, any: Any?) {
                    // The payload is turned into a string before extraction, so a null payload
                    // becomes the text "null".
                    val jsonObj = PatternUtils.getInvokeData(any.toString())
                    // All three write callbacks log under the same "changeStream" tag.
                    Log.d("changeStream", "onComplete: $jsonObj")
                    val basePanelBean = JSONObject.parseObject(
                        jsonObj,
                        BasePanelBean::class.java
                    )
                    // Success needs both the bSuc flag and code 0 in the parsed payload. For
                    // example, bSuc true with code 1 still gives the "添加失败" toast.
                    if (bSuc && basePanelBean.code == 0) {
                        // sendEffect is called only from inside a launched coroutine because this
                        // callback is not running in one.
                        viewModelScope.launch {
                            sendEffect(DeviceStreamManageEffect.ToastSuccess("添加成功"))
                        }
                    } else {
                        viewModelScope.launch {
                            sendEffect(DeviceStreamManageEffect.ToastFail("添加失败"))
                        }
                    }
                }
            })
    }


    private fun changeStream(originUrl: String, url: String) {
        CommonDeviceInstance.getInstance()
            .updateVideoStream(originUrl, url, object : IPanelCallback {
                // Uses the same parse-then-check rule as addUrl: bSuc must be true and code must
                // be 0.
                override fun onComplete(bSuc: Boolean, any: Any?) {
                    val jsonObj = PatternUtils.getInvokeData(any.toString())
                    Log.d("changeStream", "onComplete: $jsonObj")
                    val basePanelBean = JSONObject.parseObject(
                        jsonObj,
                        BasePanelBean::class.java
                    )
                    if (bSuc && basePanelBean.code == 0) {
                        viewModelScope.launch {
                            sendEffect(DeviceStreamManageEffect.ToastSuccess("修改成功"))
                        }
                    } else {
                        viewModelScope.launch {
                            sendEffect(DeviceStreamManageEffect.ToastFail("修改失败"))
                        }
                    }
                }
            })
    }

    private fun deleteStream(path: String) {
        // As in addUrl, the single path is sent as a one-element list.
        CommonDeviceInstance.getInstance().removeVideoStream(
            arrayListOf(
                path
            ), object : IPanelCallback {
                override fun onComplete(bSuc: Boolean, any: Any?) {
                    val jsonObj = PatternUtils.getInvokeData(any.toString())
                    Log.d("changeStream", "onComplete: $jsonObj")
                    val basePanelBean = JSONObject.parseObject(
                        jsonObj,
                        BasePanelBean::class.java
                    )
                    // A failed parse check leaves the stream list in state as it is. The toast is
                    // the only feedback.
                    if (bSuc && basePanelBean.code == 0) {
                        viewModelScope.launch {
                            sendEffect(DeviceStreamManageEffect.ToastSuccess("删除成功"))
                        }
                    } else {
                        viewModelScope.launch {
                            sendEffect(DeviceStreamManageEffect.ToastFail("删除失败"))
                        }
                    }
                }
            })

    }


    /**
     * 获取视频流列表
     */
    private fun getStreamList() {
        CommonDeviceInstance.getInstance().queryVideoStream(object :
            VideoStreamManage.IVideoStreamManageListener {
            override fun getStreamSuccess(streamList: ArrayList<ConfigData.StreamDTO>) {
                // copy swaps in the whole new list rather than merging, so entries no longer
                // reported by the device disappear from state.
                updateState {
                    it.copy(list = streamList)
                }

                // The state is updated before this effect is launched, so the list is already set
                // when the success effect is queued.
                viewModelScope.launch {
                    sendEffect(DeviceStreamManageEffect.LoadStreamListSuccess)
                }
            }

            // On failure, list keeps whatever list was loaded before.
            override fun getStreamFail() {

                viewModelScope.launch {
                    sendEffect(DeviceStreamManageEffect.LoadStreamListFailed)
                }
            }
        })
    }
}
