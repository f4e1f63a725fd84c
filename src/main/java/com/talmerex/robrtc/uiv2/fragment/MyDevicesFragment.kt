/*
 * Lists the user's devices and starts sharing from them. initData and pull-to-refresh both send
 * LoadDevices, and each new state's dataList is submitted to the adapter, while toast effects only
 * end the refresh spinner. Tapping an item starts DevicesShareDetailActivity with that item. The
 * share button gathers the ids of every selected item and starts ShareDevicePermissionActivity
 * with them.
 */
package com.talmerex.robrtc.uiv2.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.talmerex.robrtc.adapter.MyDevicesAdapterV2
import com.talmerex.robrtc.base.BaseMVIFragment
import com.talmerex.robrtc.databinding.FragmentMyDevicesV2Binding
import com.talmerex.robrtc.uiv2.activity.DevicesShareDetailActivity
import com.talmerex.robrtc.uiv2.activity.ShareDevicePermissionActivity
import com.talmerex.robrtc.uiv2.fragment.viewmodel.MyDeviceFragmentEffect
import com.talmerex.robrtc.uiv2.fragment.viewmodel.MyDeviceFragmentIntent
import com.talmerex.robrtc.uiv2.fragment.viewmodel.MyDeviceFragmentState
import com.talmerex.robrtc.uiv2.fragment.viewmodel.MyDeviceFragmentViewModel
import com.talmerex.robrtc.utils.ToastUtils

/**
 * 我的设备
 */
class MyDevicesFragment : BaseMVIFragment<FragmentMyDevicesV2Binding, MyDeviceFragmentIntent, MyDeviceFragmentState, MyDeviceFragmentEffect, MyDeviceFragmentViewModel>() {

    /**
     * Assigned in initView; renderState and shareDevice rely on that having run first.
     */
    private lateinit var deviceAdapter: MyDevicesAdapterV2

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMyDevicesV2Binding {
        return FragmentMyDevicesV2Binding.inflate(inflater)
    }

    override fun initParam() {

    }

    override fun initView() {
        binding.tvShareUser.setOnClickListener {
            shareDevice()
        }
        binding.smartRefreshLayout.apply {
            setEnableRefresh(true)
            // Only pull-to-refresh is enabled, and it reloads the whole list each time.
            setEnableLoadMore(false)
            setOnRefreshListener {
                sendIntent(MyDeviceFragmentIntent.LoadDevices)
            }
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            deviceAdapter = MyDevicesAdapterV2().apply {
                // Looks up the item by its adapter position at click time, so it follows the list
                // most recently submitted.
                setOnItemClickListener { _, _, position ->
                    DevicesShareDetailActivity.start(requireActivity(), deviceAdapter.items[position])
                }
            }
            adapter = deviceAdapter
        }

    }

    override fun initData() {
        sendIntent(MyDeviceFragmentIntent.LoadDevices)
    }

    override fun renderState(state: MyDeviceFragmentState) {
        deviceAdapter.submitList(state.dataList)
    }

    override fun handleEffect(effect: MyDeviceFragmentEffect) {
        when(effect) {
            is MyDeviceFragmentEffect.ShowErrorToast -> {
                // Both effects only stop the refresh animation; no toast text is shown here.
                binding.smartRefreshLayout.finishRefresh()
            }
            is MyDeviceFragmentEffect.ShowSuccessToast -> {
                binding.smartRefreshLayout.finishRefresh()
            }
        }
    }

    private fun shareDevice() {
        val list = ArrayList<String>()
        // The limit counts ids, not items. Two selected items with 12 and 9 ids give 21 and are
        // refused, and an item with null ids adds nothing.
        for (item in deviceAdapter.items) {
            if(item.isSelected) {
                list.addAll(item.ids ?: listOf())
            }
        }
        if (list.isEmpty()) {
            ToastUtils.toastWarn("请选择设备")
            return
        }
        if (list.size > 20) {
            ToastUtils.toastWarn("分享设备过多")
            return
        }
        ShareDevicePermissionActivity.start(requireActivity(), list)
    }

    companion object {
        /**
         * Lets Java callers use MyDevicesFragment.newInstance() without going through Companion.
         */
        @JvmStatic
        fun newInstance() = MyDevicesFragment()
    }
}
