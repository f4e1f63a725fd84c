package com.talmerex.robrtc.uiv2

import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libsdkcfg.IoTSDKInitResultCallback
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmart
import com.ixleto.iot.appsdk.libsdkcfg.IoTSmartImpl
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.base.MVIEffect
import com.talmerex.robrtc.uiv2.fragment.viewmodel.LoginFragmentEffect
import com.talmerex.robrtc.uiv2.fragment.viewmodel.LoginFragmentIntent
import com.talmerex.robrtc.uiv2.fragment.viewmodel.LoginFragmentViewModel
import com.talmerex.robrtc.uiv2.fragment.viewmodel.RegisterFragmentEffect
import com.talmerex.robrtc.uiv2.fragment.viewmodel.RegisterFragmentIntent
import com.talmerex.robrtc.uiv2.fragment.viewmodel.RegisterViewModel
import com.talmerex.robrtc.utils.XSErrorUtils
import com.talmerex.standin.CloudStandIn
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The login job against the cloud stand-in, with a user registered through the register screen's model. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    private val cloud = CloudStandIn()

    @After
    fun stopCloud() = cloud.stop()

    private fun <E : MVIEffect> effects(viewModel: BaseMVIViewModel<*, *, E>): List<E> {
        val list = mutableListOf<E>()
        viewModel.viewModelScope.launch { viewModel.effect.collect { list += it } }
        return list
    }

    /** Runs the main looper, where the SDK's callbacks and the effects arrive, until done. */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun registeredUserLogsInWithPasswordAndAWrongPasswordIsRefused() {
        val port = cloud.start(0)
        val app = RuntimeEnvironment.getApplication()
        var initError: IoTSDKError? = IoTSDKError()
        IoTSmartImpl.uninit(app)
        IoTSmart.init(app, IoTSmart.InitConfig(IoTSmart.AppKeyConfig("ak", "sk", Scheme.HTTP, "127.0.0.1:$port", false)),
            object : IoTSDKInitResultCallback {
                override fun onSuccess() { initError = null }
                override fun onFailure(exception: IoTSDKError) { initError = exception }
            })
        runUntil { initError == null }

        val phone = "13800000001"
        val register = RegisterViewModel()
        val registered = effects(register)
        register.handleIntent(RegisterFragmentIntent.GetMobileCode(phone))
        runUntil { registered.isNotEmpty() }
        register.handleIntent(RegisterFragmentIntent.Register(phone, "secret1", cloud.lastCode(phone, "REGISTER")))
        runUntil { RegisterFragmentEffect.RegisterSuccess in registered }

        val login = LoginFragmentViewModel()
        val loggedIn = effects(login)
        login.handleIntent(LoginFragmentIntent.Login(phone, "wrong"))
        runUntil { loggedIn.isNotEmpty() }
        assertEquals(LoginFragmentEffect.ShowErrorToast("登录失败：" + XSErrorUtils.getErrorMsg(30316)), loggedIn[0])
        login.handleIntent(LoginFragmentIntent.Login(phone, "secret1"))
        runUntil { loggedIn.size == 2 }
        assertEquals(LoginFragmentEffect.LoginSuccess, loggedIn[1])
        assertTrue(OpenAccount.isLoggedIn())
        assertEquals(phone, OpenAccount.getLoginUserInfo().userAccount.account)
    }
}
