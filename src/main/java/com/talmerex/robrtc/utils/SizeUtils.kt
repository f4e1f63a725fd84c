/*
 * Converts dp to pixels with the system density, rounding half up.
 */
package com.talmerex.robrtc.utils

import android.content.res.Resources

object SizeUtils {

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
