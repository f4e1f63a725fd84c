package com.talmerex.robrtc.utils

import android.app.Activity
import android.os.SystemClock

/**
 * Back twice within two seconds: the first press calls the single-back callback, the second the
 * double-back one (finishing the activity when none is set).
 */
class DoubleBackPressClick(private var activity: Activity?) {

    private var onDoubleBack: (() -> Unit)? = null
    private var onSingleBack: (() -> Unit)? = null
    private var lastBackTime = 0L

    fun setOnDoubleBackCallback(callback: () -> Unit) {
        onDoubleBack = callback
    }

    fun setOnSingleBackCallback(callback: () -> Unit) {
        onSingleBack = callback
    }

    /** True when the press was handled here. */
    fun onBackPressed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastBackTime != 0L && now - lastBackTime < 2000) {
            lastBackTime = 0L
            onDoubleBack?.invoke() ?: activity?.finish()
        } else {
            lastBackTime = now
            onSingleBack?.invoke()
        }
        return true
    }

    fun release() {
        onDoubleBack = null
        onSingleBack = null
        activity = null
    }
}
