/*
 * Holds the share notices the view model gathers page by page, starting empty.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIState
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListRspItem

data class MyShareFragmentState(
    val list: List<GetShareNoticeListRspItem> = emptyList()
) : MVIState
