/*
 * Holds only a loading flag, which the ViewModel shown here never changes from false.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

data class ChangePermissionState(
    val loading: Boolean = false
) : MVIState
