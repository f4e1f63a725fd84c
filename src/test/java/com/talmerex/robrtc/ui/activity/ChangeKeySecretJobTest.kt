/*
 * Opens SettingActivity, taps its key/secret entry and builds ChangeKeySecretActivity from the
 * intent that tap started. With only the key filled in, the save tap shows no toast and writes
 * nothing to MMKV. Once the secret is filled in too, the same tap shows the success toast and
 * stores both values.
 */
package com.talmerex.robrtc.ui.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.talmerex.robrtc.R
import com.talmerex.robrtc.uiv2.activity.SettingActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Settings' AppKey / AppSecret screen. It ends the process 2 s after saving: the main looper is
 * only idled, its clock never moved, so that never comes.
 */
@RunWith(RobolectricTestRunner::class)
class ChangeKeySecretJobTest {

    @Test
    fun bothFieldsAreSavedWithTheToastAndAnEmptyFieldSavesNothing() {
        // The intent the key/secret entry starts is read back from this activity's shadow below.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_change_key).performClick()
        // Built from the intent SettingActivity actually started, so the screen receives whatever
        // extras that carried.
        val screen = Robolectric.buildActivity(ChangeKeySecretActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.et_key).setText("key1")
        screen.findViewById<View>(R.id.tv_add).performClick()
        // Idling runs the work the tap posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        // null, not an empty string: the key field alone was not saved.
        assertNull(MMKV.defaultMMKV().decodeString("KEY_XS_APP_KEY"))

        screen.findViewById<EditText>(R.id.et_secret).setText("secret1")
        screen.findViewById<View>(R.id.tv_add).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Both fields filled, so the second tap writes both keys.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("key1", MMKV.defaultMMKV().decodeString("KEY_XS_APP_KEY"))
        assertEquals("secret1", MMKV.defaultMMKV().decodeString("KEY_XS_APP_SECRET"))
    }
}
