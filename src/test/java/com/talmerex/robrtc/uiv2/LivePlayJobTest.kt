package com.talmerex.robrtc.uiv2

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceShareMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GenerateShareQrCodeRsp
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.talmerex.robrtc.R
import com.talmerex.robrtc.adapter.RobotAdapterV2
import com.talmerex.robrtc.adapter.VideoPlayAdapter
import com.talmerex.robrtc.uiv2.activity.LanRobotActivity
import com.talmerex.robrtc.uiv2.activity.LivePlayActivity
import com.talmerex.robrtc.uiv2.activity.MainActivity
import com.talmerex.robrtc.widget.MyRockerView
import com.talmerex.robrtc.widget.RobotControlModeView
import com.talmerex.robrtc.widget.RobotPostureModeView
import com.talmerex.standin.CloudStandIn
import com.talmerex.standin.RobotStandIn
import java.io.File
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The live screen of the robot stand-in in this process, opened from the LAN screen or from the main screen's card. */
@RunWith(RobolectricTestRunner::class)
class LivePlayJobTest {
    /** One robot for the class: the SDK keeps its links to a device between the screens that open it. */
    companion object {
        private val robot = RobotStandIn()
        private val cloud = CloudStandIn()
        private var cloudPort = 0

        @BeforeClass
        @JvmStatic
        fun startRobot() {
            robot.start(9000, 0)
            register(cloud, robot)
            cloudPort = cloud.start(0)
        }

        @AfterClass
        @JvmStatic
        fun stopRobot() {
            robot.stop()
            cloud.stop()
        }
    }

    /** Taps the robot's card on the LAN screen, searched at the address typed in. */
    private fun open(): ActivityController<LivePlayActivity> {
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
        tap(cards, 0)
        return Robolectric.buildActivity(LivePlayActivity::class.java, shadowOf(lan).nextStartedActivity).setup()
    }

    /** Taps the robot's card on the main screen of the signed-in account, once its cloud and LAN entries are one card. */
    private fun openFromMain(): ActivityController<LivePlayActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun merged() = main.get().robotAdapter.items.singleOrNull()?.let { it.lanDeviceInfo != null && it.wanDeviceInfo != null } == true
        // as on the LAN screen, a search may be stopped by the last one's stop: pull to refresh again
        for (attempt in 0 until 3) {
            val end = System.currentTimeMillis() + 5000
            while (!merged() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
            if (merged()) break
            main.get().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
        assertTrue(merged())
        tap(main.get().findViewById(R.id.recyclerView), 0)
        val intent = shadowOf(main.get()).nextStartedActivity
        main.pause().stop().destroy()
        return Robolectric.buildActivity(LivePlayActivity::class.java, intent).setup()
    }

    private fun motion(service: String, moving: Boolean) =
        robot.motions.any { it.getString("service") == service && (it.getFloatValue("speed") > 0f) == moving }

    @Test
    fun ownerSeesTheRobotPlayAndItsStateAndControlsIt() {
        val screen = open()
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
        // the settings popup checks the posture the robot reports (body_height, an index of its list)
        val app = RuntimeEnvironment.getApplication()
        runUntil { activity.findViewById<View>(R.id.iv_set).performClick(); shadowOf(app).latestPopupWindow?.isShowing == true }
        fun postures() = views(shadowOf(app).latestPopupWindow.contentView, RobotPostureModeView::class.java)
        runUntil { postures().isNotEmpty() }
        assertEquals(listOf(true, false), views(postures().single(), CheckBox::class.java).map { it.isChecked })
        // a tapped control mode row sends that mode once
        val pages = shadowOf(app).latestPopupWindow.contentView.findViewById<ViewPager>(R.id.view_pager)
        pages.currentItem = 2
        runUntil { views(pages, RobotControlModeView::class.java).isNotEmpty() }
        (views(views(pages, RobotControlModeView::class.java).single(), CheckBox::class.java)[1].parent as View).performClick()
        fun modes() = robot.motions.filter { it.getString("service") == "RobotMotion_changeMode" }
        runUntil { modes().isNotEmpty() }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), modes().map { it.getIntValue("command") })
        screen.pause().stop().destroy()
    }

    @Test
    fun theCamerasFramesMakeTheStatisticsScreenshotAndRecordingAndTheLidarFeedsThePointCloud() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = open()
        val activity = screen.get()
        runUntil { videos(activity.window.decorView).any { it.isPlaying } }
        // the stream's output config: H264 1280 x 720, at the 25 fps of its input
        val statistics = videos(activity.window.decorView).single().findViewById<TextView>(R.id.tv_msg)
        runUntil { statistics.text.contains("1280 x 720") && Regex("\t(2[0-9]|3[0-2]) fps").containsMatchIn(statistics.text) }
        assertTrue(statistics.text.endsWith("H264"))

        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        fun saved(suffix: String) = dcim.listFiles { file: File -> file.name.endsWith(suffix) }.orEmpty()
        activity.findViewById<View>(R.id.iv_screen_shot).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
        val shot = BitmapFactory.decodeFile(saved(".png").single().path)
        assertEquals(Color.rgb(128, 128, 128), shot.getPixel(shot.width / 2, shot.height / 2))

        activity.findViewById<View>(R.id.iv_record).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "开始录像" }
        Thread.sleep(500)
        activity.findViewById<View>(R.id.iv_record).performClick()
        runUntil { saved(".mp4").singleOrNull()?.let { it.length() > 3000 } == true }

        // the lidar is the robot's second stream; chosen beside the camera, its scans reach the point-cloud view
        activity.findViewById<View>(R.id.iv_video_four).performClick()
        val streams = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_list)
        tap(streams, 1)
        assertEquals("雷达点云", (streams.adapter as VideoPlayAdapter).items[1].name)
        runUntil { videos(activity.window.decorView).size == 2 }
        runUntil { ShadowLog.getLogsForTag("CommonTalmeRexView").any { it.msg == "datatchannel onData dianyun: " + 8 * 360 * 16 } }
        screen.pause().stop().destroy()
    }

    @Test
    fun aSharedAccountWatchesTheMergedCardButDrivesTheRobotOnlyWithPtz() {
        signInAndBind(cloudPort, "13800000011", robot)
        val iotId = robot.productKey + robot.deviceName
        fun share(permissions: List<String>) =
            (call { DeviceShareMgr.generateShareQrCode(listOf(iotId), permissions, it) } as GenerateShareQrCodeRsp).qrKey
        val watchOnly = share(listOf("live"))
        val watchAndDrive = share(listOf("live", "ptz"))

        signIn(cloudPort, "13800000012")
        call { DeviceShareMgr.scanBindByShareQrcode(watchOnly, it) }
        var screen = openFromMain()
        // the main screen copied the point-cloud view's robot model out of the assets
        assertTrue(File(screen.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "model/test/X30_White.glb").length() > 0)
        runUntil { videos(screen.get().window.decorView).any { it.isPlaying } }
        val sent = robot.motions.size
        screen.get().findViewById<View>(R.id.iv_stop).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("设备未授权控制权，无法操控", ShadowToast.getTextOfLatestToast())
        assertEquals(sent, robot.motions.size)
        screen.pause().stop().destroy()

        signIn(cloudPort, "13800000013")
        call { DeviceShareMgr.scanBindByShareQrcode(watchAndDrive, it) }
        screen = openFromMain()
        runUntil { videos(screen.get().window.decorView).any { it.isPlaying } }
        screen.get().findViewById<View>(R.id.iv_stop).performClick()
        runUntil { robot.motions.size > sent }
        screen.pause().stop().destroy()
    }
}
