/*
 * Hosts two pages, the user's own devices and share messages, plus a scan button that accepts a
 * device share from a QR code. Tab labels and the ViewPager2 stay in sync: taps only set the
 * current page, and the page callback restyles the tabs. The scan button checks or requests camera
 * permission and launches the HMS scanner. Its result comes back through onActivityResult, where
 * it is parsed as a share payload, checked for expiry and forwarded to the view model as an
 * AcceptShareDevice intent. Effects from the view model are shown as success or error toasts.
 */
package com.talmerex.robrtc.uiv2.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.talmerex.robrtc.RobRtcApplication
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivityShareDevicesV2Binding
import com.talmerex.robrtc.uiv2.activity.viewmodel.ShareDeviceEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.ShareDeviceIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.ShareDeviceState
import com.talmerex.robrtc.uiv2.activity.viewmodel.ShareDeviceViewModel
import com.talmerex.robrtc.uiv2.fragment.MyDevicesFragment
import com.talmerex.robrtc.uiv2.fragment.ShareMessageFragment
import com.talmerex.robrtc.utils.ToastUtils
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GenerateShareQrCodeRsp
import com.vanniktech.rxpermission.Permission
import com.vanniktech.rxpermission.RealRxPermission
import io.reactivex.functions.Consumer

class ShareDevicesActivity : BaseMVIActivity<ActivityShareDevicesV2Binding, ShareDeviceIntent, ShareDeviceState, ShareDeviceEffect, ShareDeviceViewModel>() {

    /**
     * Assigned in initView, which runs before initData wires the scan button that uses it.
     */
    private lateinit var rxPermission: RealRxPermission

    override fun handleEffect(effect: ShareDeviceEffect) {
        when (effect) {
            is ShareDeviceEffect.ShowSuccessToast -> ToastUtils.toastSuccess(effect.msg)
            is ShareDeviceEffect.ShowErrorToast -> ToastUtils.toastError(effect.msg)
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityShareDevicesV2Binding {
        return ActivityShareDevicesV2Binding.inflate(inflater)
    }

    override fun initParam() {
    }

    override fun initView() {
        rxPermission = RealRxPermission.getInstance(RobRtcApplication.getApplication())
        // Taps only move the pager; the highlight changes in the page callback registered in
        // initData, so taps and swipes share one path.
        binding.tvMineDevices.setOnClickListener {
            binding.viewPager.currentItem = 0
        }
        binding.tvShareDevices.setOnClickListener {
            binding.viewPager.currentItem = 1
        }
        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // Position 0 is MyDevicesFragment and any other position, here only 1 given the count of
        // 2, is ShareMessageFragment.
        binding.viewPager.setAdapter(object : FragmentStateAdapter(
            this@ShareDevicesActivity
        ) {
            override fun createFragment(position: Int): Fragment {
                return if (position == 0) {
                    MyDevicesFragment.newInstance()
                } else {
                    ShareMessageFragment.newInstance()
                }
            }

            override fun getItemCount(): Int {
                return 2
            }
        })
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                select(position)
            }
        })
        binding.ivScan.setOnClickListener {
            // With camera already granted, the scan starts at once and is limited to QR and
            // DataMatrix codes; the permission branch rebuilds the same options.
            if (rxPermission.isGranted(Manifest.permission.CAMERA)) {
                val options =
                    HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE).setViewType(
                        1
                    ).setErrorCheck(true).create()
                ScanUtil.startScan(this@ShareDevicesActivity, REQUEST_CODE_SCAN_ONE, options)
            } else {
                // requestEach emits one Permission per name. A denied camera warns and stops, and
                // a denied storage permission only warns. Every storage emission then returns, so
                // the scanner is launched only from a granted camera emission.
                rxPermission.requestEach(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                    .subscribe(Consumer<Permission> { permission ->
                        if (TextUtils.equals(
                                permission?.name(),
                                Manifest.permission.CAMERA
                            ) && permission?.state() !== Permission.State.GRANTED
                        ) {
                            ToastUtils.toastWarn("请授予摄像头权限")
                            return@Consumer
                        }
                        if (TextUtils.equals(
                                permission?.name(),
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                            && permission?.state() !== Permission.State.GRANTED
                        ) {
                            ToastUtils.toastWarn("请授予文件权限")
                        }
                        if (TextUtils.equals(permission?.name(), Manifest.permission.READ_EXTERNAL_STORAGE)) return@Consumer
                        val options =
                            HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE).setViewType(
                                1
                            ).setErrorCheck(true).create()
                        ScanUtil.startScan(this@ShareDevicesActivity, REQUEST_CODE_SCAN_ONE, options)
                    })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries data is handled, and only for the scan request code.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_SCAN_ONE) {
                val scanType = data.getIntExtra("SCAN_RESULT_CODE", 0)
                // A nonzero SCAN_RESULT_CODE ends handling without a message; 0, which is also the
                // default when the extra is missing, continues.
                if (scanType != 0) {
                    return
                }
                val hmsScan: HmsScan? = data.getParcelableExtra("SCAN_RESULT")
                if (hmsScan != null) {
                    //qrKey
                    val rsp: GenerateShareQrCodeRsp? = JsonUtils.parseJson(hmsScan.originalValue, GenerateShareQrCodeRsp::class.java)
                    if (rsp == null) {
                        ToastUtils.toastError("无效二维码")
                        return
                    }
                    // expireTime is compared with the current epoch milliseconds, and a code with
                    // under 5000 ms left counts as expired: one expiring 3000 ms from now is
                    // rejected, while one expiring 60000 ms from now passes.
                    if (rsp.expireTime - System.currentTimeMillis() < 5000) {
                        ToastUtils.toastError("二维码已过期")
                        return
                    }
                    // Only qrKey is forwarded; accepting the share is left to the view model.
                    val intent = ShareDeviceIntent.AcceptShareDevice(rsp.qrKey)
                    sendIntent(intent)
                }
            }
        }
    }

    /**
     * Marks the tab for the given page as selected and swaps the two text colour values between
     * the labels; any position other than 0 highlights the share tab.
     */
    private fun select(position: Int) {
        if (position == 0) {
            binding.tvMineDevices.isSelected = true
            binding.tvShareDevices.setSelected(false)
            binding.tvMineDevices.setTextColor(-0x9A8B08)
            binding.tvShareDevices.setTextColor(-0x6E695F)
        } else {
            binding.tvMineDevices.isSelected = false
            binding.tvShareDevices.setSelected(true)
            binding.tvMineDevices.setTextColor(-0x6E695F)
            binding.tvShareDevices.setTextColor(-0x9A8B08)
        }
    }

    override fun renderState(state: ShareDeviceState) {
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the scanner's result.
         */
        private const val REQUEST_CODE_SCAN_ONE = 1
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ShareDevicesActivity::class.java))
        }
    }
}
