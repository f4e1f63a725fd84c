/*
 * Walks the device-share flow across two accounts against CloudStandIn. The owner binds a
 * registered robot, selects it in MyDevicesFragment and picks rights on
 * ShareDevicePermissionActivity. It then shares first to an unknown number, which must fail, and
 * then to the second account. That account accepts the share in ShareMessageFragment. Each signIn
 * restarts the SDK, so whichever account signed in last is the current one. The result is checked
 * through the SDK's device list.
 */
package com.talmerex.robrtc.uiv2

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.talmerex.robrtc.R
import com.talmerex.robrtc.adapter.MyDevicesAdapterV2
import com.talmerex.robrtc.uiv2.activity.ShareDevicePermissionActivity
import com.talmerex.robrtc.uiv2.activity.ShareDevicesActivity
import com.talmerex.robrtc.uiv2.fragment.MyDevicesFragment
import com.talmerex.robrtc.uiv2.fragment.ShareMessageFragment
import com.talmerex.robrtc.utils.XSErrorUtils
import com.talmerex.robrtc.widget.ShareView
import com.talmerex.standin.CloudStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The share job through the screens: the owner shares a robot to another account, which accepts it in its share messages. */
@RunWith(RobolectricTestRunner::class)
class ShareJobTest {
    private val cloud = CloudStandIn()

    @After
    fun stop() = cloud.stop()

    /** The fragment of that type on the share screen's pages, once it is shown. */
    private fun <T> page(screen: ShareDevicesActivity, type: Class<T>): T {
        // A fragment can exist before its view does, and requireView() throws while the view is
        // null. So this waits until a matching fragment has a view.
        runUntil { screen.supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
        // Takes the first fragment of that type. The wait above only proves that some instance of
        // it has a view.
        return type.cast(screen.supportFragmentManager.fragments.first { type.isInstance(it) })
    }

    @Test
    fun theOwnerSharesARobotToAnAccountThatAcceptsItAndAnUnknownAccountFails() {
        // The device has to exist in the cloud before it starts, so that the bind call below finds
        // pkX30/dog1.
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog1"))
        val port = cloud.start(0)
        // 13800000042 signs in first so the cloud knows it as a share target. 13800000041 signs in
        // last and becomes the owner that binds the robot.
        signIn(port, "13800000042")
        signIn(port, "13800000041")
        call { GatewayAPIUtil.authRequest("/client/qrcode/quick/bind", QuickBindDeviceReq("pkX30", "dog1", "1"), it, null) }

        // the owner picks the robot among its devices
        val owner = Robolectric.buildActivity(ShareDevicesActivity::class.java).setup().get()
        val mine = page(owner, MyDevicesFragment::class.java).requireView()
        val devices = mine.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the list holds exactly one device, the robot bound above.
        runUntil { (devices.adapter as MyDevicesAdapterV2).items.size == 1 }
        // Ticks the cb_agree box in the first card to select it. tap lays the list out first,
        // because the list sits in no window and has no view holders yet.
        tap(devices, 0, R.id.cb_agree)
        mine.findViewById<View>(R.id.tv_share_user).performClick()

        // and the rights, and shares to an account
        val rights = Robolectric.buildActivity(ShareDevicePermissionActivity::class.java, shadowOf(owner).nextStartedActivity).setup().get()
        rights.findViewById<CheckBox>(R.id.cb_live).isChecked = true
        // The final assertion expects these two boxes to arrive as the permissions "live" and
        // "ptz".
        rights.findViewById<CheckBox>(R.id.cb_cloud_control).isChecked = true
        rights.findViewById<View>(R.id.tv_user_share).performClick()
        // This number belongs to no account. The expected toast is the failure prefix followed by
        // the text XSErrorUtils gives for code 30313.
        confirm(R.id.et_text to "13899999999")
        toasted("分享失败" + XSErrorUtils.getErrorMsg(30313))
        // The failed attempt leaves the rights screen open, so the share button is tapped again
        // for the real receiver.
        rights.findViewById<View>(R.id.tv_user_share).performClick()
        confirm(R.id.et_text to "13800000042")
        toasted("分享成功")
        // A successful share closes the rights screen.
        runUntil { rights.isFinishing }

        // the receiver accepts it in its share messages and has the robot with those rights
        signIn(port, "13800000042")
        val receiver = Robolectric.buildActivity(ShareDevicesActivity::class.java).setup().get()
        receiver.findViewById<View>(R.id.tv_share_devices).performClick()
        val messages = page(receiver, ShareMessageFragment::class.java).requireView()
        // Exactly one pending share is expected. A second card would mean the failed attempt was
        // stored too.
        runUntil { views(messages, ShareView::class.java).size == 1 }
        val share = views(messages, ShareView::class.java).single()
        share.findViewById<View>(R.id.tv_change_permission).performClick()
        // Waits until the status text reads "已同意" after the accept tap.
        runUntil { share.findViewById<TextView>(R.id.tv_share_cancel).text == "已同意" }
        // Reads page 1 with up to 20 devices through the SDK, as the receiver.
        val list = (call { UserDeviceMgr.getDeviceList(DeviceListReq(1, 20, null), it) } as DeviceListResp).data
        assertEquals(listOf("pkX30dog1"), list.map { it.iotId })
        assertEquals(listOf("live", "ptz"), list[0].sharePermissionList)
    }
}
