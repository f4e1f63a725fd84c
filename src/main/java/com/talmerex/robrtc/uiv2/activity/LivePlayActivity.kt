/*
 * Plays live video for one device passed in the launching intent, with an on-screen landscape
 * controller laid over the split-screen video layout. initParam reads the serialized DeviceInfo
 * and builds the controller. initView adds the controller's view and wires the follow commands.
 * The controller calls back through ILandScapeLivePlayListener for talk, record, mute, VR360,
 * screenshot, stream info and video selection, and most of these are passed on to
 * splitScreenLayout. Lifecycle calls are forwarded to the layout, and on destroy both the
 * controller and the layout are released.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import com.talmerex.libext.manage.CommonDeviceInstance
import com.talmerex.libext.utils.CommonUtils
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.bean.VideoPlayBean
import com.talmerex.robrtc.databinding.ActivityLivePlayV2Binding
import com.talmerex.robrtc.uiv2.activity.viewmodel.LivePlayEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.LivePlayIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.LivePlayState
import com.talmerex.robrtc.uiv2.activity.viewmodel.LivePlayViewModel
import com.talmerex.robrtc.uiv2.controller.LandScapeLivePlayController
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.widget.PointCloudVideoView
import com.gyf.immersionbar.ImmersionBar
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import java.io.Serializable
import java.nio.charset.StandardCharsets

/**
 * 分屏播放页面入口
 */
