package com.talmerex.robrtc

import android.app.Application
import android.util.Log
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libsdkcfg.IoTSDKInitResultCallback
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmart
import com.talmerex.robrtc.constant.Constant
import com.talmerex.robrtc.constant.HostSettings
import com.tencent.mmkv.MMKV

/**
 * The app's start: MMKV, then the IoT SDK with the app key and secret saved in
 * ChangeKeySecretActivity and the data centre named in HostSettings.
 */
class RobRtcApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        MMKV.initialize(this)
        initIoTSdk()
    }

    /** Without a saved key and secret the SDK answers SDK_KEY_SECRET_ERROR. */
    private fun initIoTSdk() {
        val appKey = MMKV.defaultMMKV().decodeString(Constant.KEY_XS_APP_KEY)
        val appSecret = MMKV.defaultMMKV().decodeString(Constant.KEY_XS_APP_SECRET)
        val appKeyConfig = if (appKey.isNullOrEmpty() || appSecret.isNullOrEmpty()) null else
            IoTSmart.AppKeyConfig(
                appKey,
                appSecret,
                Scheme.valueOf(HostSettings.dataCenterScheme.uppercase()),
                HostSettings.dataCenterDomain,
                // A data centre the settings name is reached as given.
                autoWithAK = false
            )
        IoTSmart.init(this, IoTSmart.InitConfig(appKeyConfig), object : IoTSDKInitResultCallback {
            override fun onSuccess() {
                Log.i(TAG, "IoT SDK initialised")
            }

            override fun onFailure(exception: IoTSDKError) {
                Log.e(TAG, "IoT SDK init failed: $exception")
            }
        })
    }

    companion object {
        private const val TAG = "RobRtcApplication"
        private lateinit var application: RobRtcApplication

        @JvmStatic
        fun getApplication(): RobRtcApplication = application
    }
}
