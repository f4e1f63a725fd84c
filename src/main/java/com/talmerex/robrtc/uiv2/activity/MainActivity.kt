/*
 * Runs the home screen: a horizontal list of robot devices, a greeting with avatar, and a count of
 * online devices, all redrawn from each MainState in renderState. User actions and outside events
 * are turned into MainIntents for MainViewModel, and one-off MainEffects come back through
 * handleEffect to stop the refresh indicators or show toasts. A full reload of the device list is
 * requested by pull-to-refresh, the refresh icon, signaling notifications for device unbind and
 * status, the add-device EventBus event, and a successful removal. Signaling subscriptions are
 * made in initData and undone in onDestroy with the same callback instance.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.util.Log
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talmerex.libext.utils.CommonUtils
import com.talmerex.robrtc.R
import com.talmerex.robrtc.adapter.RobotAdapterV2
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.bean.User
import com.talmerex.robrtc.databinding.ActivityMainV2Binding
import com.talmerex.robrtc.event.AddDeviceEvent
import com.talmerex.robrtc.event.ChangeHeadNameEvent
import com.talmerex.robrtc.uiv2.activity.viewmodel.MainEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.MainIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.MainState
import com.talmerex.robrtc.uiv2.activity.viewmodel.MainViewModel
import com.talmerex.robrtc.utils.DoubleBackPressClick
import com.talmerex.robrtc.utils.SizeUtils
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.widget.AddDevicePopupView
import com.talmerex.robrtc.widget.ConfirmPopupView
import com.talmerex.robrtc.widget.IRobActionMoreListener
import com.talmerex.robrtc.widget.InputTextPopupView
import com.talmerex.robrtc.widget.RobActionMorePop
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.ixleto.iot.appsdk.libsignaling.MessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseMVIActivity<ActivityMainV2Binding, MainIntent, MainState, MainEffect, MainViewModel>() {

    /**
     * Assigned in initView; renderState reads it, so a state rendered before initView would throw
     * an uninitialized-property error.
     */
    lateinit var robotAdapter: RobotAdapterV2

    /**
     * Created anew on each tap of the add button, so it stays unset until the first tap;
     * onActivityResult checks isInitialized for that reason and forwards results only to the most
     * recent popup.
     */
    private lateinit var addDevicePopView: AddDevicePopupView

    /**
     * Its single and double back callbacks are set in initData and it is released in onDestroy.
     */
    private val doubleClick = DoubleBackPressClick(this)

    override fun inflateBinding(inflater: LayoutInflater) = ActivityMainV2Binding.inflate(inflater)

    override fun initView() {
        binding.run {
            ivAvatar.setOnClickListener { MineActivity.start(this@MainActivity) }

            refreshLayout.apply {
                setEnableRefresh(true)
                // Load-more is enabled only when no token is stored under KEY_TOKEN, i.e. the
                // value is null or empty; with a token only pull-to-refresh is offered.
                setEnableLoadMore(MMKV.defaultMMKV().decodeString("KEY_TOKEN").isNullOrEmpty())
                setOnRefreshListener {
                    // The flag marks a refresh (true) against a load-more (false); handleEffect
                    // reads effect.isRefresh to decide which indicator to finish.
                    sendIntent(MainIntent.GetDeviceList(true))
                }
                setOnLoadMoreListener {
                    sendIntent(MainIntent.GetDeviceList(false))
                }
            }

            recyclerView.run {
                layoutManager = LinearLayoutManager(recyclerView.context,RecyclerView.HORIZONTAL, false)
                robotAdapter = RobotAdapterV2()
                adapter = robotAdapter
                robotAdapter.isStateViewEnable = true
                robotAdapter.setStateViewLayout(this@MainActivity, R.layout.layout_main_empty
                )
                // LAN connection info takes precedence; WAN info is used only when the item has no
                // LAN info.
                robotAdapter.setOnItemClickListener { adapter, view, position ->
                    if (robotAdapter.getItem(position)?.lanDeviceInfo != null) {
                        LivePlayActivity.start(robotAdapter.context, robotAdapter.getItem(position)?.lanDeviceInfo!!)
                    } else {
                        LivePlayActivity.start(robotAdapter.context, robotAdapter.getItem(position)?.wanDeviceInfo!!)
                    }
                }
                // The popup is anchored at the tapped "more" view; each action below re-reads the
                // item at the captured position when it is chosen.
                robotAdapter.addOnItemChildClickListener(R.id.tv_more) { adapter, view, position ->
                    XPopup.Builder(this@MainActivity)
                        .atView(view)
                        .hasShadowBg(false)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .asCustom(RobActionMorePop(this@MainActivity, object : IRobActionMoreListener {

                            override fun rename() {
                                // Only items with WAN info can be renamed; LAN-only items get a
                                // warning toast and no dialog.
                                val deviceInfo = robotAdapter.getItem(position)?.wanDeviceInfo
                                if (deviceInfo == null) {
                                    ToastUtils.toastWarn("局域网设备无法重命名")
                                    return
                                }
                                // The input is prefilled with the nickname, or with deviceName
                                // when the nickname is null or empty.
                                val mPopView = InputTextPopupView(
                                    this@MainActivity,
                                    "重命名",
                                    "请输入昵称", if (deviceInfo.nickName.isNullOrEmpty()) {
                                        deviceInfo.deviceName
                                    } else {
                                        deviceInfo.nickName!!
                                    })
                                mPopView.setOnConfirmListener {
                                    // The entered text is passed as the new name; the rename
                                    // itself is done by the view model.
                                    sendIntent(MainIntent.RenameDevice(deviceInfo,it))
                                }
                                XPopup.Builder(this@MainActivity)
                                    .asCustom(mPopView)
                                    .show()
                            }

                            override fun changePic() {
                                ToastUtils.toastWarn("开发中，敬请期待")
                            }

                            override fun videoConfig() {
                                ToastUtils.toastWarn("开发中，敬请期待")
                            }

                            override fun deviceConfig() {
                                val item = robotAdapter.getItem(position)
                                // The whole list item, not just one of its device infos, is handed
                                // to the management screen.
                                DeviceManageActivity.start(this@MainActivity, item!!)
                            }

                            override fun deviceRemove() {
                                // Removal, like renaming, is limited to WAN devices; the
                                // RemoveDevice intent is sent only after the user confirms, and
                                // the resulting effect triggers a list reload.
                                if (robotAdapter.getItem(position)?.wanDeviceInfo == null) {
                                    ToastUtils.toastWarn("局域网设备无法删除")
                                    return
                                }
                                robotAdapter.getItem(position)?.wanDeviceInfo?.let { deviceInfo ->
                                    val confirmPopupView = ConfirmPopupView(this@MainActivity,
                                        "删除设备","确认删除设备?")
                                    confirmPopupView.setOnConfirmListener {
                                        sendIntent(MainIntent.RemoveDevice(deviceInfo))
                                    }
                                    XPopup.Builder(this@MainActivity)
                                        .asCustom(confirmPopupView)
                                        .show()
                                }
                            }

                        }))
                        .show()
                }
            }

            mainAddButton.setOnClickListener {
                // A fresh popup of 450 x 300 dp is built per tap and kept in addDevicePopView so
                // activity results can reach it.
                addDevicePopView = AddDevicePopupView(this@MainActivity)
                XPopup.Builder(this@MainActivity)
                    .popupWidth(SizeUtils.dp2px(450f))
                    .popupHeight(SizeUtils.dp2px(300f))
                    .hasShadowBg(false)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .moveUpToKeyboard(false)
                    .asCustom(addDevicePopView)
                    .show()
            }

            ivRefresh.setOnClickListener {
                // autoRefresh shows the refresh animation and fires the refresh listener, so this
                // goes through the same GetDeviceList(true) path as a pull.
                binding.refreshLayout.autoRefresh()
            }
        }
    }

    override fun initData() {
        // The first device load goes through the refresh listener, so the indicator is stopped by
        // the matching effect like any other refresh.
        binding.refreshLayout.autoRefresh()

        Log.i(TAG, "subscribe: NotificationType.DEVICE_UNBIND NotificationType.DEVICE_STATUS")
        // Both notification types share one callback, and any message from either causes a full
        // list reload.
        MsgNotificationMgr.subscribe(NotificationType.DEVICE_UNBIND, mMessageNotificationCallback)
        MsgNotificationMgr.subscribe(NotificationType.DEVICE_STATUS, mMessageNotificationCallback)

        sendIntent(MainIntent.GetUserInfo)

        //复制模型文件
        val modelPath = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath
        // Copies the asset folder "test" into a "model" folder under the app's external Downloads
        // directory.
        CommonUtils.copyAssetsDirToSDCard(this,"test",modelPath + "/model")

        // A second back press within the helper's window kills the process; a single press only
        // shows a prompt toast.
        doubleClick.setOnDoubleBackCallback {
            Process.killProcess(Process.myPid())
        }
        doubleClick.setOnSingleBackCallback {
            ToastUtils.toastSuccess("再次返回退出应用")
        }
    }

    override fun initParam() {
    }

    override fun onBackPressed() {
        // True means the helper consumed the press; the default back handling runs only when it
        // returns false.
        var release = doubleClick.onBackPressed()
        if (!release) {
            super.onBackPressed()
        }
    }

    /**
     * Both device effects only finish the matching indicator; the list itself arrives through
     * renderState.
     */
    override fun handleEffect(effect: MainEffect) {
        when (effect) {
            is MainEffect.OnDeviceFail -> {
                if (effect.isRefresh) {
                    binding.refreshLayout.finishRefresh()
                } else {
                    binding.refreshLayout.finishLoadMore()
                }
            }

            is MainEffect.OnDeviceSuccess -> {
                if (effect.isRefresh) {
                    binding.refreshLayout.finishRefresh()
                } else {
                    binding.refreshLayout.finishLoadMore()
                }
            }

            is MainEffect.ShowSuccessToast -> {
                ToastUtils.toastSuccess(effect.msg)
            }

            is MainEffect.ShowErrorToast -> {
                ToastUtils.toastError(effect.msg)
            }

            is MainEffect.RemoveDevice -> {
                // After a removal the list is reloaded from the start instead of being edited
                // locally.
                sendIntent(MainIntent.GetDeviceList(true))
            }
        }
    }

    override fun renderState(state: MainState) {
        // The adapter receives the whole list from each state, not incremental changes.
        robotAdapter.submitList(state.list)
        // The default avatar is shown while loading and when the image fails to load.
        Glide.with(this)
            .load(state.userInfo?.headImg)
            .placeholder(R.mipmap.icon_avator_default)
            .error(R.mipmap.icon_avator_default)
            .into(binding.ivAvatar)
        // 自有账号使用缓存中的用户名
        if (MMKV.defaultMMKV().decodeBool("KEY_SELF_ACCOUNT")) {
            // For own accounts the name comes from the User cached under KEY_USER_INFO, and is
            // blank when that entry or its name is missing.
            binding.tvUserName.text = "您好，${(MMKV.defaultMMKV().decodeParcelable("KEY_USER_INFO",
                User::class.java))?.name?:""}"
        } else {
            binding.tvUserName.text = "您好，${state.userInfo?.nickname?:""}"
        }
        // With onlineCount = 3 the text reads 当前有3台设备在线>.
        binding.tvUserContent.text = "当前有${state.onlineCount}台设备在线>"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (::addDevicePopView.isInitialized) {
            addDevicePopView.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Created with the activity, so it already exists when initData subscribes it; onDestroy must
     * pass this same instance to unsubscribe.
     */
    private val mMessageNotificationCallback = object : MessageNotificationCallback() {
        override fun onMessage(message: NotificationMessage) {
            Log.i(TAG, "mMessageNotificationCallback autoRefresh" )
            sendIntent(MainIntent.GetDeviceList(true))
        }
    }

    /**
     * 修改头像成功刷新用户接口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeHeadName(changeHeadNameEvent: ChangeHeadNameEvent) {
        sendIntent(MainIntent.GetUserInfo)
    }

    /**
     * 添加设备后刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addDeviceEvent(changeHeadNameEvent: AddDeviceEvent) {
        sendIntent(MainIntent.GetDeviceList(true))
    }

    companion object {

        /**
         * Used as the log tag for the subscribe and unsubscribe messages.
         */
        val TAG = MainActivity::class.simpleName.toString()

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        doubleClick.release()
        Log.i(TAG, "unsubscribe: NotificationType.DEVICE_UNBIND NotificationType.DEVICE_STATUS")
        // Unsubscribes the same callback from both types so that notifications stop sending
        // intents once the activity is destroyed.
        MsgNotificationMgr.unsubscribe(NotificationType.DEVICE_UNBIND, mMessageNotificationCallback)
        MsgNotificationMgr.unsubscribe(NotificationType.DEVICE_STATUS, mMessageNotificationCallback)
    }
}
