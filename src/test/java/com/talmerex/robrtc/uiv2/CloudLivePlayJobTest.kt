package com.talmerex.robrtc.uiv2

import android.net.ConnectivityManager
import com.talmerex.robrtc.AppLauncher
import com.talmerex.robrtc.R
import com.talmerex.robrtc.uiv2.activity.LivePlayActivity
import com.talmerex.robrtc.uiv2.activity.MainActivity
import com.talmerex.standin.CloudStandIn
import com.talmerex.standin.RobotStandIn
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The live screen of a robot reached through the cloud alone, registered from the robot stand-in's devices file. */
@RunWith(RobolectricTestRunner::class)
class CloudLivePlayJobTest {
    private val cloud = CloudStandIn()
    private val robot = RobotStandIn()

    @After
    fun stop() {
        cloud.stop()
        robot.stop()
    }

    @Test
    fun aCloudRobotsCardPlaysItsCameraStream() {
        // no LAN search finds it: its discovery port is not the app's
        robot.start(0, 0)
        register(cloud, robot)
        signInAndBind(cloud.start(0), "13800000021", robot)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runUntil { main.robotAdapter.items.singleOrNull()?.wanDeviceInfo != null }
        assertNull(main.robotAdapter.items[0].lanDeviceInfo)
        tap(main.findViewById(R.id.recyclerView), 0)
        val screen = Robolectric.buildActivity(LivePlayActivity::class.java, shadowOf(main).nextStartedActivity).setup()

        // a cloud device's screen waits for the network, as on a phone on Wi-Fi
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        AppLauncher.wifiUp(RuntimeEnvironment.getApplication())
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }

        runUntil { videos(screen.get().window.decorView).any { it.isPlaying } }
        screen.pause().stop().destroy()
    }
}
