/*
 * One-shot events for the permission screen: error and success toasts with their text, and a
 * request to finish the activity.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class ChangePermissionEffect : MVIEffect {

    class ShowErrorToast(val msg: String) :
        ChangePermissionEffect()

    class ShowSuccessToast(val msg: String) :
        ChangePermissionEffect()

    object FinishActivity : ChangePermissionEffect()
}