class LivePlayActivity : BaseMVIActivity<ActivityLivePlayV2Binding,
        LivePlayIntent,
        LivePlayState,
        LivePlayEffect,
        LivePlayViewModel>(), LandScapeLivePlayController.ILandScapeLivePlayListener {
    override fun inflateBinding(inflater: LayoutInflater): ActivityLivePlayV2Binding {
        return ActivityLivePlayV2Binding.inflate(layoutInflater)
    }

    override fun renderState(state: LivePlayState) {
    }

    override fun handleEffect(effect: LivePlayEffect) {
    }

    companion object {
        /**
         * The extra key that start writes and initParam reads back.
         */
        const val PARAM_DEVICE = "PARAM_DEVICE"

        @JvmStatic
        fun start(context: Context, deviceInfo: DeviceInfo) {
            // The Serializable cast picks the putExtra overload that stores the DeviceInfo as a
            // serialized extra.
            val intent = Intent(context, LivePlayActivity::class.java).putExtra(
                PARAM_DEVICE,
                deviceInfo as Serializable?
            )
            context.startActivity(intent)
        }
    }

    private var mDeviceInfo: DeviceInfo? = null
    private lateinit var mLandScapeLivePlayController: LandScapeLivePlayController
    /**
     * Tracked here rather than read from the layout. It starts false, so the first setMute call
     * mutes.
     */
    private var mIsMute = false
    override fun initParam() {
        // Must run before initView, which uses the controller created here, since that field is
        // lateinit.
        mDeviceInfo = intent.getSerializableExtra(PARAM_DEVICE) as DeviceInfo?
        mLandScapeLivePlayController = LandScapeLivePlayController(
            this,
            layoutInflater,
            mDeviceInfo!!
        )
        // Registers this activity so the controller's buttons reach the listener overrides below.
        mLandScapeLivePlayController.setLandScapeLivePlayListener(this)
    }

    override fun initView() {
        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ImmersionBar.with(this).statusBarDarkFont(false).transparentStatusBar()
            .transparentNavigationBar().transparentBar().init()
        // Added last, so the controller view is drawn above the existing content of the root
        // layout.
        binding.root.addView(mLandScapeLivePlayController.getRoot())
        binding.splitScreenLayout.setIMoreListener(object : PointCloudVideoView.IMoreListener {
            /**
             * 开始跟随，通过数据通道发送事件。
             */
            override fun startFollow(deviceInfo: IoTDeviceInfo?) {
                // The JSON is built by string concatenation, with the stream index looked up by
                // iotId, and an empty id is used when deviceInfo is null. For example, an index of
                // 1 yields {"serviceId": "startFollow","data": {"streamIdx": 1}}.
                val followStartCmdData =
                    "{\"serviceId\": \"startFollow\",\"data\": {\"streamIdx\": " + mLandScapeLivePlayController.getStreamIndex(
                        deviceInfo?.iotId ?: ""
                    ) + "}" + "}"
                // The current time in milliseconds, as a string, is the first argument. The
                // payload is sent as UTF-8 bytes.
                CommonDeviceInstance.getInstance().operateByDataChannel.sendCmdData(
                    System.currentTimeMillis().toString(),
                    100,
                    followStartCmdData.toByteArray(StandardCharsets.UTF_8)
                )
            }

            /**
             * 停止跟随，通过数据通道发送事件。
             */
            override fun stopFollow() {
                // The stop command carries an empty data object, so it names no stream.
                val followStopCmdData =
                    "{\"serviceId\": \"stopFollow\",\"data\": {}}"
                CommonDeviceInstance.getInstance().operateByDataChannel.sendCmdData(
                    System.currentTimeMillis()
                        .toString(),
                    100,
                    followStopCmdData.toByteArray(StandardCharsets.UTF_8)
                )
            }
        })
    }

    override fun initData() {
    }

    override fun onAudioEncodeSuccess(originPath: String, encodePath: String) {
    }

    override fun onResume() {
        super.onResume()
        // Forwarded so the video views pause and resume with the activity.
        binding.splitScreenLayout.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.splitScreenLayout.onPause()
    }

    override fun finishActivity() {
        finish()
    }

    override fun talk() {
        // Toggles talk based on the layout's own flag. The toast is shown before the call.
        if (binding.splitScreenLayout.isTalk) {
            ToastUtils.toastSuccess("结束对讲")
            binding.splitScreenLayout.stopTalk()
        } else {
            ToastUtils.toastSuccess("开始对讲")
            binding.splitScreenLayout.startTalk()
        }
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        // The controller gets the event first. The default handling runs only if the controller
        // does not consume it.
        return if (mLandScapeLivePlayController.onGenericMotionEvent(event)) {
            true
        } else super.onGenericMotionEvent(event)
    }

    override fun setLiveStreamInfo(isOpen: Boolean) {
        binding.splitScreenLayout.isMsgVisible = isOpen
    }

    override fun getMsgShow(): Boolean {
        return binding.splitScreenLayout.isMsgVisible
    }

    override fun screenShot() {
        binding.splitScreenLayout.screenShot()
    }

    override fun isRecording(): Boolean {
        return binding.splitScreenLayout.isRecording
    }

    override fun record() {
        if (binding.splitScreenLayout.isRecording) {
            ToastUtils.toastSuccess("录像结束")
            binding.splitScreenLayout.stopRecord()
        } else {
            // startRecord reports success. On false, only an error toast is shown and isRecording
            // stays as the layout reports it.
            if (binding.splitScreenLayout.startRecord()) {
                ToastUtils.toastSuccess("开始录像")
            } else {
                ToastUtils.toastError("录像失败")
            }
        }
    }

    override fun startLive() {
        binding.splitScreenLayout.startLive()
    }

    override fun stopLive() {
        binding.splitScreenLayout.stopLive()
    }

    /**
     * Playback is gated by permission. A device whose owned is "1" plays without checks. Any other
     * device needs a sharePermissionList containing "live". For example, owned "0" with ["live"]
     * passes, while a null list or ["record"] only shows a warning.
     */
    override fun onVideoPlayChange(videoList: List<VideoPlayBean>) {
        //如果不是自己绑定的设备
        if (!TextUtils.equals(mDeviceInfo?.owned ?: "", "1")) {
            //如果已分享的权限列表为null
            if (mDeviceInfo?.sharePermissionList == null) {
                ToastUtils.toastWarn("设备未授权直播权限，无法查看视频")
                return
            } else {
                //如果已分享的权限列表中没有直播权限
                if (!mDeviceInfo?.sharePermissionList!!.contains("live")) {
                    ToastUtils.toastWarn("设备未授权直播权限，无法查看视频")
                    return
                }
            }
        }
        // An empty selection leaves the current playback unchanged.
        if (CommonUtils.isEmpty(videoList)) return
        binding.splitScreenLayout.setPlayDeviceInfo(videoList)
    }

    override fun setMute() {
        // Each call flips both the layout's mute and mIsMute, keeping the two in step.
        if (mIsMute) {
            ToastUtils.toastSuccess("取消静音")
            binding.splitScreenLayout.setMute(false)
            mIsMute = false
        } else {
            ToastUtils.toastSuccess("静音")
            binding.splitScreenLayout.setMute(true)
            mIsMute = true
        }
    }

    override fun setVR360(isOpen: Boolean) {
            binding.splitScreenLayout.setVR360(isOpen)
    }

    override fun isVR360(): Boolean {
        return binding.splitScreenLayout.isVR360
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is torn down before the split-screen layout is released.
        mLandScapeLivePlayController.onDestroy()
        binding.splitScreenLayout.release()
    }
}
