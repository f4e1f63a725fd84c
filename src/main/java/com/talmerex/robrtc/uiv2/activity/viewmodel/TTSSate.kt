/*
 * State for TTSViewModel; it holds no fields and is not a data class.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIState

class TTSSate : MVIState {
}
