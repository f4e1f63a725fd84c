package com.talmerex.robrtc

import android.content.Intent
import android.os.Looper
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmartImpl
import com.talmerex.robrtc.uiv2.activity.LoginActivity
import com.talmerex.robrtc.uiv2.activity.NewSplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start: its Application runs, the splash shows and, after its timer, the login page. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun splashOpensLoginWhenNobodyIsLoggedIn() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(RobRtcApplication::class.java, app.javaClass)
        // No user left behind by another test in this JVM.
        IoTSmartImpl.uninit(app)
        Robolectric.buildActivity(NewSplashActivity::class.java).setup()
        var next: Intent? = null
        val end = System.currentTimeMillis() + 5_000
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(app).nextStartedActivity
        }
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun aPauseBeforeTheTimerStillOpensLoginOnce() {
        val app = RuntimeEnvironment.getApplication()
        IoTSmartImpl.uninit(app)
        Robolectric.buildActivity(NewSplashActivity::class.java).setup().pause().resume()
        val started = mutableListOf<String?>()
        // until 1.5 s after the first start, which is when a second timer would have fired too
        var end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let {
                if (started.isEmpty()) end = System.currentTimeMillis() + 1_500
                started += it.component?.className
            }
        }
        assertEquals(listOf(LoginActivity::class.java.name), started)
    }
}
