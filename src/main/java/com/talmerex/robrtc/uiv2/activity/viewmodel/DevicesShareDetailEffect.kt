/*
 * Events for the share-detail screen: an error message to show, or a cancelled record's id.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class DevicesShareDetailEffect: MVIEffect {

    class ShowErrorToast(val msg:String):DevicesShareDetailEffect()

    class CancelSuccess(val recordId: Long):DevicesShareDetailEffect()

}
