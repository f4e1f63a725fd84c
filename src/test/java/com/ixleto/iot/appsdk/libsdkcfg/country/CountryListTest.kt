/*
 * Checks that CountryMgr.getCountryList returns area names in the language chosen through
 * LanguageManager.setLanguage, which also changes the application's configuration locale. Both
 * languages return the same three areas in the same order.
 */
package com.ixleto.iot.appsdk.libsdkcfg.country

import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsdkcfg.language.LanguageManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The country list shipped for the app's language, which setLanguage switches. */
@RunWith(RobolectricTestRunner::class)
class CountryListTest {

    @Test
    fun theListFollowsTheLanguage() {
        val app = RuntimeEnvironment.getApplication()
        SharedPreferenceUtil.init(app)
        LanguageManager.initAppLanguage(app)
        // Re-reads the list on every call, so each assertion sees the language in effect at that
        // moment. A null list fails on the !!.
        val names = { runBlocking { CountryMgr.getCountryList(app) }!!.map { it.areaName } }

        LanguageManager.setLanguage("zh_CN")
        assertEquals("zh", app.resources.configuration.locale.language)
        assertEquals(listOf("中国大陆", "德国", "美国"), names())
        LanguageManager.setLanguage("en_US")
        assertEquals(listOf("Chinese Mainland", "Germany", "United States"), names())
        // a language without its country is refused and the list stays
        LanguageManager.setLanguage("zh")
        assertEquals(listOf("Chinese Mainland", "Germany", "United States"), names())
    }
}
