/*
 * Keeps the app's resources in one of a fixed set of supported locales. The locale comes from the
 * stored language string or, if that is empty, from the system locale. initAppLanguage stores the
 * application, turns switching on and applies the locale. After that, handleLanguageChanged and
 * updateApplicationLanguage reapply the locale derived from IoTCfgCenter.IOT_LANGUAGE. setLanguage
 * maps its input to a supported locale, applies it, saves its string form and refreshes push
 * registration, in that order.
 */
package com.ixleto.iot.appsdk.libsdkcfg.language

import android.app.Application
import android.content.res.Resources
import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsdkcfg.ThirdPushInit
import java.util.Locale

object LanguageManager {

    private const val TAG = "LanguageManager"

    /**
     * Gates both update methods. Only initAppLanguage sets it, and nothing here clears it.
     */
    private var switchEnabled = false
    private lateinit var mApplication: Application

    /**
     * Does nothing until initAppLanguage has run, so this path never reads mApplication before it
     * is set.
     */
    fun handleLanguageChanged() {
        if (switchEnabled) {
            updateApplicationLanguage(mApplication.resources)
        }
    }

    fun initAppLanguage(application: Application) {
        switchEnabled = true
        // Must be stored before the update below, because later calls read resources through it.
        mApplication = application
        updateApplicationLanguage(mApplication.resources)
    }

    /**
     * Called before initAppLanguage, the access to mApplication throws inside the try and is only
     * logged, so nothing changes.
     */
    fun setLanguage(lang: String) {
        IoTLogger.i(TAG, "set language=$lang")
        try {
            if (!TextUtils.isEmpty(lang) && isLocalWithCountry(lang)) {
                val locale = getSupportedLocale(lang)
                val language = LanguageHelper.makeLanguageString(locale)
                // The comparison uses the normalized form. For example, "en_GB" and "en_US" both
                // map to Locale.US, so after one the other is treated as the same language and
                // ignored.
                if (language != IoTCfgCenter.IOT_LANGUAGE) {
                    applyResourcesLocale(mApplication.resources, locale)
                    IoTCfgCenter.IOT_LANGUAGE = language
                    // Runs only after the new language string has been saved.
                    ThirdPushInit.registerRefresh(mApplication)
                } else {
                    IoTLogger.w(TAG, "same language, ignore")
                }
            } else {
                IoTLogger.e(TAG, "set wrong language, the format is like 'zh_CN' or 'en_US'")
            }
        } catch (e: Exception) {
            IoTLogger.e(TAG, "set language error", e)
        }
    }

    // A valid language string splits into exactly a language and a country part
    private fun isLocalWithCountry(lang: String): Boolean {
        // Any exception from parsing counts as an invalid format.
        return try {
            LanguageHelper.loadLanguageInfo(lang).size == 2
        } catch (e: Exception) {
            IoTLogger.e(TAG, "isLocalWithCountry", e)
            false
        }
    }

    fun updateApplicationLanguage(resources: Resources) {
        if (switchEnabled) {
            applyResourcesLocale(resources, getAppLocale())
        }
    }

    private fun applyResourcesLocale(resources: Resources, locale: Locale) {
        val configuration = resources.configuration
        if (configuration == null) {
            IoTLogger.e(TAG, "configuration is null")
            return
        }
        // Skips updateConfiguration when the resources already use this locale.
        if (configuration.locale != locale) {
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
            IoTLogger.d(TAG, "current language = " + LanguageHelper.makeLanguageString(locale))
        }
    }

    fun canSwitchLanguage(): Boolean {
        return switchEnabled
    }

    fun getAppLanguage(): String {
        var language = IoTCfgCenter.IOT_LANGUAGE
        // On first use the system-derived default is computed and saved. Later calls return the
        // saved value without consulting the system again.
        if (TextUtils.isEmpty(language)) {
            language = getDefaultLanguage()
            IoTCfgCenter.IOT_LANGUAGE = language
        }
        IoTLogger.d(TAG, "load language success, language:$language")
        return language
    }

    fun getAppLocale(): Locale {
        val language = getAppLanguage()
        return getSupportedLocale(language)
    }

    fun getDefaultLanguage(): String {
        val locale = getSysLocale()
        val defaultLocale = getSupportedLocale(locale)
        return LanguageHelper.makeLanguageString(defaultLocale)
    }

    fun getSysLocale(): Locale {
        val sysConfig = Resources.getSystem().configuration
        // Uses the first entry of the system's preferred locale list.
        return sysConfig.locales[0]
    }

    /**
     * Treats the first two parsed parts as language and country. setLanguage only calls this after
     * checking for exactly two parts.
     */
    fun getSupportedLocale(language: String): Locale {
        val languages = LanguageHelper.loadLanguageInfo(language)
        return getSupportedLocale(Locale(languages[0], languages[1]))
    }

    // Maps a locale to one of the supported app locales, falling back to US English
    fun getSupportedLocale(locale: Locale): Locale {
        val result: Locale
        val language = locale.language.lowercase(Locale.getDefault())
        val country = locale.country.lowercase(Locale.getDefault())
        when (language) {
            "de" -> {
                result = Locale.GERMANY
            }
            "fr" -> {
                result = Locale.FRANCE
            }
            "zh" -> {
                // Example: "zh_CN" or a bare "zh" give simplified Chinese, while "zh_TW" or
                // "zh_HK" give traditional Chinese.
                if (TextUtils.isEmpty(country) || "cn".equals(country, true)) {
                    result = Locale.SIMPLIFIED_CHINESE
                } else {
                    result = Locale.TRADITIONAL_CHINESE
                }
            }
            "ja" -> {
                result = Locale.JAPAN
            }
            "ko" -> {
                result = Locale.KOREA
            }
            "es" -> {
                result = Locale("es", "ES")
            }
            "ru" -> {
                result = Locale("ru", "RU")
            }
            "pt" -> {
                result = Locale("pt", "PT")
            }
            "hu" -> {
                result = Locale("hu", "HU")
            }
            "tr" -> {
                result = Locale("tr", "TR")
            }
            "it" -> {
                result = Locale("it", "IT")
            }
            "pl" -> {
                result = Locale("pl", "PL")
            }
            "nl" -> {
                result = Locale("nl", "NL")
            }
            "hi" -> {
                result = Locale("hi", "IN")
            }
            "en" -> {
                result = Locale.US
            }
            else -> {
                result = Locale.US
            }
        }
        IoTLogger.d(TAG, "current local language：$result")
        return result
    }

    /**
     * Converts the locale to the string form and reuses that overload's format check and
     * same-language check.
     */
    fun setLanguage(locale: Locale) {
        setLanguage(LanguageHelper.makeLanguageString(locale))
    }
}
