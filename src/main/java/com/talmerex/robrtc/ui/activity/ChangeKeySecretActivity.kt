/*
 * Lets the user replace or clear an app key and secret kept in the default MMKV store under two
 * fixed key names. Reset removes both entries. Add saves both typed fields, but only when neither
 * is empty. Either path shows a toast and then kills the process 2000 ms later. The scan icon
 * opens the HMS scan kit for QR or DataMatrix codes, asking for camera and storage permissions
 * first unless the camera is already granted. onActivityResult reads the scanned text as JSON and
 * fills the two fields from its "ak" and "sk" members, which the user still has to save with Add.
 */
package com.talmerex.robrtc.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Process
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.talmerex.robrtc.RobRtcApplication
import com.talmerex.robrtc.base.BaseActivity
import com.talmerex.robrtc.base.BasePresent
import com.talmerex.robrtc.databinding.ActivityChangeKeySecretBinding
import com.talmerex.robrtc.utils.ToastUtils
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.tencent.mmkv.MMKV
import com.vanniktech.rxpermission.Permission
import com.vanniktech.rxpermission.RealRxPermission

class ChangeKeySecretActivity : BaseActivity<ActivityChangeKeySecretBinding,BasePresent>() , View.OnClickListener {
    /**
     * Passed to ScanUtil.startScan and matched in onActivityResult, so only results of this scan
     * request fill the fields.
     */
    private val REQUEST_CODE_SCAN_ONE = 1
    /**
     * Assigned from the application context in initParam; only the scan branch of onClick uses it.
     */
    private lateinit var rxPermission:RealRxPermission

    override fun getBinding(): ActivityChangeKeySecretBinding {
       return ActivityChangeKeySecretBinding.inflate(layoutInflater)
    }

    override fun getPresent(): BasePresent {
        return BasePresent()
    }

    override fun initParam() {
        rxPermission = RealRxPermission.getInstance(RobRtcApplication.getApplication())
    }

    override fun initView() {
        binding.tvReset.setOnClickListener(this)
        binding.tvAdd.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.ivScan.setOnClickListener(this)
    }

    override fun bindData() {

    }

    /**
     * Picks the branch by comparing the clicked view with the bound views; any other view falls
     * through and does nothing.
     */
    override fun onClick(v: View) {
        if (v== binding.tvReset){
            // The same two key names are written by the Add branch, so reset and add act on the
            // same pair.
            MMKV.defaultMMKV().removeValueForKey("KEY_XS_APP_KEY")
            MMKV.defaultMMKV().removeValueForKey("KEY_XS_APP_SECRET")
            ToastUtils.toastSuccess("重置成功")
            // The delay is posted to the view's message queue so the toast stays visible before
            // killProcess and System.exit end the process.
            binding.ivScan.postDelayed({
                Process.killProcess(Process.myPid())
                System.exit(0)
            },2000)
        }else if (v== binding.tvAdd){
            val xsKey = binding.etKey.text.toString()
            val xsSecret = binding.etSecret.text.toString()
            // A blank key or secret returns silently: no toast, nothing stored and no restart.
            if (xsKey.isEmpty()) return
            if (xsSecret.isEmpty()) return
            MMKV.defaultMMKV().putString("KEY_XS_APP_KEY",xsKey)
            MMKV.defaultMMKV().putString("KEY_XS_APP_SECRET",xsSecret)
            ToastUtils.toastSuccess("修改成功")
            binding.ivScan.postDelayed({
                Process.killProcess(Process.myPid())
                System.exit(0)
            },2000)
        }else if (v==binding.ivBack){
            finish()
        }else if (v==binding.ivScan){
            // Inside apply, isGranted and requestEach resolve on rxPermission, so the activity has
            // to be named explicitly as this@ChangeKeySecretActivity for startScan.
            rxPermission.apply {
                if (isGranted(Manifest.permission.CAMERA)){
                    val options: HmsScanAnalyzerOptions = HmsScanAnalyzerOptions.Creator().setHmsScanTypes(
                        HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE
                    )
                        .setViewType(1)
                        .setErrorCheck(true)
                        .create()
                    ScanUtil.startScan(this@ChangeKeySecretActivity, REQUEST_CODE_SCAN_ONE, options)


                }else{
                    // requestEach emits one Permission for each name. The scan starts once, on the
                    // camera's grant; a camera denial stops with a toast, a storage denial only toasts.
                    requestEach(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe { granted: Permission ->
                            if (granted.name() == Manifest.permission.CAMERA && granted.state() != Permission.State.GRANTED) {
                                toast("请授予摄像头权限")
                                return@subscribe
                            }
                            if (granted.name() == Manifest.permission.READ_EXTERNAL_STORAGE) {
                                if (granted.state() != Permission.State.GRANTED) toast("请授予文件权限")
                                return@subscribe
                            }
                            val options: HmsScanAnalyzerOptions = HmsScanAnalyzerOptions.Creator().setHmsScanTypes(
                                HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE
                            )
                                .setViewType(1)
                                .setErrorCheck(true)
                                .create()
                            ScanUtil.startScan(this@ChangeKeySecretActivity, REQUEST_CODE_SCAN_ONE, options)
                        }
                }
            }
        }
    }

    /**
     * Anything other than RESULT_OK with non-null data for REQUEST_CODE_SCAN_ONE is ignored, and
     * the fields stay as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (data==null)return
        if (requestCode == REQUEST_CODE_SCAN_ONE){
            val scanType =
                data.getIntExtra("SCAN_RESULT_CODE", 0)
            if (0 == scanType) {
                //Get the returned value.
                val hmsScan = data.getParcelableExtra("SCAN_RESULT") as HmsScan?
                if (hmsScan != null) {
                    // When parseJson gives null, or no HmsScan came back, the fields are left
                    // untouched.
                    val json: JSONObject? = JsonUtils.parseJson(hmsScan.originalValue)
                    if (json != null) {
                        // For example, a code whose text is {"ak":"a1","sk":"s1"} puts a1 in the
                        // key field and s1 in the secret field; nothing is stored until Add is
                        // tapped.
                        val ak = json.getString("ak")
                        val sk = json.getString("sk")
                        binding.etKey.setText(ak)
                        binding.etSecret.setText(sk)
                    }
                }
            }
        }
    }


    companion object{
        /**
         * Plain launch with no extras; the screen needs no input from the caller.
         */
        fun start(context: Context){
            context.startActivity(Intent(context,ChangeKeySecretActivity::class.java))
        }
    }
}
