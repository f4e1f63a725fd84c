/*
 * Sealed base for login requests; it declares no subtypes.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class LoginIntent : MVIIntent {
}
