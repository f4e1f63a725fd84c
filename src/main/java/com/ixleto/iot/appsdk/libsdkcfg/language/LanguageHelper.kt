package com.ixleto.iot.appsdk.libsdkcfg.language

import java.util.Locale

/**
 * The SDK's language strings have the form "zh_CN": language, '_', country.
 */
object LanguageHelper {

    fun makeLanguageString(locale: Locale): String = locale.language + "_" + locale.country

    /** "zh_CN" gives [zh, CN]; a string without a country gives one part. */
    fun loadLanguageInfo(language: String): List<String> = language.split("_")
}
