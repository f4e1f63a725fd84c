/*
 * Shows a pull-to-refresh list of Wi-Fi networks and lets the user ask to connect to one. initData
 * starts a refresh, whose listener sends LoadWifiList to the view model. renderState pushes the
 * state's wifiList into the adapter, and either load effect stops the refresh spinner. Tapping a
 * row opens a password popup, and a non-empty password is sent with that row's name as
 * ConnectWifi. renderState uses the lateinit adapter, which is only assigned in initView, so
 * initView must run first.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.talmerex.robrtc.adapter.WifiSetAdapter
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityDeviceWifiSetBinding
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceWifiSetEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceWifiSetIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceWifiSetState
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceWifiSetViewModel
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.widget.InputTextPopupView
import com.lxj.xpopup.XPopup

/**
 * 设备wifi配网
 */
class DeviceWifiSetActivity : BaseMVIActivity<ActivityDeviceWifiSetBinding, DeviceWifiSetIntent,
        DeviceWifiSetState, DeviceWifiSetEffect, DeviceWifiSetViewModel>() {

    companion object {
        val TAG = DeviceWifiSetActivity::class.simpleName.toString()

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, DeviceWifiSetActivity::class.java))
        }
    }

    private lateinit var mWifiAdapter: WifiSetAdapter

    override fun inflateBinding(inflater: LayoutInflater): ActivityDeviceWifiSetBinding {
        return ActivityDeviceWifiSetBinding.inflate(layoutInflater)
    }

    override fun initParam() {
    }

    override fun initData() {
        // autoRefresh fires the refresh listener registered in initView, so the first load follows
        // the same LoadWifiList path as a manual pull.
        binding.smartRefresh.autoRefresh()
    }

    override fun initView() {
        binding.smartRefresh.apply {
            setEnableRefresh(true)
            // Load-more is off, so the whole list comes from a single refresh.
            setEnableLoadMore(false)
            setOnRefreshListener {
                sendIntent(DeviceWifiSetIntent.LoadWifiList)
            }
        }

        binding.rvList.apply {
            layoutManager = LinearLayoutManager(this@DeviceWifiSetActivity)
            // Assigned here and read later by renderState and the item click listener, so this
            // must happen before either of them runs.
            mWifiAdapter = WifiSetAdapter()
            adapter = mWifiAdapter
        }

        // item click
        mWifiAdapter.setOnItemClickListener { adapter, view, position ->
            val popupView = InputTextPopupView(this, "连接wifi", "输入wifi密码")
            popupView.setOnConfirmListener {
                // An empty password only shows a warning, and no ConnectWifi intent is sent.
                if (TextUtils.isEmpty(it)) {
                    ToastUtils.toastWarn("请输入wifi密码")
                    return@setOnConfirmListener
                }
                val wifiSet = mWifiAdapter.getItem(position)
                // If the adapter has no item at the tapped position, the name falls back to an
                // empty string and the intent is still sent.
                val wifiName = wifiSet?.name ?: ""
                sendIntent(DeviceWifiSetIntent.ConnectWifi(wifiName, it))
            }
            XPopup.Builder(this).asCustom(popupView).show()
        }

        // click
        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    override fun renderState(state: DeviceWifiSetState) {
        // Each new state replaces the adapter's whole list with state.wifiList.
        this.mWifiAdapter.submitList(state.wifiList)
    }

    override fun handleEffect(effect: DeviceWifiSetEffect) {
        when (effect) {
            is DeviceWifiSetEffect.LoadWifiListSuccess -> {
                binding.smartRefresh.finishRefresh()
            }
            is DeviceWifiSetEffect.LoadWifiListFailed -> {
                // A failed load also ends the refresh animation, and no message is shown for it
                // here.
                binding.smartRefresh.finishRefresh()
            }
        }
    }
}
