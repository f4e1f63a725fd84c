/*
 * Effects telling the share screen to finish a refresh or a load-more.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class MyShareFragmentEffect: MVIEffect {
    class FinishRefresh : MyShareFragmentEffect()
    class FinishLoadMore : MyShareFragmentEffect()
}
