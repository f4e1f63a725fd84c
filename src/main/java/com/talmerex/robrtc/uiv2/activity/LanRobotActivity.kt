/*
 * Shows the robots found by a LAN search for an IP the user types, in a horizontal list, and opens
 * playback or settings for the one tapped. Each pull-to-refresh sends a GetDeviceList intent
 * carrying the current IP text to the view model. The view model answers with a state whose list
 * is put into the adapter, and with an OnDeviceSuccess effect that stops the refresh spinner.
 * initView must run before initData and renderState, because it creates robotAdapter and sets the
 * refresh listener that autoRefresh fires.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.talmerex.robrtc.R
import com.talmerex.robrtc.adapter.RobotAdapterV2
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.constant.HostSettings
import com.talmerex.robrtc.databinding.ActivityLanRobotBinding
import com.talmerex.robrtc.uiv2.activity.viewmodel.LanRobotEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.LanRobotIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.LanRobotState
import com.talmerex.robrtc.uiv2.activity.viewmodel.LanRobotViewModel
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.widget.IRobActionMoreListener
import com.talmerex.robrtc.widget.RobActionMorePop
import com.lxj.xpopup.XPopup

class LanRobotActivity : BaseMVIActivity<ActivityLanRobotBinding,
        LanRobotIntent,
        LanRobotState,
        LanRobotEffect,
        LanRobotViewModel>() {
    override fun inflateBinding(inflater: LayoutInflater): ActivityLanRobotBinding {
        return ActivityLanRobotBinding.inflate(layoutInflater)
    }

    override fun initParam() {
    }

    /**
     * Creates robotAdapter and wires every listener. renderState and the popup callbacks use the
     * adapter, so they depend on this having run.
     */
    override fun initView() {
        binding.ivBack.setOnClickListener {
            this.finish()
        }
        // Prefills the saved search IP. The refresh listener reads the field each time, so later
        // edits apply on the next refresh.
        binding.etIp.setText(HostSettings.lanSearchIp)
        binding.refreshLayout.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // The IP is read when the refresh fires, not when the listener is set, so an empty
            // field sends an empty string.
            setOnRefreshListener { sendIntent(LanRobotIntent.GetDeviceList(binding.etIp.text.toString())) }
        }

        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            robotAdapter = RobotAdapterV2()
            adapter = robotAdapter
            // With the state view enabled, layout_main_empty is shown while the submitted list has
            // no items.
            robotAdapter.isStateViewEnable = true
            robotAdapter.setStateViewLayout(this@LanRobotActivity, R.layout.layout_main_empty)

            // LAN details are preferred. WAN details are used only when the item has no LAN device
            // info.
            robotAdapter.setOnItemClickListener { adapter, view, position ->
                if (robotAdapter.getItem(position)?.getLanDeviceInfo() != null) {
                    LivePlayActivity.start(
                        robotAdapter.context,
                        robotAdapter.getItem(position)!!.getLanDeviceInfo()
                    )
                } else {
                    LivePlayActivity.start(
                        robotAdapter.context,
                        robotAdapter.getItem(position)!!.getWanDeviceInfo()
                    )
                }
            }

            // The popup is anchored to the tapped "more" view. Its callbacks capture this
            // position, so they act on the row tapped when the popup opened.
            robotAdapter.addOnItemChildClickListener(R.id.tv_more) { adapter, view, position ->
                val actionPop = XPopup.Builder(this@LanRobotActivity)
                    .atView(view)
                    .hasShadowBg(false)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .asCustom(
                        RobActionMorePop(
                            this@LanRobotActivity,
                            object : IRobActionMoreListener {
                                override fun videoConfig() {
                                    ToastUtils.toastWarn("开发中，敬请期待")
                                }

                                override fun deviceConfig() {
                                    // Passes the whole adapter item, not just its LAN or WAN
                                    // device info.
                                    DeviceManageActivity.start(this@LanRobotActivity,robotAdapter.getItem(position)!!)
                                }

                                override fun changePic() {
                                    ToastUtils.toastWarn("开发中，敬请期待")
                                }

                                override fun deviceRemove() {
                                }

                                override fun rename() {
                                }

                            })
                    )
                actionPop.show()
            }
        }

    }

    override fun initData() {
        // autoRefresh starts the refresh animation and fires the refresh listener, so the first
        // search runs with the prefilled IP without a manual pull.
        binding.refreshLayout.autoRefresh()
    }

    override fun renderState(state: LanRobotState) {
        // submitList replaces the shown rows with state.list on every state emission.
        robotAdapter.submitList(state.list)
    }

    override fun handleEffect(effect: LanRobotEffect) {
        when (effect) {
            is LanRobotEffect.OnDeviceSuccess -> {
                // In this class the refresh indicator is stopped only here, when the success
                // effect arrives.
                binding.refreshLayout.finishRefresh()
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LanRobotActivity::class.java))
        }
    }

    /**
     * Assigned in initView; reading it earlier throws because it is lateinit.
     */
    lateinit var robotAdapter: RobotAdapterV2
}
