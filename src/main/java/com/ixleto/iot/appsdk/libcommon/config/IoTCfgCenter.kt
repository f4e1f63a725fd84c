/*
 * A process-wide singleton that holds platform settings: credentials for the COMMON and SPECIAL
 * cloud types, data-center endpoints, agent strings, push-channel identifiers, and the gateway
 * stage, language, country and region. Most fields are plain in-memory values. IOT_LANGUAGE and
 * IOT_COUNTRY also write through to SharedPreferenceUtil, and their getters reload from it when
 * the in-memory value is empty or null. clear() resets endpoints and locale through those setters,
 * so their cached keys are removed too. supportCloudPlatformType only reports true once both
 * credentials for the requested type have been assigned.
 */
package com.ixleto.iot.appsdk.libcommon.config

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil

/**
 * 平台配置中心
 */
object IoTCfgCenter {

  /**
   * 平台环境
   */
  var platformEnv = ""

  /**
   * CloudPlatformTypeEnum.COMMON
   * AppKey
   */
  var appKey: String? = null

  /**
   * CloudPlatformTypeEnum.COMMON
   * AppSecret
   */
  var appSecret: String? = null

  /**
   * 数据中心协议
   */
  var dataCenterSchema = ""

  /**
   * 数据中心域名
   */
  var dataCenterDomain = ""

  /**
   * 数据中心域名是否携带appKey
   */
  var dataCenterDomainWithAK = true

  /**
   * 移动端标识
   */
  var mobileAgent = ""

  /**
   * 用户标识
   */
  var userAgent = ""

  /**
   * APP唯一编号
   */
  var mobileUniqueId = ""

  /**
   * FCM推送服务 推送ID
   */
  var fcmSendId: String? = null

  /**
   * FCM推送服务 推送应用标识
   */
  var fcmApplicationId: String? = null

  /**
   * FCM推送服务 项目ID
   */
  var fcmProjectId: String? = null

  /**
   * FCM推送服务 API key
   */
  var fcmApiKey: String? = null

  /**
   * 小米厂商通道 AppId
   */
  var xiaomiAppId: String? = null

  /**
   * 小米厂商通道 AppKey
   */
  var xiaomiAppKey: String? = null

  /**
   * OPPO厂商通道 appKey
   */
  var oppoAppKey: String? = null

  /**
   * OPPO厂商通道 appSecret
   */
  var oppoAppSecret: String? = null

  /**
   * IoT平台业务网关环境标识
   */
  var IOT_STAGE: String = "release"

  /**
   * IoT平台语言
   * 为空时从本地缓存读取，返回值中的'-'替换为'_'
   */
  var IOT_LANGUAGE: String = ""
    get() {
      // An empty field means nothing was set in this process, so the cached value is loaded and
      // kept in the field for later reads.
      if (TextUtils.isEmpty(field))
        field = SharedPreferenceUtil.getString("SP_KEY_LANGUAGE")
      // Only the returned string is changed. The field and the cache keep the caller's form, so
      // "zh-CN" is stored but "zh_CN" is returned.
      return field.replace('-','_')
    }
    set(value) {
      field = value
      // Removing the key on empty stops the getter from reloading a previous language afterwards.
      if (TextUtils.isEmpty(value)) {
        SharedPreferenceUtil.remove("SP_KEY_LANGUAGE")
      } else {
        SharedPreferenceUtil.putString("SP_KEY_LANGUAGE", value)
      }
    }

  /**
   * IoT平台业务网关地区
   * 为空时从本地缓存解析，解析失败则清除缓存
   */
  var IOT_COUNTRY: Country? = null
    get() {
      if (field == null) {
        val countryStr = SharedPreferenceUtil.getString("SP_KEY_COUNTRY")
        // With no cached string the field stays null and the getter returns null.
        if (!TextUtils.isEmpty(countryStr)) {
          field = JsonUtils.parseJson(countryStr, Country::class.java)
          // A cached string that fails to parse is deleted, so later reads do not retry it and
          // simply return null.
          if (field == null) SharedPreferenceUtil.remove("SP_KEY_COUNTRY")
        }
      }
      return field
    }
    set(value) {
      field = value
      if (value == null) {
        SharedPreferenceUtil.remove("SP_KEY_COUNTRY")
      } else {
        // Stored as JSON so the getter can rebuild it with parseJson.
        SharedPreferenceUtil.putString("SP_KEY_COUNTRY", JsonUtils.toJsonString(value))
      }
    }

  /**
   * IoT项目区域
   */
  var IOT_REGION_TYPE: String = "REGION_CHINA_ONLY"

  /**
   * CloudPlatformTypeEnum.SPECIAL
   * AppKey
   */
  var specialAppKey: String? = null

  /**
   * CloudPlatformTypeEnum.SPECIAL
   * AppSecret
   */
  var specialAppSecret: String? = null

  /**
   * Special数据中心协议
   */
  var specialDataCenterSchema = ""

  /**
   * Special数据中心域名
   */
  var specialDataCenterDomain = ""


  /**
   * Credentials, push ids, platformEnv and IOT_STAGE are left untouched. IOT_REGION_TYPE becomes
   * "" rather than its initial "REGION_CHINA_ONLY".
   */
  fun clear() {
    dataCenterDomain = ""
    dataCenterSchema = ""
    specialDataCenterSchema = ""
    specialDataCenterDomain = ""
    IOT_LANGUAGE = ""
    IOT_COUNTRY = null
    IOT_REGION_TYPE = ""
  }


  /**
   * 是否支持云平台类型
   */
  fun supportCloudPlatformType(mode: CloudPlatformTypeEnum): Boolean {
    // Each known mode needs both key and secret non-empty, so COMMON with appKey set but appSecret
    // null gives false. Any other enum constant gives false.
    when (mode) {
      CloudPlatformTypeEnum.COMMON -> {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
          return false
        }
      }
      CloudPlatformTypeEnum.SPECIAL -> {
        if (TextUtils.isEmpty(specialAppKey) || TextUtils.isEmpty(specialAppSecret)) {
          return false
        }
      }
      else -> return false
    }
    return true
  }


}
