/*
 * Runs the landscape control overlay for a live robot view: it inflates the layout, wires every
 * button to onClick, and starts two RxJava intervals. One interval fires every 20 ms and turns the
 * on-screen rockers and the cached gamepad axes into motion services and UDP speed packets. The
 * other fires every 5 ms and sends a timestamped echo over the data channel, whose reply onData
 * turns into the delay label. Robot state arrives from the Get_prop query in bindData, from
 * data-channel pushes in onData and from CommonDeviceInstance callbacks, and each of these updates
 * the posture flag, the gait label or the battery view. Every service command passes through
 * sendAction's permission check, and the host must call onDestroy to stop the intervals, the speed
 * monitor and the device instance.
 */
package com.talmerex.robrtc.uiv2.controller

import android.Manifest
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.talmerex.libext.bean.DevicePropBean
import com.talmerex.libext.manage.CommonDeviceInstance
import com.talmerex.libext.scoket.UdpLink
import com.talmerex.libext.utils.CommonUtils
import com.talmerex.libext.utils.PatternUtils
import com.talmerex.robrtc.R
import com.talmerex.robrtc.RobRtcApplication
import com.talmerex.robrtc.bean.CommandHead
import com.talmerex.robrtc.bean.RobotSetBean
import com.talmerex.robrtc.bean.StepModeBean
import com.talmerex.robrtc.bean.VideoPlayBean
import com.talmerex.robrtc.constant.HostSettings
import com.talmerex.robrtc.constant.RobotConstant
import com.talmerex.robrtc.databinding.LayoutLanscapeControllerv2Binding
import com.talmerex.robrtc.manage.AudioRecorderManage
import com.talmerex.robrtc.uiv2.activity.ShareDevicesActivity
import com.talmerex.robrtc.utils.AngelUtils
import com.talmerex.robrtc.utils.AudioSampler
import com.talmerex.robrtc.utils.NetworkSpeedMonitor
import com.talmerex.robrtc.utils.ScreenUtils
import com.talmerex.robrtc.utils.SizeUtils
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.widget.ListDrawerPopupView
import com.talmerex.robrtc.widget.RobotSetPopupView
import com.talmerex.robrtc.widget.StepModePopupView
import com.talmerex.robrtc.widget.VideoPlayChangePopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libplayer.datachannel.DataChannelStateEnum
import com.ixleto.iot.appsdk.libplayer.datachannel.IoTOnDataChannelListener
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo
import com.tencent.mmkv.MMKV
import com.vanniktech.rxpermission.Permission
import com.vanniktech.rxpermission.RealRxPermission
import com.vanniktech.rxpermission.RxPermission
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min

/**
 * 直播界面横屏
 *
 */
