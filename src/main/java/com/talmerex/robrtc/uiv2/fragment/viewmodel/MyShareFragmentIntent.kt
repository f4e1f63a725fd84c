/*
 * One intent asks for a page of share notices, with isFresh restarting paging.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class MyShareFragmentIntent : MVIIntent {
    class GetSharedCountList(val isFresh: Boolean) : MyShareFragmentIntent()
}
