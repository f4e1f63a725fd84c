package com.talmerex.robrtc.uiv2

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.liblanlink.LanDeviceLinkMgr
import com.ixleto.iot.appsdk.liblanlink.OnSearchResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo
import com.talmerex.robrtc.R
import com.talmerex.robrtc.uiv2.activity.LivePlayActivity
import com.talmerex.robrtc.widget.MyRockerView
import com.talmerex.robrtc.widget.PointCloudVideoView
import com.talmerex.standin.RobotStandIn
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The live screen of a robot found on the LAN, against the robot stand-in in this process. */
@RunWith(RobolectricTestRunner::class)
class LivePlayJobTest {
    /** One robot for the class: the SDK keeps its links to a device between the screens that open it. */
    companion object {
        private val robot = RobotStandIn()

        @BeforeClass
        @JvmStatic
        fun startRobot() {
            robot.start(9000, 0)
        }

        @AfterClass
        @JvmStatic
        fun stopRobot() = robot.stop()
    }

    /** Runs the main looper, where the player's and the data channel's callbacks arrive, until done. */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun videos(view: View): List<PointCloudVideoView> = when (view) {
        is PointCloudVideoView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { videos(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Finds the robot on the LAN as the LAN screen does and opens its live screen; a shared robot is described by its permissions. */
    private fun open(sharedPermissions: List<String>?): ActivityController<LivePlayActivity> {
        var device: LanDeviceInfo? = null
        // a search starts by stopping the senders of the last one on another thread, which may stop its own: search again
        for (attempt in 0 until 3) {
            LanDeviceLinkMgr.searchLanDevice("127.0.0.1", object : OnSearchResultListener {
                override fun onCompleted() {}

                override fun onError(error: IoTSDKError) {}

                override fun onResult(result: LanDeviceInfo) {
                    device = result
                }
            })
            val end = System.currentTimeMillis() + 3000
            while (device == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            if (device != null) break
        }
        assertTrue(device != null)
        if (sharedPermissions != null) {
            device!!.owned = "0"
            device!!.sharePermissionList = sharedPermissions
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), LivePlayActivity::class.java)
            .putExtra(LivePlayActivity.PARAM_DEVICE, device)
        return Robolectric.buildActivity(LivePlayActivity::class.java, intent).setup()
    }

    private fun motion(service: String, moving: Boolean) =
        robot.motions.any { it.getString("service") == service && (it.getFloatValue("speed") > 0f) == moving }

    @Test
    fun ownerSeesTheRobotPlayAndItsStateAndControlsIt() {
        val screen = open(null)
        val activity = screen.get()
        runUntil { videos(activity.window.decorView).any { it.isPlaying } }
        // the echo goes out over the data channel and its round trip shows
        runUntil { activity.findViewById<TextView>(R.id.tv_delay).text.endsWith("ms") }
        activity.findViewById<View>(R.id.iv_stop).performClick()
        runUntil { robot.motions.any { it.getString("service") == "RobotMotion_stopAction" } }
        // the left stick pushed up moves forward; let go, the same move is stopped with speed 0
        val stick = activity.findViewById<MyRockerView>(R.id.rock_left)
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stick.width / 2f, 0f, 0))
        runUntil { motion("RobotMotion_moveForward", true) }
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stick.width / 2f, 0f, 0))
        runUntil { motion("RobotMotion_moveForward", false) }
        screen.pause().stop().destroy()
    }

    @Test
    fun sharedUserWithoutPtzWatchesButIsRefusedControl() {
        val screen = open(listOf("live"))
        val activity = screen.get()
        runUntil { videos(activity.window.decorView).any { it.isPlaying } }
        val sent = robot.motions.size
        activity.findViewById<View>(R.id.iv_stop).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("设备未授权控制权，无法操控", ShadowToast.getTextOfLatestToast())
        assertEquals(sent, robot.motions.size)
        screen.pause().stop().destroy()
    }
}
