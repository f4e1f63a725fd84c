/*
 * Shows the user's avatar and nickname from MineState, opens the profile, settings and
 * device-sharing screens, and handles logout. User info is requested by sending GetUserInfo in
 * initData, and again whenever a ChangeHeadNameEvent arrives, and renderState draws each state it
 * receives. Sharing goes through the view model: a click sends PushShareDevice, and the screen
 * navigates only when a PushShareDevice effect comes back through handleEffect.
 */
package com.talmerex.robrtc.uiv2.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import com.talmerex.robrtc.R
import com.talmerex.robrtc.base.ActivityStack
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityMineV2Binding
import com.talmerex.robrtc.event.ChangeHeadNameEvent
import com.talmerex.robrtc.uiv2.activity.viewmodel.MineEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.MineIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.MineState
import com.talmerex.robrtc.uiv2.activity.viewmodel.MineViewModel
import com.bumptech.glide.Glide
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineActivity : BaseMVIActivity<ActivityMineV2Binding, MineIntent, MineState, MineEffect, MineViewModel>() {
    override fun inflateBinding(inflater: LayoutInflater): ActivityMineV2Binding {
        return ActivityMineV2Binding.inflate(layoutInflater)
    }

    override fun initParam() {}

    override fun initView() {
        binding.ivHead.setOnClickListener {
            // Reads the current state at click time; a null userInfo or field becomes an empty
            // string, so the profile screen can open before user info has loaded.
            UserProfileActivity.start(
                this,
                viewModel.uiState.value.userInfo?.headImg ?: "",
                viewModel.uiState.value.userInfo?.nickname ?: "",
                viewModel.uiState.value.userInfo?.userAccount?.account ?: ""
            )
        }
        // Same profile launch as the avatar, so both views lead to one screen with the same data.
        binding.nickName.setOnClickListener {
            UserProfileActivity.start(
                this,
                viewModel.uiState.value.userInfo?.headImg ?: "",
                viewModel.uiState.value.userInfo?.nickname ?: "",
                viewModel.uiState.value.userInfo?.userAccount?.account ?: ""
            )
        }
        binding.mineShare.setOnClickListener {
            sendIntent(MineIntent.PushShareDevice)
        }
        binding.ivBack.setOnClickListener { finish() }
        binding.ivSet.setOnClickListener { SettingActivity.start(this) }
        // Logout order: notifications are cleared and every stacked activity is finished before
        // the account logs out and the token is blanked. This activity's context still starts
        // login after finishAll, and finish() is called on it explicitly at the end.
        binding.quitAction.setOnClickListener {
            // 取消全部消息
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
            // 退出所有activity
            ActivityStack.getInstance().finishAll()
            // 退出用户
            OpenAccount.logout()
            // 清空保存的Token
            MMKV.defaultMMKV().encode("KEY_TOKEN", "")
            // 跳转到登录页
            LoginActivity.start(this)
            // 关闭当前页
            finish()
        }
    }

    /**
     * A null headImg or a failed load shows the default avatar, and the same image is the
     * placeholder while loading.
     */
    override fun renderState(state: MineState) {
        // 渲染用户信息
        Glide.with(this).load(state.userInfo?.headImg).error(R.mipmap.icon_avator_default)
            .placeholder(R.mipmap.icon_avator_default).into(binding.ivHead)
        binding.nickName.text = state.userInfo?.nickname ?: ""
    }

    override fun handleEffect(effect: MineEffect) {
        when (effect) {
            is MineEffect.PushShareDevice -> {
                ShareDevicesActivity.start(this)
            }
        }
    }

    override fun initData() {
        // 获取用户信息
        sendIntent(MineIntent.GetUserInfo)
    }

    /**
     * Returning true opts this screen into EventBus, so changeHeadName below can receive events.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * The event's contents are ignored; any head or name change re-fetches the whole user info, on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeHeadName(changeHeadNameEvent: ChangeHeadNameEvent) {
        sendIntent(MineIntent.GetUserInfo)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MineActivity::class.java))
        }
    }
}
