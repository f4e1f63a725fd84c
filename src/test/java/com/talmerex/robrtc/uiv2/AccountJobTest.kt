package com.talmerex.robrtc.uiv2

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.model.SendCodeReq
import com.ixleto.iot.appsdk.libaccount.model.UserLoginReq
import com.ixleto.iot.appsdk.libaccount.model.UserRegisterReq
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.utils.EncryptUtils
import com.makeramen.roundedimageview.RoundedDrawable
import com.talmerex.robrtc.R
import com.talmerex.robrtc.uiv2.activity.ChangePasswordActivity
import com.talmerex.robrtc.uiv2.activity.LoginActivity
import com.talmerex.robrtc.uiv2.activity.MineActivity
import com.talmerex.robrtc.uiv2.activity.UnRegisterActivity
import com.talmerex.robrtc.uiv2.activity.UserProfileActivity
import com.talmerex.robrtc.utils.XSErrorUtils
import com.talmerex.standin.CloudStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The account's jobs (forgotten password, nickname, avatar, password change, log out, unregister) through
 * their screens, against the cloud stand-in in-process.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobTest {
    private val cloud = CloudStandIn()
    private val phone = "13800000002"

    @Before
    fun registerAccount() {
        startSdk(cloud.start(0))
        call { OpenAccount.sendCode(SendCodeReq(phone, "REGISTER"), it) }
        call { OpenAccount.register(UserRegisterReq("MOBILE", phone, "PASSWORD", EncryptUtils.getMD5String("secret1"), cloud.lastCode(phone, "REGISTER"), null, null), it) }
    }

    @After
    fun stopCloud() = cloud.stop()

    @Test
    fun forgottenPasswordIsResetWithTheSmsCodeAndOnlyTheNewOneLogsIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Runs the start-up work the activity posted before its views are tapped.
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<View>(R.id.tv_forget_password).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<EditText>(R.id.et_account).setText(phone)
        login.findViewById<View>(R.id.tv_code).performClick()
        runUntil { cloud.lastCode(phone, "RESET_PWD") != null }
        login.findViewById<EditText>(R.id.et_code).setText(cloud.lastCode(phone, "RESET_PWD"))
        login.findViewById<EditText>(R.id.et_password).setText("secret2")
        login.findViewById<View>(R.id.tv_reset).performClick()
        // The login button being found again means the screen has gone back from the reset form to
        // the login form.
        runUntil { login.findViewById<View>(R.id.tv_login) != null }
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast())

        // The old password is now refused with cloud error 30316, which the screen shows after the
        // 登录失败： prefix.
        assertEquals("登录失败：" + XSErrorUtils.getErrorMsg(30316), logIn(login, "secret1"))
        assertNull(logIn(login, "secret2"))
    }

    @Test
    fun newNicknameIsSavedInTheCloudAndShown() {
        val mine = mine()
        val profile = next(mine, UserProfileActivity::class.java, R.id.nick_name)
        profile.findViewById<View>(R.id.ll_userName).performClick()
        // The dialog that the tap on the user-name row has just opened.
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<EditText>(R.id.et_text).setText("Robo")
        popup.findViewById<View>(R.id.tv_confirm).performClick()
        // MineActivity fetches the profile from the cloud again on the change.
        runUntil { mine.findViewById<TextView>(R.id.nick_name).text.toString() == "Robo" }
        // The profile screen shows the new name too, not only MineActivity.
        assertEquals("Robo", profile.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickedAvatarIsUploadedAndShown() {
        val profile = next(mine(), UserProfileActivity::class.java, R.id.iv_head)
        profile.findViewById<View>(R.id.iv_head).performClick()
        val picked = File.createTempFile("picked", ".jpg")
        // A 40 x 30 solid red JPEG, so the avatar check can look for a red pixel.
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Answers the activity the tap started with RESULT_OK and the file's URI, standing for the
        // user's pick.
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // shown once Glide has fetched it back from the URL that the cloud gave for the upload
        runUntil { Color.red((profile.findViewById<ImageView>(R.id.iv_head).drawable as RoundedDrawable).sourceBitmap.getPixel(5, 5)) > 200 }
        assertTrue(IoTUserInfoCenter.headImage!!.startsWith("http://127.0.0.1:${cloud.port()}/files/avatar/"))
    }

    @Test
    fun passwordChangeRefusesAWrongOldPasswordThenSignsOut() {
        val screen = next(next(mine(), UserProfileActivity::class.java, R.id.iv_head), ChangePasswordActivity::class.java, R.id.ll_change_password)
        // New and confirm are always the same, so only the old password decides the outcome.
        fun change(old: String) {
            screen.findViewById<EditText>(R.id.etOldPassword).setText(old)
            screen.findViewById<EditText>(R.id.etNewPassword).setText("secret2")
            screen.findViewById<EditText>(R.id.etConfirmPassword).setText("secret2")
            screen.findViewById<View>(R.id.tv_reset).performClick()
        }
        change("wrong1")
        // A wrong old password gives cloud error 30323 behind the 失败： prefix.
        runUntil { ShadowToast.getTextOfLatestToast() == "失败：" + XSErrorUtils.getErrorMsg(30323) }
        change("secret1")
        // With the right old password the screen goes to LoginActivity, and the SDK is signed out.
        val login = next(screen, LoginActivity::class.java)
        assertFalse(OpenAccount.isLoggedIn())
        assertNull(logIn(login, "secret2"))
    }

    @Test
    fun passwordEyeShowsThenHidesTheNewPassword() {
        val screen = next(next(mine(), UserProfileActivity::class.java, R.id.iv_head), ChangePasswordActivity::class.java, R.id.ll_change_password)
        val field = screen.findViewById<EditText>(R.id.etNewPassword)
        screen.findViewById<View>(R.id.pwd_eye).performClick()
        // The first tap drops the password mask and the second brings it back.
        assertFalse(field.transformationMethod is PasswordTransformationMethod)
        screen.findViewById<View>(R.id.pwd_eye).performClick()
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun logOutGoesBackToLoginSignedOut() {
        val mine = mine()
        mine.findViewById<View>(R.id.quit_action).performClick()
        // The logout starts LoginActivity straight away, so no wait is needed before reading it.
        assertEquals(LoginActivity::class.java.name, shadowOf(mine).nextStartedActivity.component?.className)
        assertFalse(OpenAccount.isLoggedIn())
        // a login right after it keeps its token past the logout's delayed clear
        IoTUserInfoCenter.setUserInfo("token2", 2L, System.currentTimeMillis() + 60_000L, null)
        // A real-time wait, not looper time; after it the new login's token must still be there.
        Thread.sleep(300)
        assertEquals("token2", IoTUserInfoCenter.token)
    }

    @Test
    fun unregisterRefusesAWrongCodeThenDeletesTheAccount() {
        val screen = next(next(mine(), UserProfileActivity::class.java, R.id.iv_head), UnRegisterActivity::class.java, R.id.tv_unregister)
        screen.findViewById<View>(R.id.tv_code).performClick()
        runUntil { cloud.lastCode(phone, "UNREGISTER") != null }
        // A wrong code is refused with cloud error 30315 and the account stays.
        screen.findViewById<EditText>(R.id.et_code).setText("0")
        screen.findViewById<View>(R.id.tv_unregister).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "注销失败：" + XSErrorUtils.getErrorMsg(30315) }
        screen.findViewById<EditText>(R.id.et_code).setText(cloud.lastCode(phone, "UNREGISTER"))
        screen.findViewById<View>(R.id.tv_unregister).performClick()
        val login = next(screen, LoginActivity::class.java)
        assertFalse(OpenAccount.isLoggedIn())
        // After unregistering, the old password gets error 30313.
        assertEquals("登录失败：" + XSErrorUtils.getErrorMsg(30313), logIn(login, "secret1"))
    }

    /** Logs the account in through the SDK and opens MineActivity. */
    private fun mine(): MineActivity {
        // The login goes through the SDK, not the login screen, so each test starts from
        // MineActivity.
        call { OpenAccount.login(UserLoginReq("MOBILE", phone, "PASSWORD", EncryptUtils.getMD5String("secret1")), it) }
        return Robolectric.buildActivity(MineActivity::class.java).setup().get()
    }

    /** Taps the view (if any) on a screen, waits for it to start the next one and opens that. */
    private fun <T : Activity> next(from: Activity, type: Class<T>, tap: Int? = null): T {
        // tap is null when the screen has already started the next activity on its own.
        tap?.let { from.findViewById<View>(it).performClick() }
        var intent: Intent? = null
        // A started intent can be taken from the shadow only once, so it is kept once found and
        // the loop stops.
        runUntil { intent = intent ?: shadowOf(from).nextStartedActivity; intent != null }
        // Fails here if the screen opened a different activity than the one expected.
        assertEquals(type.name, intent!!.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Logs in on the login screen: null once it opens MainActivity, else its toast. */
    private fun logIn(login: LoginActivity, password: String): String? {
        // Clears earlier toasts, so that an old one cannot end the wait below.
        ShadowToast.reset()
        login.findViewById<EditText>(R.id.et_account).setText(phone)
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<View>(R.id.tv_login).performClick()
        // The login screen finishing means it succeeded; a toast means it was refused.
        runUntil { login.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        return if (login.isFinishing) null else ShadowToast.getTextOfLatestToast()
    }
}
