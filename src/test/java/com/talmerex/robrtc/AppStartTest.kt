package com.talmerex.robrtc

import android.content.Intent
import android.os.Looper
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmartImpl
import com.talmerex.robrtc.uiv2.activity.LoginActivity
import com.talmerex.robrtc.uiv2.activity.NewSplashActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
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
        // the splash's timer runs on a test clock, so the pause surely comes before it fires
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val started = mutableListOf<String?>()
        try {
            Robolectric.buildActivity(NewSplashActivity::class.java).setup().pause().resume()
            clock.advanceTimeBy(2, TimeUnit.SECONDS)
            // until 1.5 s after the first start, which is when a second one would have come too
            var end = System.currentTimeMillis() + 5_000
            while (System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(app).nextStartedActivity?.let {
                    if (started.isEmpty()) end = System.currentTimeMillis() + 1_500
                    started += it.component?.className
                }
            }
        } finally {
            RxJavaPlugins.reset()
        }
        assertEquals(listOf(LoginActivity::class.java.name), started)
    }
}
