/*
 * Shows a centered dialog that binds a device in one of two ways. The choice is made by the MMKV
 * boolean KEY_SELF_ACCOUNT. When it is true, only the first field is shown, and its text goes to
 * the server's bind call as a serial number. Otherwise both fields go to DeviceConfigMgr as a
 * product key and device name for a wired add. The scan button fills both fields from a QR or Data
 * Matrix code holding JSON, once camera permission is granted. On success either path posts an
 * AddDeviceEvent, shows a success toast and dismisses the dialog.
 */
package com.talmerex.robrtc.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.talmerex.appsdk.libdeviceconfigmgr.DeviceConfigMgr
import com.talmerex.appsdk.libdeviceconfigmgr.OnDeviceConfigStatusListener
import com.talmerex.appsdk.libdeviceconfigmgr.enums.DeviceAddType
import com.talmerex.appsdk.libdeviceconfigmgr.enums.DeviceConfigStatus
import com.talmerex.appsdk.libdeviceconfigmgr.model.DeviceAddParams
import com.talmerex.robrtc.R
import com.talmerex.robrtc.RobRtcApplication
import com.talmerex.robrtc.bean.BaseResponse
import com.talmerex.robrtc.bean.DeviceBindRequest
import com.talmerex.robrtc.bean.LoginResponse
import com.talmerex.robrtc.event.AddDeviceEvent
import com.talmerex.robrtc.http.ApiService
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.utils.XSErrorUtils
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.lxj.xpopup.core.CenterPopupView
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.tencent.mmkv.MMKV
import com.vanniktech.rxpermission.Permission
import com.vanniktech.rxpermission.RealRxPermission
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddDevicePopupView(context: Context): CenterPopupView(context) {

    /**
     * Holds the product key, or in self-account mode the serial number sent by quickAddBySelf; it
     * is filled by hand or from a scan.
     */
    lateinit var etProducetKey: EditText
    /**
     * Hidden in self-account mode, where its text is never read.
     */
    lateinit var etDeviceName: EditText
    private lateinit var rxPermission: RealRxPermission
    /**
     * Passed to ScanUtil.startScan and compared in onActivityResult; both uses must share this
     * value, or scan results are dropped.
     */
    val REQUEST_CODE_SCAN_ONE = 1001

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_add_device
    }

    override fun onCreate() {
        super.onCreate()
        etProducetKey = findViewById(R.id.et_key)
        etDeviceName = findViewById(R.id.et_secret)
        // Visibility follows the flag as read at creation, while the confirm click rereads it on
        // each press.
        etDeviceName.visibility = if (MMKV.defaultMMKV().decodeBool("KEY_SELF_ACCOUNT")) View.GONE else View.VISIBLE
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // Field text is passed as is, untrimmed and possibly empty, with no check before the bind
        // or config call.
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            if(MMKV.defaultMMKV().decodeBool("KEY_SELF_ACCOUNT")) {
                quickAddBySelf(etProducetKey.text.toString())
            }else {
                quickAdd(activity, etProducetKey.text.toString(), etDeviceName.text.toString())
            }
        }
        // Set here so it exists before any scan click; it is built from the application context,
        // not the popup's.
        rxPermission = RealRxPermission.getInstance(RobRtcApplication.getApplication())
        findViewById<View>(R.id.iv_scan).setOnClickListener {
            // With camera already granted, the scan starts at once and storage is neither checked
            // nor requested.
            if (rxPermission.isGranted(Manifest.permission.CAMERA)) {
                val options = HmsScanAnalyzerOptions.Creator()
                    .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE)
                    .setViewType(1)
                    .setErrorCheck(true)
                    .create()
                ScanUtil.startScan(activity, REQUEST_CODE_SCAN_ONE, options)
            } else {
                // requestEach emits one Permission per requested name, so this lambda runs once
                // for camera and once for storage.
                rxPermission.requestEach(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ).subscribe { permission: Permission ->
                    if (TextUtils.equals(
                            permission.name(),
                            Manifest.permission.CAMERA
                        ) && permission.state() != Permission.State.GRANTED
                    ) {
                        ToastUtils.toastWarn("请授予摄像头权限")
                        // A camera denial ends this emission without scanning. A storage denial
                        // below only warns; the scan starts once, on the camera's emission.
                        return@subscribe
                    }
                    if (TextUtils.equals(
                            permission.name(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) && permission.state() != Permission.State.GRANTED
                    ) {
                        ToastUtils.toastWarn("请授予文件权限")
                    }
                    if (!TextUtils.equals(permission.name(), Manifest.permission.CAMERA)) return@subscribe
                    val options = HmsScanAnalyzerOptions.Creator()
                        .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE)
                        .setViewType(1)
                        .setErrorCheck(true)
                        .create()
                    ScanUtil.startScan(activity, REQUEST_CODE_SCAN_ONE, options)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result, a missing intent or any other request code is dropped without
        // feedback.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_SCAN_ONE) {
                //接收扫码返回的HmsScan对象
                val scanType = data.getIntExtra("SCAN_RESULT_CODE", 0)
                // The extra is read with a default of 0, so an intent lacking it takes the same
                // path as one carrying 0.
                if (scanType == 0) {
                    val scan = data.getParcelableExtra<HmsScan>("SCAN_RESULT")
                    if (scan != null) {
                        // When parseJson returns null, both fields keep their current text.
                        val jsonObject: JSONObject? = JsonUtils.parseJson(scan.originalValue)
                        jsonObject?.let {
                            // A missing key gives null from fastjson's getString, and that null is
                            // set on the field.
                            val productKey = it.getString("productKey")
                            val deviceName = it.getString("deviceName")
                            etProducetKey.setText(productKey)
                            etDeviceName.setText(deviceName)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one bind request asynchronously; the dialog stays open until a success reply arrives.
     */
    fun quickAddBySelf(serialNumber: String) {
        ApiService.create().deviceBind(DeviceBindRequest(serialNumber)).enqueue(object: Callback<BaseResponse<LoginResponse>> {
            override fun onResponse(
                call: Call<BaseResponse<LoginResponse>>,
                response: Response<BaseResponse<LoginResponse>>
            ) {
                val loginResponse = response.body()
                // Success needs both a parsed body and code 0. A non-2xx reply has a null body in
                // Retrofit, so it falls to the error toast with a null message.
                if(loginResponse != null && loginResponse.code == 0) {
                    EventBus.getDefault().post(AddDeviceEvent())
                    ToastUtils.toastSuccess(R.string.tip_add_device_success)
                    dismiss()
                }else {
                    ToastUtils.toastError(response.body()?.message)
                }
            }

            // Reached on transport or conversion failures, where no server message exists, so a
            // fixed string is shown.
            override fun onFailure(call: Call<BaseResponse<LoginResponse>>, t: Throwable) {
                ToastUtils.toastError(R.string.tip_add_device_failed)
            }
        })
    }

    /**
     * Starts a wired add with a 20-second timeout. Progress arrives later through the listener,
     * and this method returns before any status comes in.
     */
    fun quickAdd(activity: Activity, productKey: String, deviceName: String) {
        DeviceConfigMgr.prepareConfig(DeviceAddType.WIRED,
            DeviceAddParams(productKey, deviceName, "1").apply { timeoutSecond = 20 },
            object: OnDeviceConfigStatusListener {
                override fun onDeviceAddStatus(
                    status: DeviceConfigStatus,
                    error: IoTSDKError?
                ) {
                    when (status) {
                        DeviceConfigStatus.PREPARE -> {
                            // Configuration starts only after the SDK reports PREPARE, so
                            // prepareConfig must run first.
                            DeviceConfigMgr.startConfig()
                        }
                        DeviceConfigStatus.PREPARED -> {}
                        DeviceConfigStatus.SUCCESS -> {
                            // A one-item Observable moves the UI work onto the main thread,
                            // whichever thread reported the status.
                            Observable.just("")
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    EventBus.getDefault().post(AddDeviceEvent())
                                    ToastUtils.toastSuccess(R.string.tip_add_device_success)
                                    dismiss()
                                }
                        }
                        DeviceConfigStatus.FAILED -> {
                            Observable.just("")
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // The failed text is followed by XSErrorUtils' message for the
                                    // error code; a null error uses code 0.
                                    ToastUtils.toastError(RobRtcApplication.getApplication().getString(R.string.tip_add_device_failed) + XSErrorUtils.getErrorMsg(error?.code ?: 0))
                                }
                        }
                    }
                }
            })
    }
}
