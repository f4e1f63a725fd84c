/*
 * Effect type for ShareDevicePermissionViewModel; it declares no subclasses, so no effects can be
 * sent.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class SharePerEffect : MVIEffect {
}
