package com.talmerex.robrtc.uiv2

import android.app.Activity
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.talmerex.libext.manage.CommonDeviceInstance
import com.talmerex.robrtc.AppLauncher
import com.talmerex.robrtc.R
import com.talmerex.robrtc.adapter.StreamManageAdapter
import com.talmerex.robrtc.adapter.WifiSetAdapter
import com.talmerex.robrtc.uiv2.activity.DeviceManageActivity
import com.talmerex.robrtc.uiv2.activity.DeviceStreamManageActivity
import com.talmerex.robrtc.uiv2.activity.DeviceWifiSetActivity
import com.talmerex.robrtc.uiv2.activity.MainActivity
import com.talmerex.robrtc.utils.XSErrorUtils
import com.talmerex.standin.CloudStandIn
import com.talmerex.standin.RobotStandIn
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The main screen's add popup and card menu, and the robot's settings screens it opens, against the stand-ins in-process. */
@RunWith(RobolectricTestRunner::class)
class DeviceManageJobTest {
    private val cloud = CloudStandIn()
    private val robot = RobotStandIn()

    /** Also lets go of the robot a settings screen linked to (the link outlives a test that fails before closing it). */
    @After
    fun stop() {
        CommonDeviceInstance.getInstance()?.onDestroy()
        cloud.stop()
        robot.stop()
    }

    /** Taps an entry of the more menu of the main screen's card at position. */
    private fun menu(main: MainActivity, position: Int, entry: Int) {
        // The more view of the card at position opens a popup. The next line reads Robolectric's
        // latest popup window, so the entry has to be clicked right after this tap, before another
        // popup can show.
        tap(main.findViewById(R.id.recyclerView), position, R.id.tv_more)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(entry).performClick()
    }

