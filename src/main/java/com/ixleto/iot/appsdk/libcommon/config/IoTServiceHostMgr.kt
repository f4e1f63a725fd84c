/*
 * Keeps the service endpoints (region id, gateway protocol and domain, STUN, web H5) for the
 * COMMON set and a parallel SPECIAL set. Each property is a write-through cache over
 * SharedPreferenceUtil under its own key. A getter returns the in-memory value when it counts as
 * set (a non-negative id or a non-empty string); otherwise it reads the stored value into the
 * field. A setter updates memory first, then stores the value, or removes the key when given a
 * negative id or an empty string, so an unset value also reads back as unset after a restart.
 * clear() goes through every setter, wiping memory and stored keys together.
 */
package com.ixleto.iot.appsdk.libcommon.config

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil

/**
 * 平台服务域名管理中心
 */
object IoTServiceHostMgr {

  /**
   * COMMON region id
   * 小于0时从本地缓存读取
   */
  var REGION_ID: Int = -1
    get() {
      // Any value above -1, including 0, counts as a real region id.
      if (field > -1) {
        return field
      }
      // Passing -1 as the default keeps the unset sentinel, so reads keep consulting the cache
      // until an id is stored.
      field = SharedPreferenceUtil.getInt("SP_KEY_REGION_ID", -1)
      return field
    }
    set(value) {
      field = value
      // Setting e.g. -5 removes the key. Since -5 is not above -1, the next read falls back to the
      // cache instead of returning -5.
      if (value < 0) {
        SharedPreferenceUtil.remove("SP_KEY_REGION_ID")
      } else {
        SharedPreferenceUtil.putInt("SP_KEY_REGION_ID", value)
      }
    }

  /**
   * COMMON 业务网关协议
   */
  var SERVICE_GATEWAY_PROTOCOL: String = ""
    get() {
      // An empty string means unset, so the persisted protocol is loaded and kept in the field.
      if (!TextUtils.isEmpty(field))
        return field
      field = SharedPreferenceUtil.getString("SP_KEY_GATEWAY_PROTOCOL")
      return field
    }
    set(value) {
      field = value
      if (TextUtils.isEmpty(value)) {
        SharedPreferenceUtil.remove("SP_KEY_GATEWAY_PROTOCOL")
      } else {
        SharedPreferenceUtil.putString("SP_KEY_GATEWAY_PROTOCOL", value)
      }
    }

  /**
   * COMMON 业务网关域名
   */
  var SERVICE_GATEWAY_DOMAIN: String = ""
    get() {
      if (!TextUtils.isEmpty(field))
        return field
      field = SharedPreferenceUtil.getString("SP_KEY_GATEWAY_DOMAIN")
      return field
    }
    set(value) {
      field = value
      // Clearing the key keeps an old domain from reappearing through the getter's cache fallback.
      if (TextUtils.isEmpty(value)) {
        SharedPreferenceUtil.remove("SP_KEY_GATEWAY_DOMAIN")
      } else {
        SharedPreferenceUtil.putString("SP_KEY_GATEWAY_DOMAIN", value)
      }
    }

  /**
   * COMMON STUN域名
   */
  var SERVICE_STUN: String = ""
    get() {
      // Same lazy reload as the gateway properties, under the STUN key.
      if (!TextUtils.isEmpty(field))
        return field
      field = SharedPreferenceUtil.getString("SP_KEY_STUN_DOMAIN")
      return field
    }
    set(value) {
      field = value
      if (TextUtils.isEmpty(value)) {
        SharedPreferenceUtil.remove("SP_KEY_STUN_DOMAIN")
      } else {
        SharedPreferenceUtil.putString("SP_KEY_STUN_DOMAIN", value)
      }
    }

