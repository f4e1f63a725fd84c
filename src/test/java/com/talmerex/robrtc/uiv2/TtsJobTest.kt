/*
 * Drives TTSActivity against RobotStandIn. A blank phrase is refused with a toast, a typed phrase
 * is played, and a saved phrase is played from a second TTSActivity's list. The waits compare
 * robot.spoken with every phrase expected so far, in order.
 */
package com.talmerex.robrtc.uiv2

import android.os.Looper
import android.widget.TextView
import com.talmerex.robrtc.R
import com.talmerex.robrtc.uiv2.activity.TTSActivity
import com.talmerex.standin.RobotStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The TTS screen against the robot stand-in: typed and saved phrases are spoken, an empty one is refused. */
@RunWith(RobolectricTestRunner::class)
class TtsJobTest {
    private val robot = RobotStandIn()

    @After
    fun stopRobot() = robot.stop()

    @Test
    fun phrasesReachTheRobotAndAnEmptyOneShowsTheWarning() {
        robot.startM20(0, 59201)
        val activity = Robolectric.buildActivity(TTSActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.et_ip).text = "127.0.0.1"
        val content = activity.findViewById<TextView>(R.id.et_content)

        // A phrase of spaces only counts as empty, so adding it shows the warning.
        content.text = "  "
        activity.findViewById<TextView>(R.id.tv_add).performClick()
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())

        content.text = "你好"
        activity.findViewById<TextView>(R.id.tv_play).performClick()
        // The list must match exactly, so an extra or repeated phrase fails the wait.
        runUntil { robot.spoken == listOf("你好") }

        content.text = "向前走"
        activity.findViewById<TextView>(R.id.tv_add).performClick()
        // A new screen has to show the phrase saved by the first one, so saving must persist it
        // where a new screen reads it.
        val saved = Robolectric.buildActivity(TTSActivity::class.java).setup().get()
        // The new screen has its own IP field, so it is filled in again.
        saved.findViewById<TextView>(R.id.et_ip).text = "127.0.0.1"
        val list = saved.findViewById<android.view.ViewGroup>(R.id.ll_container)
        // Taps the container's last entry, where the phrase just saved is expected.
        list.getChildAt(list.childCount - 1).performClick()
        runUntil { robot.spoken == listOf("你好", "向前走") }
    }
}
