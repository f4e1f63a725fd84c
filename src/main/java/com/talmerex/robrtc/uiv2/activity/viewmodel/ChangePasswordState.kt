package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

/**
 * The screen keeps no state of its own; results come back as effects.
 */
class ChangePasswordState : MVIState
