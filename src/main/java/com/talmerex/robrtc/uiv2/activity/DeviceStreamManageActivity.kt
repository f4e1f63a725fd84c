/*
 * Shows the device's video streams in a pull-to-refresh list and lets the user add, edit or delete
 * a stream by its input path. Every user action becomes an intent for the view model. The view
 * model answers through renderState with the full list and through handleEffect with
 * refresh-finished and toast effects. The first load has no separate call: initData triggers the
 * refresh control, whose listener sends LoadData, and either load effect stops the spinner.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.talmerex.robrtc.adapter.StreamManageAdapter
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityDeviceStreamManageBinding
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceStreamManageEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceStreamManageIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceStreamManageState
import com.talmerex.robrtc.uiv2.activity.viewmodel.DeviceStreamManageViewModel
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.widget.ConfirmPopupView
import com.talmerex.robrtc.widget.InputTextPopupView
import com.lxj.xpopup.XPopup

class DeviceStreamManageActivity : BaseMVIActivity<ActivityDeviceStreamManageBinding, DeviceStreamManageIntent,
        DeviceStreamManageState, DeviceStreamManageEffect, DeviceStreamManageViewModel>() {

    companion object {
        val TAG: String = DeviceStreamManageActivity::class.java.simpleName

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, DeviceStreamManageActivity::class.java))
        }
    }

    /**
     * Created in initView, and renderState calls it, so state must not be rendered before initView
     * has run.
     */
    private lateinit var mStreamManageAdapter: StreamManageAdapter


    override fun inflateBinding(inflater: LayoutInflater): ActivityDeviceStreamManageBinding {
        return ActivityDeviceStreamManageBinding.inflate(layoutInflater)
    }

    override fun initParam() {
    }

    override fun initView() {
        binding.smartRefresh.apply {
            setEnableRefresh(true)
            // Only pull-down refresh is enabled. The whole list comes from one LoadData, with no
            // paging.
            setEnableLoadMore(false)
            setOnRefreshListener {
                sendIntent(DeviceStreamManageIntent.LoadData)
            }
        }
        binding.rvList.apply {
            layoutManager = LinearLayoutManager(this@DeviceStreamManageActivity)
            mStreamManageAdapter = StreamManageAdapter()
            // A tap opens a bottom list, and the choice index maps to the array order: 0 is
            // delete, 1 is modify.
            mStreamManageAdapter.setOnItemClickListener { _, _, position ->
                XPopup.Builder(this@DeviceStreamManageActivity).asBottomList(
                    "请选择", arrayOf(
                        "删除", "修改"
                    )
                ) { i, _ ->
                    when (i) {
                        0 -> {
                            XPopup.Builder(this@DeviceStreamManageActivity).asCustom(ConfirmPopupView(this@DeviceStreamManageActivity, "删除", "确认删除视频流吗？").apply {
                                setOnConfirmListener {
                                    // A stream is identified by its first input path. If the item,
                                    // video or input is null, an empty string is sent instead.
                                    val url = mStreamManageAdapter.getItem(position)?.video?.input?.get(0)?.path ?: ""
                                    sendIntent(DeviceStreamManageIntent.DeleteStream(url))
                                }
                            }).show()
                        }

                        1 -> {
                            // The input box is prefilled with the current path so the user edits
                            // it rather than retyping it.
                            XPopup.Builder(this@DeviceStreamManageActivity).asCustom(InputTextPopupView(this@DeviceStreamManageActivity, "修改视频流",
                                "修改视频流地址",
                                mStreamManageAdapter.getItem(position)?.video?.input?.get(0)?.path ?: ""
                            ).apply {
                                setOnConfirmListener {
                                    val oldUrl = mStreamManageAdapter.getItem(position)?.video?.input?.get(0)?.path ?: ""
                                    // The old path is sent alongside the entered text `it` so the
                                    // view model knows which stream to replace.
                                    sendIntent(DeviceStreamManageIntent.ChangeStream(oldUrl, it))
                                }
                            }).show()
                        }
                    }
                }.show()

            }
            adapter = mStreamManageAdapter
        }
        binding.ivBack.setOnClickListener {
            finish()
        }

        binding.tvAdd.setOnClickListener {
            // Unlike the edit dialog, this one starts empty and sends only the new address.
            XPopup.Builder(this@DeviceStreamManageActivity).asCustom(InputTextPopupView(this@DeviceStreamManageActivity, "添加视频流", "请输入视频流地址").apply {
                setOnConfirmListener {
                    sendIntent(DeviceStreamManageIntent.AddStream(it))
                }
            }).show()
        }
    }

    override fun initData() {
        // autoRefresh shows the refresh animation and fires the listener set in initView, which
        // sends the initial LoadData.
        binding.smartRefresh.autoRefresh()
    }

    override fun renderState(state: DeviceStreamManageState) {
        // Each state carries the complete list, which replaces what the adapter holds.
        mStreamManageAdapter.submitList(state.list)
    }

    override fun handleEffect(effect: DeviceStreamManageEffect) {
        when (effect) {
            is DeviceStreamManageEffect.LoadStreamListSuccess -> {
                binding.smartRefresh.finishRefresh()
            }

            is DeviceStreamManageEffect.LoadStreamListFailed -> {
                // A failed load still has to end the refresh, or the spinner stays visible; no
                // message is shown for it here.
                binding.smartRefresh.finishRefresh()
            }

            is DeviceStreamManageEffect.ToastSuccess -> {
                ToastUtils.toastSuccess(effect.msg)
            }

            is DeviceStreamManageEffect.ToastFail -> {
                ToastUtils.toastError(effect.msg)
            }
        }
    }

}
