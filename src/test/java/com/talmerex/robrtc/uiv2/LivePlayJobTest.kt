package com.talmerex.robrtc.uiv2

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.talmerex.robrtc.R
import com.talmerex.robrtc.adapter.RobotAdapterV2
import com.talmerex.robrtc.uiv2.activity.LanRobotActivity
import com.talmerex.robrtc.uiv2.activity.LivePlayActivity
import com.talmerex.robrtc.widget.MyRockerView
import com.talmerex.robrtc.widget.PointCloudVideoView
import com.talmerex.standin.RobotStandIn
import java.time.Duration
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

/** The live screen of a robot found on the LAN screen, against the robot stand-in in this process. */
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

    private fun videos(view: View): List<PointCloudVideoView> = when (view) {
        is PointCloudVideoView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { videos(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the robot's card on the LAN screen, searched at the address typed in; a shared robot is described by its permissions. */
    private fun open(sharedPermissions: List<String>?): ActivityController<LivePlayActivity> {
        val lan = Robolectric.buildActivity(LanRobotActivity::class.java).setup().get()
        lan.findViewById<EditText>(R.id.et_ip).setText("127.0.0.1")
        val cards = lan.findViewById<RecyclerView>(R.id.recyclerView)
        // a search starts by stopping the senders of the last one on another thread, which may stop its own: search again
        for (attempt in 0 until 3) {
            lan.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            val end = System.currentTimeMillis() + 3000
            while ((cards.adapter as RobotAdapterV2).items.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
            if ((cards.adapter as RobotAdapterV2).items.isNotEmpty()) break
        }
        cards.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        cards.layout(0, 0, 1000, 1000)
        cards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(lan).nextStartedActivity
        if (sharedPermissions != null) {
            val device = intent.getSerializableExtra(LivePlayActivity.PARAM_DEVICE) as DeviceInfo
            device.owned = "0"
            device.sharePermissionList = sharedPermissions
            intent.putExtra(LivePlayActivity.PARAM_DEVICE, device)
        }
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