public class LandScapeLivePlayController : View.OnClickListener, AudioSampler.IAudioSamplerListener,
    ListDrawerPopupView.IListDrawerPopupListener, StepModePopupView.IStepModeListener,
    VideoPlayChangePopupView.IVideoPlayChangePopupView, RobotSetPopupView.IRobotSetModeListener,
    IoTOnDataChannelListener, CommonDeviceInstance.ICommonChildDeviceListener,
    NetworkSpeedMonitor.SpeedMonitorListener {

    companion object {
        const val TAG = "LandScapeLivePlayController"
    }

    /**
     * True when the robot is treated as standing; onClick flips it at once, and reported
     * RobrtState_basic values overwrite it, so it decides which of the two posture services the
     * next ivZitai click sends.
     */
    private var mIsStand: Boolean = false
    /**
     * Set when a network switch starts and cleared only in getMainDeviceFail or
     * getMainDeviceSuccess, so further ivNet clicks are refused until one of those callbacks
     * arrives.
     */
    private var mIsChangingNet: Boolean = false
    private val mContext: Context
    private val mRxPermission: RxPermission
    val mDeviceInfo: DeviceInfo
    private val mIotDeviceInfo: IoTDeviceInfo
    private val binding: LayoutLanscapeControllerv2Binding
    /**
     * Last action handleLeftStick sent for the gamepad; a change away from it triggers one speed-0
     * command to that action so the robot stops.
     */
    private var mJoystickLeftAction: String = ""
    /**
     * Last gamepad right-stick percent; a nonzero value means a turn is running, so
     * handleRightStick sends one stop when the stick returns inside its dead zone.
     */
    private var mJoystickRightSpeed = 0f
    /**
     * Last on-screen right rocker percent, used the same way by the 20 ms tick to send a single
     * stop after release.
     */
    private var mRightSpeed = 0f
    /**
     * Latest gamepad axes, written by onGenericMotionEvent and read on every 20 ms tick; they keep
     * their last values until the next joystick event arrives.
     */
    private var mLeftX: Float = 0f
    private var mLeftY: Float = 0f
    private var mRightX: Float = 0f
    private var mRightY: Float = 0f
    private val mAudioRecorderManage: AudioRecorderManage = AudioRecorderManage()
    private var mListener: ILandScapeLivePlayListener? = null
    private var mDisposable: Disposable? = null
    private var mEchoDisposable: Disposable? = null
    /**
     * Selectable streams: child video devices first, then lidar devices appended by
     * setLidarPointDevice; getStreamIndex returns positions in this list.
     */
    private val mVideoChoices = ArrayList<VideoPlayBean>()
    /**
     * Streams currently shown; refreshLiveDevice prunes or seeds it, and onVideoPlayChange
     * replaces it with the popup's choice.
     */
    private val mPlayList = ArrayList<VideoPlayBean>()
    private var networkSpeedMonitor = NetworkSpeedMonitor(this)
    /**
     * One UDP link, registered through createUdp in the constructor and passed to every
     * sendUdpClientData call.
     */
    private var udpLink = UdpLink()

    /**
     * Largest UDP speed magnitude, equal to Short.MAX_VALUE; a percent is clamped to 1 and then
     * scaled, so 0.5 gives 16383 and -0.5 gives -16383.
     */
    private val s_speed_limit = 32767

    /**
     * Order matters: the binding is inflated before initView reads it, and
     * CommonDeviceInstance.newInstance runs before getInstance().createUdp. The device instance
     * gets this object as its listener and a LAN flag that is true only when deviceInfo is a
     * LanDeviceInfo, and the speed monitor then starts reporting to onSpeedUpdated.
     */
    constructor(context: Context, inflater: LayoutInflater, deviceInfo: DeviceInfo) {
        mContext = context
        mDeviceInfo = deviceInfo
        mAudioRecorderManage.setListener(this)
        mRxPermission = RealRxPermission.getInstance(RobRtcApplication.getApplication())
        binding = LayoutLanscapeControllerv2Binding.inflate(inflater)

        mIotDeviceInfo = IoTDeviceInfo.copyFrom(deviceInfo)
        initView(mIotDeviceInfo)
        CommonDeviceInstance.newInstance(mContext, deviceInfo, deviceInfo is LanDeviceInfo, this)
        CommonDeviceInstance.getInstance().createUdp(udpLink)
        networkSpeedMonitor.startMonitoring()
    }

    /**
     * Result of the Get_prop query; it stays null until bindData's callback succeeds, and until
     * then the settings and step-mode popups do nothing. onData later replaces its
     * RobrtState_basic.
     */
    private var mDevicePropertiesBean: DevicePropBean? = null

    /**
     * Previous action of the on-screen left rocker, compared on each tick to decide whether a stop
     * must be sent.
     */
    private var mLeftAction: String? = null

    /**
     * Places the more-actions container, wires the views and starts both intervals that run until
     * onDestroy.
     */
    private fun initView(deviceInfo: IoTDeviceInfo) {
        val layoutParams = binding.llMoreContainer.layoutParams as FrameLayout.LayoutParams
        // Right margin is half the screen width minus 120dp; for example, a 2400 px wide screen at
        // density 3 gives 1200 - 360 = 840 px.
        val rightMargin =
            (ScreenUtils.getScreenWidth(RobRtcApplication.getApplication()) / 2f - SizeUtils.dp2px(
                120f
            )).toInt()
        layoutParams.rightMargin = rightMargin

        binding.tvName.text = deviceInfo.deviceName
        setStatus(deviceInfo)
        binding.ivVoice.setOnClickListener(this)

        // Observable.interval emits on RxJava's computation scheduler, so this tick body runs off
        // the main thread every 20 ms.
        mDisposable = Observable.interval(20, TimeUnit.MILLISECONDS).subscribe(object : Consumer<Long> {
            override fun accept(t: Long) {
                var leftAction: String = ""
                val leftParams = HashMap<String, Any>()
                val leftXY = binding.rockLeft.location
                var leftDirection = binding.rockLeft.getDirection(leftXY[0], leftXY[1])

                val rightXY = binding.rockRight.location
                var rightDirection = binding.rockRight.getDirection(rightXY[0], rightXY[1])

                var rightAction: String = ""
                val rightParams = HashMap<String, Any>()
                // Dead zone of 20 units on each axis. Inside it, one turnLeft with speed 0 stops a
                // running turn, and resetting mRightSpeed to 0 keeps that stop from repeating on
                // later ticks.
                if (abs(rightXY[0]) <= 20 && abs(rightXY[1]) <= 20) {
                    if (mRightSpeed != 0f) {
                        mRightSpeed = 0f
                        rightParams["speed"] = 0f
                        sendAction("RobotMotion_turnLeft", rightParams)
                    }

                } else {
                    // turnLeft is the default, so direction 1 sends this service as well as its
                    // UDP packet, with the percent capped at 1.
                    rightAction = "RobotMotion_turnLeft"
                    mRightSpeed = binding.rockRight.getPercent(rightXY[0], rightXY[1])
                    rightParams["speed"] = mRightSpeed
                        .coerceAtMost(1f)
                    // Direction codes as used here: 0 raises the head and 2 lowers it, both always
                    // at speed 1; 1 turns left and 3 turns right; any other value sends nothing.
                    when (rightDirection) {
                        0 -> {
                            rightParams["speed"] = 1f
                            rightAction = "RobotMotion_turnHeadUp"
                        }

                        1 -> {
                            // 同时通过 UDP 直接下发速度指令
                            val udpCommand = CommandHead(
                                553713973,
                                (s_speed_limit * min(mRightSpeed, 1f)).toInt(),
                                0
                            )
                            // Direction 1 sends a positive scaled speed by UDP; a percent of 0.8
                            // gives (32767 * 0.8).toInt() = 26213, sent to the same host and port
                            // as every other UDP packet here.
                            CommonDeviceInstance.getInstance().sendUdpClientData(udpLink, HostSettings.robotHost, 43893, udpCommand.toBytes())
                        }

                        2 -> {
                            rightParams["speed"] = 1f
                            rightAction = "RobotMotion_turnHeadDown"
                        }

                        3 -> {
                            // Direction 3 negates the value, so 0.8 gives -26213, and the
                            // turnRight service is sent as well.
                            val udpCommand = CommandHead(
                                553713973,
                                (-s_speed_limit * min(mRightSpeed, 1f)).toInt(),
                                0
                            )
                            CommonDeviceInstance.getInstance().sendUdpClientData(udpLink, HostSettings.robotHost, 43893, udpCommand.toBytes())
                            rightAction = "RobotMotion_turnRight"
                        }

                        else -> {
                            rightAction = ""
                        }
                    }
                    if (rightAction.isNotEmpty()) {
                        sendAction(rightAction, rightParams)
                        Log.i(TAG, "rightRockerView speed" + rightParams["speed"])
                    }
                }
                // The left rocker uses the same 20-unit dead zone. The service speed is capped by
                // the KEY_MAX_SPEED value stored in MMKV (default 1), while the UDP value is
                // capped only at 1, so the stored maximum limits only the service command.
                if (abs(leftXY[0]) > 20 || abs(leftXY[1]) > 20) {

                    val speedL = binding.rockLeft.getPercent(leftXY[0], leftXY[1])

                    when (leftDirection) {
                        0 -> {
                            // Forward and back share one UDP command id with opposite signs; left
                            // and right share another, with left negative and right positive.
                            leftAction = "RobotMotion_moveForward"
                            leftParams["speed"] = speedL.coerceAtMost(
                                MMKV.defaultMMKV().decodeFloat("KEY_MAX_SPEED", 1f)
                            )
                            val udpCommand = CommandHead(
                                553713968,
                                (s_speed_limit * min(speedL, 1f)).toInt(),
                                0
                            )
                            CommonDeviceInstance.getInstance().sendUdpClientData(udpLink, HostSettings.robotHost, 43893, udpCommand.toBytes())

                        }

                        1 -> {
                            leftAction = "RobotMotion_moveLeft"
                            leftParams["speed"] = speedL.coerceAtMost(
                                MMKV.defaultMMKV().decodeFloat("KEY_MAX_SPEED", 1f),
                            )
                            val udpCommand = CommandHead(
                                553713969,
                                (-s_speed_limit * min(speedL, 1f)).toInt(),
                                0
                            )
                            CommonDeviceInstance.getInstance().sendUdpClientData(udpLink, HostSettings.robotHost, 43893, udpCommand.toBytes())
                        }

                        2 -> {
                            leftAction = "RobotMotion_moveBack"
                            leftParams["speed"] = speedL.coerceAtMost(
                                MMKV.defaultMMKV().decodeFloat("KEY_MAX_SPEED", 1f),
                            )
                            val udpCommand = CommandHead(
                                553713968,
                                (-s_speed_limit * min(speedL, 1f)).toInt(),
                                0
                            )

                            CommonDeviceInstance.getInstance().sendUdpClientData(udpLink, HostSettings.robotHost, 43893, udpCommand.toBytes())
                        }

                        3 -> {
                            leftAction = "RobotMotion_moveRight"
                            leftParams["speed"] = speedL.coerceAtMost(
                                MMKV.defaultMMKV().decodeFloat("KEY_MAX_SPEED", 1f),
                            )
                            val udpCommand = CommandHead(
                                553713969,
                                (s_speed_limit * min(speedL, 1f)).toInt(),
                                0
                            )
                            CommonDeviceInstance.getInstance().sendUdpClientData(udpLink, HostSettings.robotHost, 43893, udpCommand.toBytes())
                        }
                    }
                    if (leftAction.isNotEmpty()) {
                        sendAction(leftAction, leftParams)
                        Log.i(TAG, "leftRockerView speed" + leftParams["speed"])
                    }
                }
                // When the previous left action differs from this tick's action, including a
                // release where the new action is "", the previous action gets speed 0 once. For
                // example, moving forward and then letting go sends moveForward with speed 0 on
                // the first released tick.
                if (mLeftAction != null && mLeftAction!!.isNotEmpty() && mLeftAction != leftAction) {
                    sendAction(mLeftAction!!, mapOf<String, Any>("speed" to 0f))
                    Log.i(TAG, "leftRockerView speed" + leftParams["speed"])
                }
                mLeftAction = leftAction
                // Gamepad input is handled on the same tick, so gamepad and on-screen commands are
                // sent independently every 20 ms.
                handleRightStick(mRightX, mRightY)
                handleLeftStick(mLeftX, mLeftY)
            }

        })
        // Echo probe every 5 ms; each reply sets tvDelay in onData.
        mEchoDisposable = Observable.interval(5, TimeUnit.MILLISECONDS).subscribe { sendEchoData() }
        binding.ivBack.setOnClickListener(this)
        binding.ivZitai.setOnClickListener(this)
        binding.llStepMode.setOnClickListener(this)
        binding.ivStop.setOnClickListener(this)
        binding.ivShare.setOnClickListener(this)
        binding.ivScreenShot.setOnClickListener(this)
        binding.ivRecord.setOnClickListener(this)
        binding.ivVideoFour.setOnClickListener(this)
        binding.ivTalk.setOnClickListener(this)
        binding.ivSet.setOnClickListener(this)
        binding.ivInfo.setOnClickListener(this)
        binding.tvJump.setOnClickListener(this)
        binding.tvRoll.setOnClickListener(this)
        binding.tvHello.setOnClickListener(this)
        binding.ivMore.setOnClickListener(this)
        binding.ivControl.setOnClickListener(this)
        binding.ivStep.setOnClickListener(this)
        binding.ivNet.setOnClickListener(this)


    }

    /**
     * Called each time the child video list arrives. It first draws the posture and network icons
     * from cached state, then requests six properties. The reply is handled through runOnUiThread,
     * which needs mContext to be an Activity.
     */
    private fun bindData() {
        if (mIsStand) {
            binding.ivZitai.setImageResource(R.mipmap.icon_lie_down)
        } else {
            binding.ivZitai.setImageResource(R.mipmap.icon_stand_up)
        }
        binding.ivNet.setImageResource(
            if (CommonDeviceInstance.getInstance().currentNetMode == CommonDeviceInstance.NetMode.WAN)
                R.mipmap.icon_wan else R.mipmap.icon_lan
        )

        val propNames = listOf<String>(
            "System_Stream",
            "System_Version",
            "RobrtState_battery",
            "RobrtState_basic",
            "RobrtState_statistics",
            "Robot_Info",
        )
        val params = HashMap<String, Any>()
        params["propName"] = propNames

        val devicePanel = CommonDeviceInstance.getInstance()?.panelDevice
        devicePanel?.invokeService("Get_prop", params, object : IPanelCallback {
            override fun onComplete(success: Boolean, result: Any?) {

                (mContext as Activity).runOnUiThread {
                    Log.d(TAG, "invokeService data=" + result)

                    // The invoke result is reduced to its JSON part by PatternUtils and parsed
                    // with fastjson; only a response with code 0 updates the view.
                    val json = PatternUtils.getInvokeData(result.toString())
                    mDevicePropertiesBean = JSONObject.parseObject(json, DevicePropBean::class.java)

                    if (mDevicePropertiesBean != null && mDevicePropertiesBean!!.code == 0) {
                        if (mDevicePropertiesBean?.data != null) {
                            val dataDTO = mDevicePropertiesBean?.data
                            dataDTO?.let { dataDTO ->
                                dataDTO.RobrtState_basic?.let {
                                    val basic = it.basic
                                    if (basic != -1) {

                                        // A basic of 0, 1 or 5 counts as lying down, so the
                                        // stand-up icon is shown; any other value except -1 counts
                                        // as standing, and -1 leaves the posture unchanged.
                                        if (basic == 0 || basic == 1 || basic == 5) {
                                            binding.ivZitai.setImageResource(R.mipmap.icon_stand_up)
                                            mIsStand = false
                                        } else {
                                            binding.ivZitai.setImageResource(R.mipmap.icon_lie_down)
                                            mIsStand = true
                                        }

                                    }
                                    // The gait label is refreshed whenever basic state is present,
                                    // even when basic is -1.
                                    setGaitState()
                                }
                                dataDTO.RobrtState_battery?.let {
                                    // A level of 0 or below hides both battery views, but the
                                    // level and text are still written so they are current once
                                    // the views show again.
                                    if (it.level <= 0) {
                                        binding.batteryView.visibility = View.GONE
                                        binding.tvBattery.visibility = View.GONE
                                    } else {
                                        binding.batteryView.visibility = View.VISIBLE
                                        binding.tvBattery.visibility = View.VISIBLE

                                    }
                                    binding.batteryView.setBattery(it.level)
                                    binding.tvBattery.text = "${it.level}%"
                                }
                            }
                        }
                    }

                }
            }
        })

    }

    /**
     * 0:离线，1=在线
     */
    private fun setStatus(deviceInfo: IoTDeviceInfo) {
        // Any status other than the ONLINE value, including unknown ones, shows the offline text
        // and the gray dot.
        if (deviceInfo.status == DeviceStatus.ONLINE.status) {
            binding.tvStatus.setText("在线")
            binding.tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.circle_green, 0, 0, 0
            )
        } else {
            binding.tvStatus.setText("离线")
            binding.tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.circle_gray, 0, 0, 0
            )
        }
    }


    /**
     * The host adds this view to its own layout; the controller does not attach itself.
     */
    fun getRoot(): View {
        return binding.root
    }


    /**
     * Dispatches by view identity; every listener set in initView leads here.
     */
    override fun onClick(v: View) {
        if (v == binding.ivBack) {
            mListener?.finishActivity()
        } else if (v == binding.ivZitai) {
            // The posture toggle is applied optimistically: the icon and flag flip without waiting
            // for the robot, and a later RobrtState_basic push may correct them.
            if (mIsStand) {
                ToastUtils.toastSuccess("趴下")
                sendAction("RobotMotion_lieDown", null)
                binding.ivZitai.setImageResource(R.mipmap.icon_stand_up)
                mIsStand = false
            } else {
                ToastUtils.toastSuccess("起立")
                sendAction("RobotMotion_standUp", null)
                binding.ivZitai.setImageResource(R.mipmap.icon_lie_down)
                mIsStand = true
            }
        } else if (v == binding.ivStop) {
            ToastUtils.toastSuccess("急停")
            sendAction("RobotMotion_stopAction", null)
        } else if (v == binding.ivShare) {
            ShareDevicesActivity.start(mContext)
        } else if (v == binding.ivTalk) {
            // Without the microphone permission it asks and returns; talk only starts from the
            // grant callback, and a denial shows a warning.
            if (!mRxPermission.isGranted(Manifest.permission.RECORD_AUDIO)) {
                mRxPermission.request(Manifest.permission.RECORD_AUDIO).subscribe {
                    if (it.state() != Permission.State.GRANTED) {
                        ToastUtils.toastWarn("请授予麦克风权限")
                    } else {
                        mListener?.talk()
                    }
                }
                return
            }
            mListener?.talk()
        } else if (v == binding.ivInfo) {
            XPopup.Builder(mContext)
                .popupWidth((ScreenUtils.getScreenWidth(mContext) / 2.5f).toInt())
                .hasShadowBg(false)
                .popupPosition(PopupPosition.Right)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .asCustom(ListDrawerPopupView(mContext, this))
                .show()

        } else if (v == binding.ivSet) {
            // Opens the settings popup only after properties have loaded; before that the click is
            // ignored.
            if (mDevicePropertiesBean?.data != null) {
                XPopup.Builder(mContext)
                    .atView(binding.ivSet)
                    .hasShadowBg(false)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .asCustom(RobotSetPopupView(mContext, RobotSetBean((mDevicePropertiesBean!!.data.RobrtState_basic)), this))
                    .show()
            }
        } else if (v == binding.ivScreenShot) {
            if (!mRxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                mRxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                    if (it.state() != Permission.State.GRANTED) {
                        ToastUtils.toastWarn("请授予存储权限")
                    } else {
                        mListener?.screenShot()
                    }
                }
                return
            }
            mListener?.screenShot()
        } else if (v == binding.ivRecord) {
            if (!mRxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                mRxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe {
                        if (it.state() != Permission.State.GRANTED) {
                            ToastUtils.toastWarn("请授予存储权限")
                        } else {
                            binding.ivRecord.setImageResource(R.mipmap.icon_red_video)
                            mListener?.record()
                            // After record() toggles recording, the icon is taken from the
                            // listener's isRecording, red while recording and white otherwise.
                            binding.ivRecord.setImageResource(if (mListener != null && mListener!!.isRecording()) R.mipmap.icon_red_video else R.mipmap.icon_white_video)
                        }
                    }
                return
            }
            mListener?.record()
            binding.ivRecord.setImageResource(if (mListener != null && mListener!!.isRecording()) R.mipmap.icon_red_video else R.mipmap.icon_white_video)
        } else if (v == binding.llStepMode) {
            // Needs Robot_Info. A type containing "M20", checked after upper-casing with
            // Locale.ROOT, picks the M20 gait list and anything else picks the X30 list; the
            // current gait defaults to 0.
            if (mDevicePropertiesBean?.data?.Robot_Info != null) {
                XPopup.Builder(mContext)
                    .atView(binding.llStepMode)
                    .hasShadowBg(false)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .offsetX(SizeUtils.dp2px(60f))
                    .offsetY(-SizeUtils.dp2px(60f + 30f))
                    .asCustom(
                        StepModePopupView(
                            mContext,
                            mDevicePropertiesBean?.data?.RobrtState_basic?.gait_state ?: 0,
                            if (mDevicePropertiesBean?.data?.Robot_Info?.type?.uppercase(Locale.ROOT)
                                    ?.contains("M20") == true
                            ) RobotConstant.M20.GAIT_MODE
                            else RobotConstant.X30.GAIT_MODE,
                            this
                        )
                    )
                    .show()
            }
        } else if (v == binding.ivVideoFour) {
            XPopup.Builder(mContext)
                .atView(binding.ivVideoFour)
                .hasShadowBg(false)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .offsetX(-SizeUtils.dp2px(60f))
                .asCustom(VideoPlayChangePopupView(mContext, mVideoChoices, this))
                .show()
        } else if (v == binding.tvJump) {
            ToastUtils.toastSuccess("跳跃")
            sendAction("RobotMotion_jump", null)

        } else if (v == binding.tvRoll) {
            ToastUtils.toastSuccess("扭一扭")
            sendAction("RobotMotion_twistBody", null)

        } else if (v == binding.tvHello) {
            ToastUtils.toastSuccess("打招呼")
            sendAction("RobotMotion_greet", null)

        } else if (v == binding.ivMore) {
            // Toggles the extra action buttons between shown and hidden.
            binding.llActionContainer.visibility =
                if (binding.llActionContainer.visibility == View.GONE) View.VISIBLE else View.GONE
        } else if (v == binding.ivControl) {
            ToastUtils.toastSuccess("力控")
            sendAction("RobotMotion_turnControlMod", null)

        } else if (v == binding.ivStep) {
            ToastUtils.toastSuccess("踏步")
            sendAction("RobotMotion_turnStepMod", null)

        } else if (v == binding.ivVoice) {
            mListener?.setMute()
        } else if (v == binding.ivNet) {

            // Refuses a second switch while one is pending.
            if (mIsChangingNet) {
                ToastUtils.toastSuccess("网络切换中，请稍等")
                return
            }
            mIsChangingNet = true
            // The toast names the target mode, and switchNetMode gets true exactly when the
            // current mode is not LAN, so true asks for LAN and false asks for the public network.
            ToastUtils.toastSuccess("网络切换到" + if (CommonDeviceInstance.getInstance().currentNetMode == CommonDeviceInstance.NetMode.LAN) "公网" else "局域网")
            CommonDeviceInstance.getInstance().switchNetMode(
                CommonDeviceInstance.getInstance().currentNetMode != CommonDeviceInstance.NetMode.LAN
            )
        }

    }

    /**
     * The host forwards generic motion events here. Only joystick-source events are taken: X and Y
     * feed the left stick and Z and RZ feed the right stick. The method returns true to consume
     * them, and the next 20 ms tick acts on the stored values.
     */
    public fun onGenericMotionEvent(event: MotionEvent): Boolean {
        Log.i(TAG, "onGenericMotionEvent:" + event)

        val eventSource = event.source

        if (((eventSource and (InputDevice.SOURCE_JOYSTICK)) == InputDevice.SOURCE_JOYSTICK)) {
            mLeftX = event.getAxisValue(MotionEvent.AXIS_X)
            mLeftY = event.getAxisValue(MotionEvent.AXIS_Y)

            mRightX = event.getAxisValue(MotionEvent.AXIS_Z)
            mRightY = event.getAxisValue(MotionEvent.AXIS_RZ)
        } else {
            return false
        }
        return true
    }

    /**
     * Turns gamepad left-stick axes into move services with a 0.2 dead zone and a speed capped by
     * KEY_MAX_SPEED. When the action changes, the previous one gets speed 0; for example, a stick
     * pushed forward and then released first sends moveForward with the percent, then moveForward
     * with 0, and stores "". The params map is reused, so the stop overwrites the speed just sent.
     */
    private fun handleLeftStick(leftX: Float, leftY: Float) {

        var action = ""
        val params = HashMap<String, Any>()
        if (abs(leftX) > 0.2f || abs(leftY) > 0.2f) {
            val direction = AngelUtils.getDirection(leftX, leftY)
            val percent = AngelUtils.getPercent(leftX, leftY)
            when (direction) {
                0 -> {
                    val speed =
                        percent.coerceAtMost(MMKV.defaultMMKV().decodeFloat("KEY_MAX_SPEED", 1f))
                    params["speed"] = speed
                    action = "RobotMotion_moveForward"
                }

                1 -> {
                    val speed = percent.coerceAtMost(
                        MMKV.defaultMMKV().decodeFloat("KEY_MAX_SPEED", 1f),
                    )
                    params["speed"] = speed
                    action = "RobotMotion_moveLeft"
                }

                2 -> {
                    val speed = percent.coerceAtMost(
                        MMKV.defaultMMKV().decodeFloat("KEY_MAX_SPEED", 1f),
                    )
                    params["speed"] = speed
                    action = "RobotMotion_moveBack"
                }

                3 -> {
                    val speed = percent.coerceAtMost(
                        MMKV.defaultMMKV().decodeFloat("KEY_MAX_SPEED", 1f),
                    )
                    params["speed"] = speed
                    action = "RobotMotion_moveRight"
                }
            }
            if (action.isNotEmpty()) {
                sendAction(action, params)
                Log.i(TAG, "sendAction: $mJoystickLeftAction  $action")
            }
        }

        if (mJoystickLeftAction.isNotEmpty()) {
            if (action != mJoystickLeftAction) {
                Log.i(TAG, "handleLeftStick: $mJoystickLeftAction  $action")

                params["speed"] = 0f
                sendAction(mJoystickLeftAction, params)
            }
        }
        mJoystickLeftAction = action

    }

    /**
     * The action starts as turnLeft, so direction 1 and the centered stop both use turnLeft, while
     * direction 3 sends turnRight. Other directions send nothing but still record the percent,
     * which means releasing the stick later sends a turnLeft stop.
     */
    private fun handleRightStick(rightX: Float, rightY: Float) {
        var action = "RobotMotion_turnLeft"
        val params = HashMap<String, Any>()
        val direction = AngelUtils.getDirection(rightX, rightY)
        if (abs(rightX) > 0.2f || abs(rightY) > 0.2f) {
            val percent = AngelUtils.getPercent(rightX, rightY)
            mJoystickRightSpeed = percent
            val speed = mJoystickRightSpeed.coerceAtMost(
                MMKV.defaultMMKV().decodeFloat("KEY_MAX_SPEED", 1f)
            )
            params["speed"] = speed
            when (direction) {
                1 -> {
                    // 保持左转
                }

                3 -> {
                    action = "RobotMotion_turnRight"
                }

                else -> {
                    action = ""
                }
            }
            if (action.isNotEmpty()) {
                sendAction(action, params)
            }
        } else {

            if (mJoystickRightSpeed != 0f) {
                mJoystickRightSpeed = 0f
                params["speed"] = 0f
                sendAction(action, params)
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setLandScapeLivePlayListener(listener: ILandScapeLivePlayListener) {
        this.mListener = listener
    }

    /**
     * Owners, meaning owned equal to "1" with null counted as "", send freely. Anyone else needs a
     * share permission list that contains "ptz", or a warning toast appears and nothing is sent.
     * If the panel device is null nothing is sent and nothing is reported, and the result is only
     * logged.
     */
    fun sendAction(action: String, params: Map<String, Any>?) {
        if (!TextUtils.equals(mDeviceInfo.owned ?: "", "1")) {
            if (mDeviceInfo.sharePermissionList == null) {
                ToastUtils.toastWarn("设备未授权控制权，无法操控")
                return
            }
            if (!mDeviceInfo.sharePermissionList!!.contains("ptz")) {
                ToastUtils.toastWarn("设备未授权控制权，无法操控")
                return
            }
        }
        val devicePanel = CommonDeviceInstance.getInstance().panelDevice
        devicePanel?.invokeService(action, params, object : IPanelCallback {
            override fun onComplete(success: Boolean, result: Any?) {
                Log.d(TAG, "指令结果：$result")
                Log.d(TAG, "指令$action 下发")
            }
        })

    }

    /**
     * Both intervals are disposed before the device instance is torn down, so no tick keeps
     * sending commands to it after this point.
     */
    fun onDestroy() {
        if (mDisposable != null) {
            if (!mDisposable!!.isDisposed) {
                mDisposable!!.dispose()
            }
        }
        if (mEchoDisposable != null) {
            if (!mEchoDisposable!!.isDisposed) {
                mEchoDisposable!!.dispose()
            }
        }
        mAudioRecorderManage.release()
        networkSpeedMonitor.stopMonitoring()
        CommonDeviceInstance.getInstance()?.onDestroy()
    }

    /**
     * Recording finished, so the raw audio is converted to WAV next.
     */
    override fun onAudioRecorderSuccess() {
        mAudioRecorderManage.encodeWAV()
    }

    /**
     * The raw file is deleted before the listener is told, so originPath no longer names an
     * existing file when the listener receives it.
     */
    override fun onAudioEncodeSuccess(originPath: String, encodePath: String) {
        File(originPath).delete()
        mListener?.onAudioEncodeSuccess(originPath, encodePath)
    }

    /**
     * The payload is cast to fastjson's JSONObject. On a status event, an unreadable status
     * becomes 0, which shows offline, and the stream is restarted by calling stopLive and then
     * startLive. An unbind event closes the screen.
     */
    override fun onNotify(
        iotId: String,
        subscribeType: SubscribeEventTypeEnum,
        data: Any?
    ) {
        if (data != null) {
            Log.d(TAG, "IPanelEventCallback onNotify  data=" + data)

            val jsonObject = data as JSONObject

            if (subscribeType == SubscribeEventTypeEnum.DEVICE_STATUS) {

                mIotDeviceInfo.status = try {
                    jsonObject.getInteger("status")
                } catch (e: Exception) {
                    0
                }
                setStatus(mIotDeviceInfo)
                mListener?.stopLive()
                mListener?.startLive()
            } else if (subscribeType == SubscribeEventTypeEnum.DEVICE_UNBIND) {
                ToastUtils.toastWarn("设备已解绑或下线")
                mListener?.finishActivity()
            }

        }
    }

    /**
     * Searches the X30 list and then the M20 list for the reported gait. If both lists hold the
     * action, the M20 entry wins because it is applied last, and with no match the label stays
     * unchanged.
     */
    private fun setGaitState() {
        mDevicePropertiesBean?.data?.RobrtState_basic?.let { data ->
            val action = data.gait_state
            for (actionInfo in RobotConstant.X30.GAIT_MODE) {
                if (actionInfo.action == action) {
                    binding.ivStepIcon.setImageResource(actionInfo.icon)
                    binding.tvStepName.text = actionInfo.name
                }
            }

            for (actionInfo in RobotConstant.M20.GAIT_MODE) {
                if (actionInfo.action == action) {
                    binding.ivStepIcon.setImageResource(actionInfo.icon)
                    binding.tvStepName.text = actionInfo.name
                }
            }
        }

    }

    /**
     * Returns an empty string until properties with a version have loaded.
     */
    override fun getDeviceSdkVersion(): String {
        return mDevicePropertiesBean?.data?.System_Version?.sdk_version ?: ""
    }

    override fun setLiveStreamInfo(isOpen: Boolean) {
        mListener?.setLiveStreamInfo(isOpen)
    }

    /**
     * Sends an echo request whose inner data is the current time in milliseconds; onData subtracts
     * that value from the time the reply arrives. The first argument to sendCmdData is also a
     * timestamp string, and nothing is sent when there is no instance or data channel.
     */
    fun sendEchoData() {
        val time = System.currentTimeMillis()

        Log.d(TAG, "datachannel echo send start time $time")
        val params = "{\"serviceId\": \"echo\",\n" +
                "    \"data\": {\n" +
                "        \"type\": 0,\n" +
                "        \"id\": 1,\n" +
                "        \"data\": \"" + System.currentTimeMillis() + "\"\n" +
                "    }\n" +
                "}\n"
        CommonDeviceInstance.getInstance()?.operateByDataChannel?.sendCmdData(
            "" + System.currentTimeMillis(),
            100,
            params.toByteArray()
        )
        Log.d(TAG, "datachannel echo send diff time:${System.currentTimeMillis() - time}")

        Log.d(TAG, "datachannel echo send end time:" + System.currentTimeMillis())
    }

    override fun isShowLiveStreamInfo(): Boolean {
        return mListener?.getMsgShow() ?: false
    }

    override fun setVR360(isOpen: Boolean) {
        mListener?.setVR360(isOpen)

    }
    override fun isVR360(): Boolean {
        return mListener?.isVR360() ?: false

    }

    /**
     * The chosen gait's action value goes out as the command of RobotMotion_changeGait.
     */
    override fun onStepModeChange(stepModeBean: StepModeBean) {
        ToastUtils.toastSuccess("切换到${stepModeBean.name}")
        val params = HashMap<String, Any>()
        params["command"] = stepModeBean.action
        sendAction("RobotMotion_changeGait", params)
    }

    /**
     * Replaces the play list with the popup's selection and passes it to the host.
     */
    override fun onVideoPlayChange(videoList: MutableList<out VideoPlayBean>) {
        mPlayList.clear()
        mPlayList.addAll(videoList)
        mListener?.onVideoPlayChange(videoList)

    }

    /**
     * Clearing mVideoChoices here also removes earlier lidar entries, so setLidarPointDevice must
     * run afterwards to add them back. Labels are numbered from 0 in list order.
     */
    fun setChildDeviceList(list: List<DeviceInfo>) {
        bindData()
        mVideoChoices.clear()
        if (!CommonUtils.isEmpty(list)) {
            list.forEachIndexed { index, t ->
                mVideoChoices.add(VideoPlayBean("视频流" + index, R.mipmap.icon_front_camera, R.mipmap.icon_front_camera_sel, t))
            }
        }
    }

    /**
     * Appends only and never clears; repeated calls without setChildDeviceList in between add
     * duplicates.
     */
    fun setLidarPointDevice(list: List<DeviceInfo>) {
        if (!CommonUtils.isEmpty(list)) {
            for (t in list) {
                mVideoChoices.add(VideoPlayBean("雷达点云", R.mipmap.icon_lidar_point, R.mipmap.icon_lidar_point_sel, t))

            }
        }
    }

    /**
     * Does nothing when there are no choices. With an empty play list it selects the first choice.
     * Otherwise it drops playing entries whose iotId is no longer offered, refreshes the
     * deviceInfo of those that remain and marks their matching choices selected.
     */
    fun refreshLiveDevice() {
        if (!CommonUtils.isEmpty(mVideoChoices)) {
            if (CommonUtils.isEmpty(mPlayList)) { //默认第一个视频流
                val videoPlayBean = mVideoChoices[0]
                videoPlayBean.isSelect = true
                mPlayList.add(videoPlayBean)
            } else {

                // 清除掉已经退出的点云或者视频流
                val iterator = mPlayList.iterator()
                while (iterator.hasNext()) {
                    val playing = iterator.next()
                    var exist = false
                    for (choice in mVideoChoices) {
                        if (TextUtils.equals(playing.deviceInfo.iotId, choice.deviceInfo.iotId)) {
                            playing.deviceInfo = choice.deviceInfo
                            exist = true
                            choice.isSelect = true //在线的都为选中状态，
                            break
                        }
                    }
                    if (!exist) {
                        iterator.remove()
                    }
                }

            }
            // The updated list is delivered to the host on the main thread, whatever thread called
            // this method.
            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe {
                mListener?.onVideoPlayChange(mPlayList)
            }
        }
    }

    /**
     * The popup's mode number is passed straight through as the command.
     */
    override fun onControlModeSelected(mode: Int) {
        val params = HashMap<String, Any>()
        params["command"] = mode
        sendAction("RobotMotion_changeMode", params)
    }

    override fun onLanModeSelected(mode: Int) {
    }

    /**
     * Body height mode from the settings popup, sent as the command of
     * RobotMotion_changeBodyHeight.
     */
    override fun onPostureModeSelected(mode: Int) {
        val map = HashMap<String, Any>()
        map["command"] = mode
        sendAction("RobotMotion_changeBodyHeight", map)
    }

    /**
     * Data-channel payloads are parsed as JSON, and a message without serviceId is ignored. Basic
     * state replaces the cached basic only when properties were already loaded, but the view is
     * updated either way. For the echo service, the delay is receive time minus the sent
     * timestamp, so sent at 1000 and received at 1045 shows "45ms".
     */
    override fun onData(i: Int, bytes: ByteArray) {
        val str = String(bytes)
        Log.i(TAG, "datatchannel onData : $str")

        var transferObject = JSONObject.parseObject(str)
        if (!transferObject.containsKey("serviceId")) {
            Log.d(TAG, "serviceId == null")

            return
        }
        when {
            TextUtils.equals(transferObject.getString("serviceId"), "RobrtState_basic") -> {
                if (transferObject.containsKey("data")) {
                    val data = JSONObject.parseObject(
                        transferObject.getString("data"),
                        DevicePropBean.RobrtStateBasicDTO::class.java
                    )
                    Log.d(
                        TAG,
                        String.format(
                            "basic :%s  gait_state :%s   control_mode :%s ",
                            data.basic,
                            data.gait_state,
                            data.control_mode
                        )
                    )
                    mDevicePropertiesBean?.data?.RobrtState_basic = data

                    (mContext as Activity).runOnUiThread {
                        data?.let { data ->
                            //判断是站立还是趴下
                            val basic = data.basic
                            // Same posture rule as bindData: 0, 1 and 5 count as lying down, and
                            // -1 keeps the current posture.
                            if (basic != -1) {
                                if (basic == 0 || basic == 1 || basic == 5) {
                                    binding.ivZitai.setImageResource(R.mipmap.icon_stand_up)
                                    mIsStand = false
                                } else {
                                    binding.ivZitai.setImageResource(R.mipmap.icon_lie_down)
                                    mIsStand = true
                                }
                            }
                            Log.e(TAG, "当前的步态是：" + data.gait_state)
                            setGaitState()

                        }
                    }
                }
            }
            TextUtils.equals(transferObject.getString("serviceId"), "RobrtState_battery") -> {
                if (transferObject.containsKey("data")) {
                    val data = JSONObject.parseObject(
                        transferObject.getString("data"),
                        DevicePropBean.RobrtStateBatteryDTO::class.java
                    )
                    (mContext as Activity).runOnUiThread {
                        // Same battery rule as bindData: a level of 0 or below hides both views.
                        if (data.level <= 0) {
                            binding.batteryView.visibility = View.GONE
                            binding.tvBattery.visibility = View.GONE
                        } else {
                            binding.batteryView.visibility = View.VISIBLE
                            binding.tvBattery.visibility = View.VISIBLE

                        }
                        binding.batteryView.setBattery(data.level)
                        binding.tvBattery.text = "${data.level}%"
                    }
                }
            }
            TextUtils.equals(transferObject.getString("serviceId"), "echo") -> {
                val subTransferObject = JSONObject.parseObject(transferObject.getString("data"))
                val dataStr = subTransferObject.getString("data")
                val endTime = System.currentTimeMillis()
                val diffTime = endTime - dataStr.toLong()
                // The delay text is posted to the view, so it is set on the main thread.
                binding.tvDelay.post { binding.tvDelay.text = "${diffTime}ms" }
                Log.d(TAG, "datachannel echo receive diffTime time $diffTime")

                Log.d(TAG, "datachannel echo receive start time " + System.currentTimeMillis())
            }


        }
    }

    /**
     * Everything the controller cannot do itself, such as talking, recording, muting, screenshots,
     * stream playback and closing the screen, is delegated to the host through this interface.
     */
    interface ILandScapeLivePlayListener {
        fun talk()
        fun record()
        fun setMute()
        fun screenShot()
        fun finishActivity()
        fun setLiveStreamInfo(isOpen: Boolean)
        fun onVideoPlayChange(videoList: List<VideoPlayBean>)
        fun getMsgShow(): Boolean
        fun setVR360(isOpen: Boolean)
        fun isVR360(): Boolean
        fun isRecording(): Boolean
        fun stopLive()
        fun startLive()
        fun onAudioEncodeSuccess(originPath: String, encodePath: String)
    }

    /**
     * Data-channel progress, state and buffer events are received but ignored.
     */
    override fun onProgressChange(progress: Int) {
    }

    override fun onStatusChange(status: DataChannelStateEnum, error: Int) {
    }

    override fun onDataBuffered(amount: Long) {
    }

    /**
     * Clears the pending-switch flag on the main thread so ivNet can be used again, then reports
     * the error.
     */
    override fun getMainDeviceFail(code: Int, msg: String) {
        //主设备获取失败时提示用户
        binding.ivBack.post {
            mIsChangingNet = false
            ToastUtils.toastError("主设备获取失败：" + msg)
        }
    }

    /**
     * Clears the pending-switch flag after a successful switch so the next switch is allowed.
     */
    override fun getMainDeviceSuccess() { //切换主设备成功
        binding.ivBack.post {
            mIsChangingNet = false
            ToastUtils.toastSuccess("主设备更新成功")
        }
    }

    override fun connectLanFail(error: IoTSDKError) {
        binding.ivBack.post {
            ToastUtils.toastError("局域网设备连接异常：" + error.message)
        }

    }

    /**
     * A new video child list rebuilds the choices and reloads properties through
     * setChildDeviceList.
     */
    override fun <T : DeviceInfo> onChildVideoSuccess(childDeviceList: List<T>) {
        setChildDeviceList(childDeviceList)
    }

    /**
     * Lidar devices are appended after the video choices, then the play list is reconciled and
     * sent to the host.
     */
    override fun <T : DeviceInfo> onChildDianYunSuccess(childDeviceList: List<T>) {
        setLidarPointDevice(childDeviceList)
        refreshLiveDevice()
    }

    override fun onChildDevicesFail(request: IoTRequest?, exception: IoTSDKError) {
        binding.ivBack.post {
            ToastUtils.toastError("获取视频流失败" + exception.message)
        }

    }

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

    /**
     * Shows download and upload speed on two lines, formatted by the monitor.
     */
    override fun onSpeedUpdated(download: Long, upload: Long) {
        binding.tvNet.setText(
            String.format(
                "下载：%s  \n上传：%s",
                networkSpeedMonitor.formatSpeed(download),
                networkSpeedMonitor.formatSpeed(upload)
            )
        )
    }

    /**
     * Position of the stream with this iotId in mVideoChoices, or -1 when it is not offered; with
     * duplicates the first match is returned.
     */
    fun getStreamIndex(iotId: String): Int {
        mVideoChoices.forEachIndexed { index, videoPlayBean ->
            if (videoPlayBean.deviceInfo.iotId == iotId) {
                return index
            }
        }
        return -1
    }
}
