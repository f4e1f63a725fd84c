/*
 * Lets the user choose which access rights to grant on a set of devices, then share them either
 * with an account typed into a popup or through the QR-code sharing screen. The device IDs arrive
 * as an intent extra that start puts in and initData reads into mIotList. Every share action
 * rebuilds the permission strings from the checkboxes through getPermissionList and stops with a
 * warning when none is checked. Account sharing calls DeviceShareMgr.shareDevices, reports failed
 * devices in a toast, and closes the screen only when no device failed.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityShareDevicePermissionV2Binding
import com.talmerex.robrtc.ui.activity.ShareQRCodeActivity
import com.talmerex.robrtc.uiv2.activity.viewmodel.ShareDevicePermissionIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.ShareDevicePermissionState
import com.talmerex.robrtc.uiv2.activity.viewmodel.ShareDevicePermissionViewModel
import com.talmerex.robrtc.uiv2.activity.viewmodel.SharePerEffect
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.utils.XSErrorUtils
import com.talmerex.robrtc.widget.InputTextPopupView
import com.lxj.xpopup.XPopup
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceShareMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesRsp

/**
 * 设备分享权限
 */
class ShareDevicePermissionActivity : BaseMVIActivity<ActivityShareDevicePermissionV2Binding, ShareDevicePermissionIntent, ShareDevicePermissionState, SharePerEffect, ShareDevicePermissionViewModel>() {
    /**
     * IDs of the devices to share, read in initData; doShareDevice and the response handler
     * dereference it with !!, so start must supply the list.
     */
    var mIotList: ArrayList<String>? = null

    override fun inflateBinding(inflater: LayoutInflater): ActivityShareDevicePermissionV2Binding {
        return ActivityShareDevicePermissionV2Binding.inflate(inflater)
    }

    override fun initParam() {}

    override fun initView() {
        // Permissions are checked before the account popup opens; its confirm handler rejects
        // empty text and otherwise passes the account to doShareDevice.
        binding.tvUserShare.setOnClickListener {
            val permissionList = getPermissionList()
            if (permissionList.isEmpty()) {
                ToastUtils.toastWarn("请选择分享权限")
                return@setOnClickListener
            }
            val popup = InputTextPopupView(this@ShareDevicePermissionActivity, "请输入用户账号", "输入账号")
            popup.setOnConfirmListener { text ->
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.toastWarn("请输入账号")
                    return@setOnConfirmListener
                }
                doShareDevice(text)
            }
            XPopup.Builder(this@ShareDevicePermissionActivity).asCustom(popup).show()
        }
        binding.tvQrcodeShare.setOnClickListener {
            val permissionList = getPermissionList()
            if (permissionList.isEmpty()) {
                ToastUtils.toastWarn("请选择分享权限")
                return@setOnClickListener
            }
            ShareQRCodeActivity.start(this@ShareDevicePermissionActivity, mIotList, permissionList)
        }

        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // Unchecked cast: whatever is stored under the key is taken as a string list, and a
        // missing extra leaves mIotList null.
        mIotList = intent.getSerializableExtra(PARAM_PERMISSION_LIST) as ArrayList<String>?
    }

    override fun renderState(state: ShareDevicePermissionState) {
    }

    override fun handleEffect(effect: SharePerEffect) {
    }

    private fun doShareDevice(account: String) {
        val permissionList = getPermissionList()
        if (permissionList.isEmpty()) {
            ToastUtils.toastWarn("请选择分享权限")
            return
        }
        val receiverType: String = if (account.contains("@")) {
            "EMAIL"
        } else {
            "MOBILE"
        }
        DeviceShareMgr.shareDevices(ShareDevicesReq(mIotList!!, account, receiverType, permissionList, null),
            object : IoTCallback {
                // Failures of the call itself show the SDK error code mapped through XSErrorUtils.
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) { ToastUtils.toastError("分享失败" + XSErrorUtils.getErrorMsg(exception.code)) }
                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    val data = response.data as ShareDevicesRsp?
                    if (data == null) {
                        ToastUtils.toastError("分享失败")
                        return
                    }
                    // Success is shown when at least one device went through: sharing 3 devices
                    // with 1 in failList toasts success and then lists the failure, while 3 of 3
                    // failing shows only the list.
                    if (data.failList == null || data.failList!!.size < mIotList!!.size) {
                        ToastUtils.toastSuccess("分享成功")
                    }
                    // Each failed device adds its iotId and error code on separate lines; any
                    // failure keeps the screen open, and only a response without failures closes
                    // it.
                    if (data.failList != null && data.failList!!.isNotEmpty()) {
                        val msgSb = StringBuilder("存在分享失败的设备:")
                        for (device in data.failList!!) {
                            msgSb.append("\n")
                                .append(device.iotId).append("\n")
                                .append(device.code).append("\n")
                        }
                        ToastUtils.toastError(msgSb.toString())
                    } else {
                        finish()
                    }
                }
            })
    }

    /**
     * Builds the strings in a fixed order (live, record, ptz, voiceIntercom, notification); the
     * list is empty when no box is checked.
     */
    private fun getPermissionList(): ArrayList<String> {
        val list = ArrayList<String>()
        if (binding.cbLive.isChecked) {
            list.add("live")
        }
        if (binding.cbLookback.isChecked) {
            list.add("record")
        }
        if (binding.cbCloudControl.isChecked) {
            list.add("ptz")
        }
        if (binding.cbTalk.isChecked) {
            list.add("voiceIntercom")
        }
        if (binding.cbMessage.isChecked) {
            list.add("notification")
        }
        return list
    }

    companion object {
        /**
         * 待分享设备 iotId 列表的参数键
         */
        private const val PARAM_PERMISSION_LIST = "param_permission_list"

        @JvmStatic
        fun start(context: Context, iotList: ArrayList<String>) {
            val intent = Intent(context, ShareDevicePermissionActivity::class.java)
            intent.putExtra(PARAM_PERMISSION_LIST, iotList)
            context.startActivity(intent)
        }
    }
}
