package com.ixleto.iot.appsdk.libsdkcfg

import android.app.Application
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme

/**
 * The SDK's public entry point.
 */
object IoTSmart {

    enum class RegionType {
        REGION_CHINA_ONLY,
    }

    /**
     * Key and secret of one cloud platform, and its data centre. A given domain is used as the
     * host of the data-centre lookup; with autoWithAK the app key is put in front of it.
     */
    class AppKeyConfig(
        val appKey: String,
        val appSecret: String,
        val dataCenterScheme: Scheme = Scheme.HTTPS,
        val dataCenterDomain: String? = null,
        val autoWithAK: Boolean = true,
    )

    /** The vendors' push channels. */
    class PushConfig(
        val xiaomiAppId: String? = null,
        val xiaomiAppKey: String? = null,
        val oppoAppKey: String? = null,
        val oppoAppSecret: String? = null,
        val fcmSendId: String? = null,
        val fcmApplicationId: String? = null,
        val fcmProjectId: String? = null,
        val fcmApiKey: String? = null,
    )

    /**
     * productEnv is the name of a PlatformEvnEnum. Without appKeyConfig and specialAppKeyConfig
     * init fails with SDK_KEY_SECRET_ERROR.
     */
    class InitConfig(
        val appKeyConfig: AppKeyConfig? = null,
        val specialAppKeyConfig: AppKeyConfig? = null,
        val productEnv: String = PlatformEvnEnum.PROD.name,
        val regionType: RegionType = RegionType.REGION_CHINA_ONLY,
        val debug: Boolean = false,
        val enableMediaPlayerLog: Boolean = false,
        val enableRtcPlayerLog: Boolean = false,
        val pushConfig: PushConfig? = null,
    )

    @JvmStatic
    fun init(application: Application, config: InitConfig, callback: IoTSDKInitResultCallback) {
        IoTSmartImpl.init(application, config, callback)
    }
}
