/*
 * Sets up and tears down SDK-wide state: init checks that at least one key config is present,
 * copies the config into IoTCfgCenter, starts the helper singletons, optional push, signaling and
 * a background media player load, and then settles the default country before reporting through
 * MainThreadInitCallback. The country, region and language getters and setters delegate to
 * CountryMgr, IoTServiceHostMgr and LanguageManager. getCountryList and setCountry read the region
 * type that init stores. uninit clears user, config and host state and lowers the initialized flag
 * so init can run again.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import android.app.Application

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.utils.DirectoryMgrUtils
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libcommon.utils.SDKUtil
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsdkcfg.country.CountryMgr
import com.ixleto.iot.appsdk.libsdkcfg.language.LanguageManager
import com.ixleto.iot.appsdk.libsignaling.session.IoTSignalingSessionMgr

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object IoTSmartImpl {
    private val logTag = IoTSmartImpl::class.java.simpleName
    /**
     * Set by init only after the key check passes; getCountryList treats null here as "SDK not
     * initialized".
     */
    private var application: Application? = null

    /**
     * Volatile because the country error callback inside init may clear it from another thread.
     */
    @Volatile
    private var initialized = false

    /**
     * 初始化playerSDK
     */
    private fun initMediaPlayer(application: Application, initConfig: IoTSmart.InitConfig) {
        // Called from the background thread started in init; MediaPlayerInit ignores every call
        // after the first.
        MediaPlayerInit.init(
            application,
            initConfig.enableMediaPlayerLog,
            initConfig.enableRtcPlayerLog
        )
    }

    fun getCountry(): Country? {
        return CountryMgr.getCountry()
    }

    /**
     * A null application gives NEED_INIT_SDK, and a China-only region gives a null result with no
     * lookup; otherwise the list is loaded off the caller's thread.
     */
    fun getCountryList(callback: OnResultListener<List<Country>?>) {
        val application = this.application
        if (application == null) {
            callback.onError(IoTSDKError(ErrorCode.NEED_INIT_SDK))
            return
        }
        if (IoTCfgCenter.IOT_REGION_TYPE == IoTSmart.RegionType.REGION_CHINA_ONLY.name) {
            callback.onResult(null)
            return
        }
        val onResultListener = OnResultListenerWrapper(callback)
        // GlobalScope ties the load to no lifecycle; any Throwable from the load is turned into an
        // IoTSDKError for the callback.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val countryList = CountryMgr.getCountryList(application.applicationContext)
                onResultListener.onResult(countryList)
            } catch (e: Throwable) {
                onResultListener.onError(IoTSDKError(e))
            }
        }
    }

    fun getLanguage(): String? {
        return LanguageManager.getAppLanguage();
    }

    fun getRegionId(): Int {
        return IoTServiceHostMgr.REGION_ID
    }

    fun getRegionType(): String? {
        return IoTCfgCenter.IOT_REGION_TYPE
    }

    fun init(
        application: Application,
        config: IoTSmart.InitConfig,
        initCallback: IoTSDKInitResultCallback
    ) {
        // A repeated call reports success again without redoing any setup. Only uninit, the key
        // check failure and the country error path below clear this flag.
        if (initialized) {
            IoTLogger.e(logTag, "SDK has been initialized multiple times, please check the code")
            initCallback.onSuccess()
            return
        }
        initialized = true
        // Created here, so MainThreadInitCallback records the thread that called init.
        val listener = MainThreadInitCallback(initCallback)
        // Runs before the key check, so the log level applies even when init fails.
        IoTSmartImpl.setDebug(config.debug)
        // At least one of the two key configs is required; the flag is lowered so the caller can
        // retry init.
        if (config.appKeyConfig == null && config.specialAppKeyConfig == null) {
            initialized = false
            listener.onFailure(IoTSDKError(ErrorCode.SDK_KEY_SECRET_ERROR, null))
            return
        }
        this.application = application
        //设置环境生产/测试
        IoTCfgCenter.platformEnv = config.productEnv
        val context = application.applicationContext
        SharedPreferenceUtil.init(application)
        IDMakeUtils.init(context)
        SDKUtil.init(context, "1.5.2.132")
        DirectoryMgrUtils.init(context)
        // A data center domain is applied only when it is non-empty, and dataCenterDomainWithAK
        // changes only together with it.
        config.appKeyConfig?.let { appConfig ->
            IoTCfgCenter.appKey = appConfig.appKey
            IoTCfgCenter.appSecret = appConfig.appSecret
            IoTCfgCenter.dataCenterSchema = appConfig.dataCenterScheme.name
            if (!appConfig.dataCenterDomain.isNullOrEmpty()) {
                IoTCfgCenter.dataCenterDomainWithAK = appConfig.autoWithAK
                IoTCfgCenter.dataCenterDomain = appConfig.dataCenterDomain!!
            }
        }
        config.specialAppKeyConfig?.let { appConfig ->
            IoTCfgCenter.specialAppKey = appConfig.appKey
            IoTCfgCenter.specialAppSecret = appConfig.appSecret
            IoTCfgCenter.specialDataCenterSchema = appConfig.dataCenterScheme.name
            if (!appConfig.dataCenterDomain.isNullOrEmpty()) {
                IoTCfgCenter.specialDataCenterDomain = appConfig.dataCenterDomain!!
            }
        }
        // Must come after IDMakeUtils.init above, which gives getTid its context.
        IoTCfgCenter.mobileUniqueId = IDMakeUtils.getTid()
        // Stored as the enum name; getCountryList and setCountry compare against
        // REGION_CHINA_ONLY.name.
        IoTCfgCenter.IOT_REGION_TYPE = config.regionType.name
        IoTLogger.d(logTag, "mobileUniqueId=" + IoTCfgCenter.mobileUniqueId)
        //初始化语言
        LanguageManager.initAppLanguage(application)
        config.pushConfig?.let { pushConfig ->
            IoTCfgCenter.xiaomiAppId = pushConfig.xiaomiAppId
            IoTCfgCenter.xiaomiAppKey = pushConfig.xiaomiAppKey
            IoTCfgCenter.oppoAppKey = pushConfig.oppoAppKey
            IoTCfgCenter.oppoAppSecret = pushConfig.oppoAppSecret

            IoTCfgCenter.fcmSendId = pushConfig.fcmSendId
            IoTCfgCenter.fcmApplicationId = pushConfig.fcmApplicationId
            IoTCfgCenter.fcmProjectId = pushConfig.fcmProjectId
            IoTCfgCenter.fcmApiKey = pushConfig.fcmApiKey
        }
        // Support for the COMMON platform gates both push init and the default country step below.
        val supportCloudPlatform = IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON)
        if (supportCloudPlatform) {
            ThirdPushInit.init(application)
        }

        IoTSignalingSessionMgr.init(context)

        // The player load runs on its own thread, so init can report success before the libraries
        // are loaded.
        Thread {
            //播放器初始化
            initMediaPlayer(application, config)
        }.start()


        //默认国家
        val listenerWrapper = object : OnResultListener<Boolean> {
            // The Boolean is ignored, so setCountry answering false still counts as a successful
            // init.
            override fun onResult(result: Boolean) {
                listener.onSuccess()
            }

            // Lowers the flag so a failed country step can be retried by a later init.
            override fun onError(error: IoTSDKError) {
                initialized = false
                IoTLogger.e(logTag, "init sdk setCountry error", error)
                listener.onFailure(error)
            }
        }

        if (supportCloudPlatform) {
            val regionId = IoTServiceHostMgr.REGION_ID
            //仅支持国内，初始化国家码为中国
            if (config.regionType == IoTSmart.RegionType.REGION_CHINA_ONLY) {
                setCountry(CountryMgr.COUNTRY_CHINA, regionId, listenerWrapper)
                return
            }

            if (IoTCfgCenter.IOT_COUNTRY != null) {
                setCountry(IoTCfgCenter.IOT_COUNTRY!!, regionId, listenerWrapper)
            } else {
                listenerWrapper.onResult(true)
            }
        } else {
            listenerWrapper.onResult(true)
        }
    }

    /**
     * In a China-only region, a non-China country (ISO code compared ignoring case) is refused
     * with onResult(false). A different ISO code (compared case-sensitively) resets REGION_ID to
     * -1, and only a regionId above -1 then overrides it. For example, switching from US to CN
     * with no regionId leaves -1, with regionId 3 sets 3, and with -5 leaves -1.
     */
    fun setCountry(
        country: Country,
        regionId: Int? = null,
        listener: OnResultListener<Boolean>? = null
    ) {
        if (IoTCfgCenter.IOT_REGION_TYPE == IoTSmart.RegionType.REGION_CHINA_ONLY.name
            && !CountryMgr.COUNTRY_CHINA.isoCode.equals(country.isoCode, true)
        ) {
            listener?.onResult(false)
            return
        }
        if (IoTCfgCenter.IOT_COUNTRY?.isoCode != country.isoCode) {
            IoTServiceHostMgr.REGION_ID = -1
        }
        regionId?.run {
            if (regionId > -1) {
                IoTServiceHostMgr.REGION_ID = regionId
            }
        }
        CountryMgr.setCountry(country, OnResultListenerWrapper(listener))
    }

    fun setDebug(enableDebug: Boolean) {
        IoTLogger.setLevel(if (enableDebug) 1.toByte() else 2.toByte())
    }

    fun setLanguage(language: String) {
        LanguageManager.setLanguage(language)
    }

    fun setLanguage(locale: Locale) {
        LanguageManager.setLanguage(locale)
    }

    /**
     * The application argument is not used. MediaPlayerInit and ThirdPushInit keep their own
     * flags, so a later init does not rerun the player load or the push setup.
     */
    fun uninit(application: Application) {
        IoTUserInfoCenter.clearUserInfo(true)
        IoTUserInfoCenter.clearSpecialUserInfo(true)
        IoTSignalingSessionMgr.uninit()
        IoTCfgCenter.clear()
        IoTServiceHostMgr.clear()
        MediaPlayerInit.uninit()
        initialized = false;
    }

}
