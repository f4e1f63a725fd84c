/*
 * Every public method resolves to a string and calls show, so warn, success and error toasts look
 * alike. show drops null or empty text and posts the toast to the main looper.
 */
package com.talmerex.robrtc.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.talmerex.robrtc.RobRtcApplication

/** App-wide toasts on the application context; callable from any thread. */
object ToastUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun toastWarn(msg: String) = show(msg)

    @JvmStatic
    fun toastSuccess(msg: String) = show(msg)

    /**
     * String resources are resolved on the calling thread before posting.
     */
    @JvmStatic
    fun toastSuccess(@StringRes resId: Int) = show(RobRtcApplication.getApplication().getString(resId))

    @JvmStatic
    fun toastError(msg: String?) = show(msg)

    @JvmStatic
    fun toastError(@StringRes resId: Int) = show(RobRtcApplication.getApplication().getString(resId))

    private fun show(msg: String?) {
        if (msg.isNullOrEmpty()) return
        mainHandler.post {
            Toast.makeText(RobRtcApplication.getApplication(), msg, Toast.LENGTH_SHORT).show()
        }
    }
}
