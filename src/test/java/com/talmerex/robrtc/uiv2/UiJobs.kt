package com.talmerex.robrtc.uiv2

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libsdkcfg.IoTSDKInitResultCallback
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmart
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmartImpl
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.talmerex.robrtc.R
import com.talmerex.robrtc.widget.PointCloudVideoView
import com.talmerex.standin.CloudStandIn
import com.talmerex.standin.RobotApiStandIn
import com.talmerex.standin.RobotStandIn
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the main looper, where the SDK's callbacks and the screens' effects arrive, until done. */
internal fun runUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
    assertTrue(done())
}

/** Sends one SDK request, waits for its success and gives its data. */
internal fun call(request: (IoTCallback) -> Unit): Any? {
    var answer: IoTResponse? = null
    request(object : IoTCallback {
        override fun onFailure(request: IoTRequest?, exception: IoTSDKError) = throw AssertionError(exception)
        override fun onResponse(request: IoTRequest, response: IoTResponse) { answer = response }
    })
    runUntil { answer != null }
    return answer!!.data
}

/** Registers the robot and its streams in the cloud stand-in, from the robot's devices file. */
internal fun register(cloud: CloudStandIn, robot: RobotStandIn) = robot.cloudSpec().forEach { cloud.registerDevice(it as JSONObject) }

/** Starts the SDK against the cloud stand-in on port, signs the account in and binds the robot to it. */
internal fun signInAndBind(port: Int, account: String, robot: RobotStandIn) {
    signIn(port, account)
    call { GatewayAPIUtil.authRequest("/client/qrcode/quick/bind", QuickBindDeviceReq(robot.productKey, robot.deviceName, "1"), it, null) }
}

/** Starts the SDK against the cloud stand-in on port and signs the account in. */
internal fun signIn(port: Int, account: String) {
    startSdk(port)
    call { OpenAccount.login(RobotApiStandIn.authCode(account, RobotApiStandIn.DEFAULT_AUTH_SECRET), it) }
}

/** Starts the SDK (again) against the cloud stand-in on port. */
internal fun startSdk(port: Int) {
    val app = RuntimeEnvironment.getApplication()
    var initialised = false
    val signedIn = IoTUserInfoCenter.userId > -1
    IoTSmartImpl.uninit(app)
    // a sign-out clears the token 200 ms later: the next sign-in must come after that
    if (signedIn) Thread.sleep(300)
    IoTSmart.init(app, IoTSmart.InitConfig(IoTSmart.AppKeyConfig("ak", "sk", Scheme.HTTP, "127.0.0.1:$port", false)),
        object : IoTSDKInitResultCallback {
            override fun onSuccess() { initialised = true }
            override fun onFailure(exception: IoTSDKError) = throw AssertionError(exception)
        })
    runUntil { initialised }
}

/** The views of a type in a view's tree (not looking inside one that is of it). */
internal fun <T> views(view: View, type: Class<T>): List<T> = when {
    type.isInstance(view) -> listOf(type.cast(view))
    view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
    else -> emptyList()
}

/** The players of a live screen. */
internal fun videos(view: View) = views(view, PointCloudVideoView::class.java)

/** Lays a list out and taps its item at position. */
internal fun tap(list: RecyclerView, position: Int) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 1000)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** Lays a list out and taps the view id in its item at position. */
internal fun tap(list: RecyclerView, position: Int, id: Int) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 1000)
    list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
}

/** Types each text into its field of the popup on top (a dialog) and taps its confirm button. */
internal fun confirm(vararg fields: Pair<Int, String>) {
    val popup = ShadowDialog.getLatestDialog()
    fields.forEach { (id, text) -> popup.findViewById<EditText>(id).setText(text) }
    popup.findViewById<View>(R.id.tv_confirm).performClick()
}

/** Waits for the toast with that text. */
internal fun toasted(text: String) = runUntil { ShadowToast.getTextOfLatestToast() == text }