  /**
   * COMMON web H5域名
   */
  var SERVICE_WEB_H5: String = ""
    get() {
      // The web H5 domain exists only for COMMON; the SPECIAL set has no counterpart.
      if (!TextUtils.isEmpty(field))
        return field
      field = SharedPreferenceUtil.getString("SP_KEY_WEB_H5_DOMAIN")
      return field
    }
    set(value) {
      field = value
      if (TextUtils.isEmpty(value)) {
        SharedPreferenceUtil.remove("SP_KEY_WEB_H5_DOMAIN")
      } else {
        SharedPreferenceUtil.putString("SP_KEY_WEB_H5_DOMAIN", value)
      }
    }

  /**
   * SPECIAL region id
   * 小于0时从本地缓存读取
   */
  var SPECIAL_REGION_ID: Int = -1
    get() {
      // Same sentinel rule as REGION_ID, under a separate key so the two regions never overwrite
      // each other.
      if (field > -1) {
        return field
      }
      field = SharedPreferenceUtil.getInt("SP_KEY_SPECIAL_REGION_ID", -1)
      return field
    }
    set(value) {
      field = value
      if (value < 0) {
        SharedPreferenceUtil.remove("SP_KEY_SPECIAL_REGION_ID")
      } else {
        SharedPreferenceUtil.putInt("SP_KEY_SPECIAL_REGION_ID", value)
      }
    }

  /**
   * SPECIAL 业务网关协议
   */
  var SPECIAL_SERVICE_GATEWAY_PROTOCOL: String = ""
    get() {
      if (!TextUtils.isEmpty(field))
        return field
      field = SharedPreferenceUtil.getString("SP_KEY_SPECIAL_GATEWAY_PROTOCOL")
      return field
    }
    set(value) {
      field = value
      // Empty input deletes the stored SPECIAL protocol rather than saving an empty string.
      if (TextUtils.isEmpty(value)) {
        SharedPreferenceUtil.remove("SP_KEY_SPECIAL_GATEWAY_PROTOCOL")
      } else {
        SharedPreferenceUtil.putString("SP_KEY_SPECIAL_GATEWAY_PROTOCOL", value)
      }
    }

  /**
   * SPECIAL 业务网关域名
   */
  var SPECIAL_SERVICE_GATEWAY_DOMAIN: String = ""
    get() {
      // A non-empty in-memory domain wins over whatever is stored, so the cache is read at most
      // until a value is found.
      if (!TextUtils.isEmpty(field))
        return field
      field = SharedPreferenceUtil.getString("SP_KEY_SPECIAL_GATEWAY_DOMAIN")
      return field
    }
    set(value) {
      field = value
      if (TextUtils.isEmpty(value)) {
        SharedPreferenceUtil.remove("SP_KEY_SPECIAL_GATEWAY_DOMAIN")
      } else {
        SharedPreferenceUtil.putString("SP_KEY_SPECIAL_GATEWAY_DOMAIN", value)
      }
    }

  /**
   * SPECIAL STUN域名
   */
  var SPECIAL_SERVICE_STUN: String = ""
    get() {
      if (!TextUtils.isEmpty(field))
        return field
      field = SharedPreferenceUtil.getString("SP_KEY_SPECIAL_STUN_DOMAIN")
      return field
    }
    set(value) {
      field = value
      // Same removal-on-empty rule as SERVICE_STUN, under the SPECIAL key.
      if (TextUtils.isEmpty(value)) {
        SharedPreferenceUtil.remove("SP_KEY_SPECIAL_STUN_DOMAIN")
      } else {
        SharedPreferenceUtil.putString("SP_KEY_SPECIAL_STUN_DOMAIN", value)
      }
    }


  /**
   * Going through the setters, not the backing fields, is what deletes each persisted key.
   * Assigning fields directly would let getters reload the old values.
   */
  fun clear() {
    REGION_ID = -1
    SERVICE_GATEWAY_PROTOCOL = ""
    SERVICE_GATEWAY_DOMAIN = ""
    SERVICE_STUN = ""
    SERVICE_WEB_H5 = ""
    SPECIAL_REGION_ID = -1
    SPECIAL_SERVICE_GATEWAY_PROTOCOL = ""
    SPECIAL_SERVICE_GATEWAY_DOMAIN = ""
    SPECIAL_SERVICE_STUN = ""
  }

}
