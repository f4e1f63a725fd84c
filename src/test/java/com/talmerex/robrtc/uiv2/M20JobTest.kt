package com.talmerex.robrtc.uiv2

import android.os.Looper
import android.view.View
import com.talmerex.robrtc.R
import com.talmerex.robrtc.ui.activity.M20Activity
import com.talmerex.standin.RobotStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** M20 buttons send PatrolDevice messages with their content to the robot stand-in (robrtc.m20Ip is 127.0.0.1 in the build). */
@RunWith(RobolectricTestRunner::class)
class M20JobTest {
    private val robot = RobotStandIn()

    @After
    fun stopRobot() = robot.stop()

    /**
     * Returns true if any recorded message has a PatrolDevice object with this Type and Command
     * and an Items entry equal to value. It holds the list's lock while scanning, so the scan
     * never overlaps other code that changes the list under the same lock.
     */
    private fun sent(type: Int, command: Int, item: String, value: Double) = synchronized(robot.m20Messages) {
        robot.m20Messages.any {
            val device = it.getJSONObject("PatrolDevice")
            // A message without PatrolDevice or Items fails the null checks and is skipped, so it
            // does not throw. For example, an Items object lacking MotionParam does not match 4.0.
            device != null && device.getIntValue("Type") == type && device.getIntValue("Command") == command &&
                device.getJSONObject("Items")?.getDoubleValue(item) == value
        }
    }

    @Test
    fun buttonsSendTheirMotionToTheRobot() {
        robot.startM20(30000, 0)
        val activity = Robolectric.buildActivity(M20Activity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_lieDown).performClick()
        activity.findViewById<View>(R.id.tv_stand).performClick()
        val end = System.currentTimeMillis() + 10_000
        while (!(sent(2, 22, "MotionParam", 4.0) && sent(2, 22, "MotionParam", 1.0)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The loop never waits for the Type 1101 / Command 7 message with Time 30.0. That message
        // must therefore already be recorded by the time both motion messages are seen.
        assertTrue(sent(2, 22, "MotionParam", 4.0) && sent(2, 22, "MotionParam", 1.0) && sent(1101, 7, "Time", 30.0))
    }
}