    /** The settings screen of the card at position, opened from its menu. */
    private fun manage(main: MainActivity, position: Int): ActivityController<DeviceManageActivity> {
        // The entry starts the settings screen through an intent. nextStartedActivity takes that
        // intent from the shadow's queue, and the screen is built from it, so it gets whatever the
        // main screen put in.
        menu(main, position, R.id.ll_device_config)
        return Robolectric.buildActivity(DeviceManageActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    /**
     * The screen the button opens on the settings screen of the robot stand-in, bound to a new account, once that is linked to
     * the robot on a phone on Wi-Fi (a cloud device's screens wait for it).
     */
    private fun <T : Activity> robotSettings(button: Int, screen: Class<T>): T {
        // The first port is 0 here, while the LAN merge test uses 9000, so the single card comes
        // from the cloud binding alone.
        robot.start(0, 0)
        register(cloud, robot)
        signInAndBind(cloud.start(0), "13800000033", robot)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runUntil { main.robotAdapter.items.size == 1 }
        // The settings screen is created before the network is raised. The forEach below only
        // notifies callbacks already registered, so this order lets the screen's callback, if it
        // registers one, see onAvailable.
        val manage = manage(main, 0).get()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        AppLauncher.wifiUp(RuntimeEnvironment.getApplication())
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        // A non-null panelDevice on the shared CommonDeviceInstance marks the link to the robot,
        // and the button is only clicked after that.
        runUntil { CommonDeviceInstance.getInstance()?.panelDevice != null }
        manage.findViewById<View>(button).performClick()
        return Robolectric.buildActivity(screen, shadowOf(manage).nextStartedActivity).setup().get()
    }

    @Test
    fun theAddPopupBindsATypedRobotThatIsRenamedAndRemovedAndAnUnknownProductFails() {
        robot.start(0, 0)
        register(cloud, robot)
        // signIn rather than signInAndBind, so the account starts with no card and the add popup
        // is the only way one appears.
        signIn(cloud.start(0), "13800000031")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // a result that comes before the add popup was ever opened is let go
        shadowOf(main).callOnActivityResult(1001, Activity.RESULT_CANCELED, null)
        main.findViewById<View>(R.id.main_add_button).performClick()
        // An unknown product key with a real device name: the toast checked next is the failed-add
        // text followed by the message XSErrorUtils gives for code 5005.
        confirm(R.id.et_key to "no_such_pk", R.id.et_secret to robot.deviceName)
        toasted(main.getString(R.string.tip_add_device_failed) + XSErrorUtils.getErrorMsg(5005))
        confirm(R.id.et_key to robot.productKey, R.id.et_secret to robot.deviceName)
        runUntil { main.robotAdapter.items.singleOrNull()?.wanDeviceInfo?.deviceName == robot.deviceName }

        menu(main, 0, R.id.ll_rename)
        confirm(R.id.et_text to "客厅")
        toasted("修改成功")
        // The poll below waits for the new nickname only after an explicit refresh of the list.
        main.findViewById<View>(R.id.iv_refresh).performClick()
        runUntil { main.robotAdapter.items.singleOrNull()?.wanDeviceInfo?.nickName == "客厅" }

        menu(main, 0, R.id.ll_device_remove)
        confirm()
        toasted("删除成功")
        runUntil { main.robotAdapter.items.isEmpty() }
    }

    @Test
    fun otaOfARobotWithANewerVersionStartsInTheCloudAndOneWithoutHasNone() {
        // Only dog1 carries a firmware record with a newVersion (1.1.0 over 1.0.0). dog2 has none,
        // which drives the two outcomes of the test.
        val firmware = JSONObject().fluentPut("moduleName", "default").fluentPut("version", "1.0.0").fluentPut("newVersion", "1.1.0")
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog1").fluentPut("firmware", firmware))
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog2"))
        signIn(cloud.start(0), "13800000032")
        for (name in listOf("dog1", "dog2")) {
            // Both robots are bound by calling the gateway's quick-bind path directly, not through
            // the add popup.
            call { GatewayAPIUtil.authRequest("/client/qrcode/quick/bind", QuickBindDeviceReq("pkX30", name, "1"), it, null) }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runUntil { main.robotAdapter.items.size == 2 }
        fun ota(name: String): ActivityController<DeviceManageActivity> =
            manage(main, main.robotAdapter.items.indexOfFirst { it.wanDeviceInfo?.deviceName == name }).also {
                it.get().findViewById<View>(R.id.ll_device_ota).performClick()
            }

        val newer = ota("dog1")
        // The confirmation dialog's text ends with "新版本：1.1.0" (new version), built from dog1's
        // newVersion.
        runUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.endsWith("新版本：1.1.0") == true }
        confirm()
        runUntil {
            // The progress is asked for with iotId "pkX30dog1", the product key followed by the
            // device name. Its status turns UPGRADING once the confirmed upgrade has reached the
            // cloud.
            val progress = call { GatewayAPIUtil.authRequest("/client/living/ota/progress/get", mapOf("iotId" to "pkX30dog1"), it, null) }
            (progress as JSONObject).getString("status") == "UPGRADING"
        }
        // dog1's settings screen is torn down before dog2's is opened from the same main screen.
        newer.pause().stop().destroy()

        ota("dog2")
        // For dog2 no dialog is expected, only the toast saying no upgradable version exists.
        toasted("暂无可升级版本")
    }

    @Test
    fun theRobotsWifiListJoinsANetworkAndAnEmptyPasswordIsRefused() {
        val wifi = robotSettings(R.id.ll_device_wifi, DeviceWifiSetActivity::class.java)
        val list = wifi.findViewById<RecyclerView>(R.id.rv_list)
        val networks = list.adapter as WifiSetAdapter
        runUntil { networks.items.any { it.name == "standin-ap" } }
        val ap = networks.items.indexOfFirst { it.name == "standin-ap" }

        tap(list, ap)
        // An empty password is refused with the toast asking for a wifi password, and the network
        // is then tapped again for a real one.
        confirm(R.id.et_text to "")
        toasted("请输入wifi密码")
        tap(list, ap)
        confirm(R.id.et_text to "standin-pass")
        // the robot's network info, listed first, shows it joined
        runUntil {
            // Each poll triggers a refresh so the list is reloaded from the robot; without it, the
            // first item would keep its earlier content.
            wifi.findViewById<SmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
            // The robot's network info sits in the first item, and its text includes the
            // WifiConfig showing standin-ap enabled and connected.
            networks.items.firstOrNull()?.content?.contains("WifiConfig(enable=true, ssid=standin-ap, connected=true)") == true
        }
    }

    @Test
    fun aStreamIsAddedChangedAndRemovedOnTheRobot() {
        val screen = robotSettings(R.id.ll_device_stream, DeviceStreamManageActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_list)
        // Compares the full list of names in order after a refresh on each poll, so an extra,
        // missing or reordered stream keeps it waiting.
        fun streams(vararg names: String) = runUntil {
            screen.findViewById<SmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
            (list.adapter as StreamManageAdapter).items.map { it.name } == names.toList()
        }
        /** Picks an entry of the bottom list the stream at position opens. */
        fun pick(position: Int, entry: String) {
            tap(list, position)
            views(ShadowDialog.getLatestDialog().window!!.decorView, TextView::class.java).first { it.text == entry }.performClick()
        }
        streams("video1")

        screen.findViewById<View>(R.id.tv_add).performClick()
        // The typed RTSP address becomes the new stream's name, as the next check shows.
        confirm(R.id.et_text to "rtsp://127.0.0.1/cam2")
        toasted("添加成功")
        streams("video1", "rtsp://127.0.0.1/cam2")

        // Position 1 is the stream just added; "修改" is the edit entry and "删除" below is the delete
        // entry.
        pick(1, "修改")
        confirm(R.id.et_text to "rtsp://127.0.0.1/cam3")
        toasted("修改成功")
        streams("video1", "rtsp://127.0.0.1/cam3")

        pick(1, "删除")
        confirm()
        toasted("删除成功")
        streams("video1")
    }
}
