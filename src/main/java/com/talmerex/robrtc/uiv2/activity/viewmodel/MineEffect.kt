/*
 * One-shot event asking the view to go to device sharing.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class MineEffect : MVIEffect {
    data object PushShareDevice:MineEffect()
}
