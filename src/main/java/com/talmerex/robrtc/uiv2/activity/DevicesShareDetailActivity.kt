/*
 * Shows one device's name and serial number and lists the users it is shared with, one
 * PermissionView row per user. The device comes in as an intent extra set by start. Each onResume
 * asks the view model again for the shared-user list by the device's mainId, and renderState
 * rebuilds all rows from state.list. Row actions come back through the IPermissionViewListener
 * callbacks. Cancelling asks for confirmation and then sends CancelShare, and a CancelSuccess
 * effect removes only the matching row. Changing permissions opens ChangePermissionActivity.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.bean.CommonListItem
import com.talmerex.robrtc.databinding.ActivityDevicesShareV2Binding
import com.talmerex.robrtc.uiv2.activity.viewmodel.DevicesShareDetailEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.DevicesShareDetailIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.DevicesShareDetailState
import com.talmerex.robrtc.uiv2.activity.viewmodel.DevicesShareDetailViewModel
import com.talmerex.robrtc.utils.SizeUtils
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.widget.ConfirmPopupView
import com.talmerex.robrtc.widget.PermissionView
import com.lxj.xpopup.XPopup
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceSharedUser

/**
 * 设备分享详情
 */
class DevicesShareDetailActivity: BaseMVIActivity<ActivityDevicesShareV2Binding, DevicesShareDetailIntent,
        DevicesShareDetailState, DevicesShareDetailEffect, DevicesShareDetailViewModel>() ,
    PermissionView.IPermissionViewListener{

    companion object {
        val EXTRA_SHARE_DEVICE_ID = "share_device_id"

        @JvmStatic
        fun start(context: Context, iotDevice: CommonListItem) {
            // initView reads this extra back with getSerializableExtra, so the item has to arrive
            // as a Serializable value.
            context.startActivity(Intent(context, DevicesShareDetailActivity::class.java).putExtra(EXTRA_SHARE_DEVICE_ID,iotDevice))
        }
    }

    /**
     * Set in initView, and read by onResume to get mainId.
     */
    private lateinit var iotDevice : CommonListItem

    override fun inflateBinding(inflater: LayoutInflater): ActivityDevicesShareV2Binding {
        return ActivityDevicesShareV2Binding.inflate(layoutInflater)
    }

    override fun initParam() {

    }

    override fun initData() {

    }

    override fun initView() {
        // The cast throws if the extra is missing or holds another type, and start is the only
        // shown caller that supplies it.
        iotDevice = intent.getSerializableExtra(EXTRA_SHARE_DEVICE_ID) as CommonListItem
        binding.ivBack.setOnClickListener {
            finish()
        }
        binding.tvDeviceName.text = iotDevice.label
        binding.tvDeviceSerNo.text = "序列号：${iotDevice.mainId}"
    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again every time the screen returns to the foreground, for example
        // after coming back from ChangePermissionActivity.
        sendIntent(DevicesShareDetailIntent.GetSharedUserList(iotDevice.mainId))
    }

    override fun renderState(state: DevicesShareDetailState) {
        // All rows are cleared and rebuilt on every state, and each row gets a 5dp top and bottom
        // margin.
        binding.llContainer.removeAllViews()
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = SizeUtils.dp2px(5f)
        params.bottomMargin = SizeUtils.dp2px(5f)
        state.list.forEach {
            val permissionView = PermissionView(this)
            permissionView.bindData(it)
            permissionView.setPermissionViewListener(this)
            binding.llContainer.addView(permissionView, params)
        }
    }

    override fun handleEffect(effect: DevicesShareDetailEffect) {
        when (effect) {
            is DevicesShareDetailEffect.ShowErrorToast->{
                ToastUtils.toastError(effect.msg);
            }
            is DevicesShareDetailEffect.CancelSuccess->{
                val count = binding.llContainer.childCount
                for (index in 0 until count) {
                    // The cast holds because renderState adds nothing but PermissionView rows to
                    // this container.
                    val permissionView = binding.llContainer.getChildAt(index) as PermissionView
                    if (permissionView.deviceSharedUser.recordId == effect.recordId) {
                        // Returning right after the removal matters because removing a row shifts
                        // the later indices and makes count stale. Only the first row whose
                        // recordId matches is removed.
                        binding.llContainer.removeViewAt(index)
                        return
                    }
                }
            }
        }
    }

    override fun onCancel(deviceSharedUser: DeviceSharedUser?) {
        val popupView = ConfirmPopupView(this, "取消共享", "确认是否要取消共享?")
        popupView.setOnConfirmListener {
            // If there is no user, recordId 0 is sent.
            sendIntent(DevicesShareDetailIntent.CancelShare(deviceSharedUser?.recordId ?: 0L))
        }
        XPopup.Builder(this).asCustom(popupView).show()
    }

    override fun onPermissionChange(deviceSharedUser: DeviceSharedUser?) {
        // Passes the record id and the user's permission list, cast to ArrayList<String>, to the
        // permission editor.
        ChangePermissionActivity.start(this, deviceSharedUser?.recordId ?:0L,
            deviceSharedUser!!.permissionList as ArrayList<String>
        )
    }
}
