/*
 * Single action asking the host at ip to play the given text.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class TTSIntent : MVIIntent {
    class GetTTS(val ip:String,val text: String) :TTSIntent()
}
