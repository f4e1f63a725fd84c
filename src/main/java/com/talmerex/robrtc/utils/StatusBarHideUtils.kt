package com.talmerex.robrtc.utils

import android.app.Activity
import android.view.View

object StatusBarHideUtils {

    /** Hides the navigation bar; a swipe shows it for a moment (immersive sticky). */
    @JvmStatic
    fun hideNavigationBar(activity: Activity) {
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }
}
