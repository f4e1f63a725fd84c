/*
 * Keeps the SDK's selected country in IoTCfgCenter and supplies the list of countries to choose
 * from. Setting a country first fills in a blank data-center scheme and domain from the platform
 * environment. It then resolves that domain for the country through the DNS API on a background
 * coroutine, and stores the country only after a response arrives. The country list comes from a
 * URL returned by the gateway when one is available, and otherwise from a locale-named JSON asset.
 */
package com.ixleto.iot.appsdk.libsdkcfg.country

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsdkcfg.PlatformEvnEnum
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.HttpAPIDNS
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsInfo
import com.ixleto.iot.appsdk.libsdkcfg.language.LanguageManager
import com.ixleto.iot.appsdk.libsdkcfg.utils.AssetFileReader
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

object CountryMgr {
    private val TAG = CountryMgr::class.java.simpleName

    /**
     * 中国大陆地区
     */
    val COUNTRY_CHINA = Country(
        "86",
        "ZhongGuoDaLu",
        "CHN",
        "中国大陆",
        "CN"
    )

    /**
     * Reads the shared IoTCfgCenter value directly, so a country passed to setCountry shows up
     * here only after its DNS lookup succeeds.
     */
    fun getCountry(): Country? {
        return IoTCfgCenter.IOT_COUNTRY
    }

    fun setCountry(country: Country, listener: OnResultListener<Boolean>?) {
        val platformEnv = IoTCfgCenter.platformEnv
        // valueOf needs platformEnv to match an enum constant name exactly, otherwise it throws
        // IllegalArgumentException before any work starts.
        val pe = PlatformEvnEnum.valueOf(platformEnv)

        val isChinaOnly = IoTCfgCenter.IOT_REGION_TYPE == "REGION_CHINA_ONLY"

        // Values already configured are kept; only a blank scheme or domain gets a default, and
        // the domain picked depends on whether the region type is China-only.
        if (IoTCfgCenter.dataCenterSchema.isEmpty()) {
            IoTCfgCenter.dataCenterSchema = pe.protocol
        }

        if (IoTCfgCenter.dataCenterDomain.isEmpty()) {
            val domain = if (isChinaOnly) pe.domainChina else pe.domainAbroad
            IoTCfgCenter.dataCenterDomain = domain
        }

        val dataCenterDomain = DnsInfo(
            "dataCenter",
            IoTCfgCenter.dataCenterDomain,
            IoTCfgCenter.dataCenterSchema
        )
        IoTLogger.i(TAG, "setCountry country=${country} dataCenterDomain=${dataCenterDomain}")
        // setCountry returns at once; the listener is called later from an IO-dispatcher thread,
        // so callers that touch UI must switch threads themselves.
        GlobalScope.launch(Dispatchers.IO) {
            //通过dns接口,获取对应国家的数据
            val dnsResult = HttpAPIDNS.getDNSRetry(dataCenterDomain, country, 5)
            // The country is stored only on a non-null response, so a failed lookup leaves the
            // previous country in place.
            if (dnsResult.getResponse() != null) {
                IoTCfgCenter.IOT_COUNTRY = country
                listener?.onResult(true)
            } else {
                listener?.onError(IoTSDKError(ErrorCode.GET_DNS_FAILED))
            }
        }
    }


    private fun loadLocalCountryList(context: Context): MutableList<Country>? {
        val appLocale =
            LanguageManager.getAppLocale()
        //获取当前语言环境
        val language = appLocale.language.lowercase()
        val country = appLocale.country.lowercase()
        // For an app locale of en_US this yields rtcxsdk_countries/en-us.json, because both parts
        // are lowercased.
        val filePath =
            "rtcxsdk_countries/" + language + "-" + country + ".json"
        IoTLogger.d(TAG, "getCountryListFromLocal filePath=$filePath")
        return JsonUtils.parseArray(
            AssetFileReader.readStringFromAssets(
                context,
                filePath
            ), Country::class.java
        )
    }

    private fun downloadCountryList(url: String): MutableList<Country>? {
        val client = OkHttpClient()

        val request: Request = Request.Builder()
            .url(url)
            .build()

        // execute() blocks the calling thread until the response arrives, and getCountryList does
        // not switch dispatcher, so its caller decides which thread this runs on.
        val response = client.newCall(request).execute()
        // A non-2xx status and an empty body both yield null, which getCountryList takes as the
        // cue to fall back to the bundled list.
        if (!response.isSuccessful) {
            IoTLogger.e(TAG, "Unexpected code $response")
            return null
        }
        // 成功
        val body = response.body?.string()
        if (TextUtils.isEmpty(body)) {
            IoTLogger.e(TAG, "downloadCountryList Empty response body")
            return null
        }
        return JsonUtils.parseArray(body, Country::class.java)
    }

    private suspend fun fetchCountryListUrl(): String? {
        // 路径为空时直接返回 null
        val pagePath: String = ""
        if (TextUtils.isEmpty(pagePath)) {
            return null
        }
        // 获取url的接口不需要 token
        val networkResultEntity = GatewayAPIUtil.noAuthRequest(pagePath, null, null)
        val response = networkResultEntity.getResponse()
        val data = response?.getData()
        // Only an object-shaped data payload is accepted, and the url field is read from it by
        // name.
        if (data is JSONObject) {
            return data.getString("url")
        }
        return null
    }

    suspend fun getCountryList(context: Context): List<Country>? {
        val url = fetchCountryListUrl()
        var countryList: MutableList<Country>? = null
        // The remote list is used when a URL exists and the download succeeds; a null from either
        // step falls back to the local asset list.
        if (!TextUtils.isEmpty(url)) {
            countryList = downloadCountryList(url!!)
        }
        if (countryList == null) {
            countryList = loadLocalCountryList(context)
        }
        return countryList
    }
}
