/*
 * Device screen state holding the grouped device list, empty until the first load succeeds.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIState
import com.talmerex.robrtc.bean.CommonListItem

data class MyDeviceFragmentState(var dataList: List<CommonListItem> = emptyList()) : MVIState
