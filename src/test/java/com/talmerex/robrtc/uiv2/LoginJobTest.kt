package com.talmerex.robrtc.uiv2

import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.model.SendCodeReq
import com.ixleto.iot.appsdk.libaccount.model.UserRegisterReq
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.utils.EncryptUtils
import com.talmerex.robrtc.R
import com.talmerex.robrtc.uiv2.activity.LoginActivity
import com.talmerex.robrtc.uiv2.activity.MainActivity
import com.talmerex.robrtc.utils.XSErrorUtils
import com.talmerex.standin.CloudStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The login job through the login screen, against the cloud stand-in in-process. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    private val cloud = CloudStandIn()

    @After
    fun stopCloud() = cloud.stop()

    @Test
    fun userLogsInToMainAndEmptyFieldOrWrongPasswordShowsTheToast() {
        startSdk(cloud.start(0))
        val phone = "13800000001"
        call { OpenAccount.sendCode(SendCodeReq(phone, "REGISTER"), it) }
        call { OpenAccount.register(UserRegisterReq("MOBILE", phone, "PASSWORD", EncryptUtils.getMD5String("secret1"), cloud.lastCode(phone, "REGISTER"), null, null), it) }

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Lets the main looper run the work posted while the screen was set up before the fields
        // are filled.
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<EditText>(R.id.et_account).setText(phone)
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        login.findViewById<android.view.View>(R.id.tv_login).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "请输入密码" }

        login.findViewById<EditText>(R.id.et_password).setText("wrong")
        login.findViewById<android.view.View>(R.id.tv_login).performClick()
        // A wrong password is expected to produce the login-failed prefix followed by the message
        // XSErrorUtils gives for code 30316.
        runUntil { ShadowToast.getTextOfLatestToast() == "登录失败：" + XSErrorUtils.getErrorMsg(30316) }

        login.findViewById<EditText>(R.id.et_password).setText("secret1")
        login.findViewById<android.view.View>(R.id.tv_login).performClick()
        runUntil { login.isFinishing }
        // The next started activity has to be MainActivity, and the signed-in account has to be
        // the registered phone number.
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals(phone, OpenAccount.getLoginUserInfo().userAccount.account)
    }
}
