/*
 * One-shot toast events for TTSViewModel, each carrying the message text to show.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class TTSEffect : MVIEffect {
    class ShowErrorToast(val msg: String) : TTSEffect()
    class ShowSuccessToast(val msg: String) : TTSEffect()
}
