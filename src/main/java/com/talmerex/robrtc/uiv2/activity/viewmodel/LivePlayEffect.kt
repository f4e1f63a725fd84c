/*
 * Sealed base for one-off effects of LivePlayViewModel; it declares no subtypes.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class LivePlayEffect : MVIEffect {

}
