/*
 * One-shot events for unregistering: a success signal with no payload, plus error and success
 * toasts with messages.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class UnRegisterEffect : MVIEffect {
    class UnregisterSuccess() : UnRegisterEffect()
    class ShowErrorToast(val msg: String) : UnRegisterEffect()
    class ShowSuccessToast(val msg: String) : UnRegisterEffect()
}
