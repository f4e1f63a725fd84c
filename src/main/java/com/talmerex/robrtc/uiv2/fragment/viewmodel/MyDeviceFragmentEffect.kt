/*
 * One-shot effects the device view model emits to show an error or success toast.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class MyDeviceFragmentEffect: MVIEffect {
    data class ShowErrorToast(val msg:String):MyDeviceFragmentEffect()
    data class ShowSuccessToast(val msg:String):MyDeviceFragmentEffect()
}
