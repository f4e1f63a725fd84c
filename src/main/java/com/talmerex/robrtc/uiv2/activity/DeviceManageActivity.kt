/*
 * Lets the user manage one device: it reads a CommonDeviceInfo from the launching Intent and
 * connects to it through CommonDeviceInstance, trying the LAN entry before the WAN entry. The
 * activity registers itself as that connection's listener. It turns connection, online and error
 * callbacks into toasts and ignores the data and child-device callbacks. OTA is a two-step
 * exchange with the view model: tapping sends OTAUpgrade, the view model replies with a
 * showUpdateDialog effect, and confirming that dialog sends DoOTAUpgrade. The shared device
 * instance is destroyed when the screen goes away.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import com.talmerex.libext.bean.CommonDeviceInfo
import com.talmerex.libext.manage.CommonDeviceInstance
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityDeviceManageBinding
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceManageEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceManageIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceManageState
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceManageViewModel
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.widget.ConfirmPopupView
import com.lxj.xpopup.XPopup
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libplayer.datachannel.DataChannelStateEnum
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

class DeviceManageActivity : BaseMVIActivity<ActivityDeviceManageBinding, DeviceManageIntent, DeviceManageState, DeviceManageEffect, DeviceManageViewModel>(),
    CommonDeviceInstance.ICommonChildDeviceListener {

    /**
     * Assigned only in initParam; initData and both OTA intents read it, so reading it before
     * initParam has run throws for an uninitialized lateinit.
     */
    private lateinit var mDeviceInfo: CommonDeviceInfo

    companion object {
        const val EXTRA_DEVICE_INFO = "device_info"
        val TAG: String = DeviceManageActivity::class.java.simpleName

        @JvmStatic
        fun start(context: Context, deviceInfo: CommonDeviceInfo) {
            // The device info travels as an extra under EXTRA_DEVICE_INFO, and initParam reads it
            // back with getSerializableExtra.
            Intent(context, DeviceManageActivity::class.java).putExtra(EXTRA_DEVICE_INFO, deviceInfo).apply {
                context.startActivity(this)
            }
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityDeviceManageBinding {
        return ActivityDeviceManageBinding.inflate(layoutInflater)
    }

    override fun initParam() {
        // If the extra is absent, casting null to the non-null CommonDeviceInfo throws, so this
        // screen must always be started through start().
        mDeviceInfo = (intent.getSerializableExtra(EXTRA_DEVICE_INFO) as CommonDeviceInfo)
    }

    override fun initView() {
        binding.llDeviceWifi.setOnClickListener {
            DeviceWifiSetActivity.start(this)
        }
        binding.llDeviceStream.setOnClickListener {
            DeviceStreamManageActivity.start(this)
        }
        binding.ivBack.setOnClickListener {
            finish()
        }
        binding.llDeviceOta.setOnClickListener {
            sendIntent(DeviceManageIntent.OTAUpgrade(mDeviceInfo.iotId))
        }
    }

    override fun initData() {
        // LAN takes priority. When both entries are set, the return stops the WAN branch from
        // opening a second connection.
        mDeviceInfo.lanDeviceInfo?.let {
            //局域网
            CommonDeviceInstance.newInstance(this, it, true, this)
            return
        }
        // Reached only when lanDeviceInfo is null. The false flag marks the connection as public
        // network, matching the WAN callbacks' toasts.
        mDeviceInfo.wanDeviceInfo?.let {
            //公网
            CommonDeviceInstance.newInstance(this, it, false, this)
            return
        }
        // 未查到可用设备，退出页面
        finish()
    }

    override fun renderState(state: DeviceManageState) {}

    override fun handleEffect(effect: DeviceManageEffect) {
        when (effect) {
            is DeviceManageEffect.showUpdateDialog -> {
                // Title and confirm action are fixed here, and the body text comes from the view
                // model's effect. Confirming re-sends the same iotId as DoOTAUpgrade.
                XPopup.Builder(this).asCustom(ConfirmPopupView(this, "OTA升级", effect.msg).apply {
                    setOnConfirmListener {
                        sendIntent(DeviceManageIntent.DoOTAUpgrade(mDeviceInfo.iotId))
                    }
                }).show()
            }

            is DeviceManageEffect.showErrortoast -> ToastUtils.toastError(effect.msg)
        }
    }

    override fun getMainDeviceSuccess() {
        // Posting through a view queues the toast on the main thread. Every listener callback
        // below uses this pattern, whichever thread it is invoked on.
        binding.ivBack.post {
            ToastUtils.toastSuccess("主设备更新成功")
        }
    }

    override fun getMainDeviceFail(code: Int, msg: String) {
        binding.ivBack.post {
            ToastUtils.toastError("主设备获取失败：$msg")
        }
    }

    override fun connectLanFail(error: IoTSDKError) {
        binding.ivBack.post {
            ToastUtils.toastError("局域网设备连接异常：${error.message}")
        }
    }

    override fun onChildDevicesFail(request: IoTRequest, exception: IoTSDKError) {
        binding.ivBack.post {
            ToastUtils.toastError("获取视频流失败" + exception.message)
        }
    }

    /**
     * Notify, data-channel, buffer and child-device callbacks are required by the listener
     * interface but have no effect on this screen.
     */
    override fun onNotify(name: String?, subscribeType: SubscribeEventTypeEnum?, data: Any?) {}

    override fun onDeviceOnline() {
        binding.ivBack.post {
            ToastUtils.toastSuccess("公网设备上线")
        }
    }

    override fun onDeviceOffLine() {
        binding.ivBack.post {
            ToastUtils.toastWarn("公网设备下线")
        }
    }

    override fun onData(cmdId: Int, bytes: ByteArray?) {}

    override fun onStatusChange(dataChannelStateEnum: DataChannelStateEnum?, value: Int) {}

    override fun onDataBuffered(size: Long) {}

    override fun disconnectLanDevice() {
        binding.ivBack.post {
            ToastUtils.toastError("局域网设备断开连接")
        }
    }

    override fun connectLanDeviceSuccess() {
        binding.ivBack.post {
            ToastUtils.toastSuccess("局域网设备连接成功")
        }
    }

    override fun <T : DeviceInfo?> onChildDianYunSuccess(childDeviceList: List<T>) {}

    override fun <T : DeviceInfo?> onChildVideoSuccess(childDeviceList: List<T>) {}

    override fun onDestroy() {
        super.onDestroy()
        // Tears down the shared instance that initData obtained via newInstance, so its listener
        // reference to this activity is released.
        CommonDeviceInstance.getInstance().onDestroy()
    }

}
