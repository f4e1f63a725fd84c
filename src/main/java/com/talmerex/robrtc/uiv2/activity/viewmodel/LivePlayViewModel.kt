/*
 * Live-play view model that starts with loading set to false and receives intents through
 * processIntent, where GetLivePlayUrl is the only branch.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.BaseMVIViewModel

class LivePlayViewModel : BaseMVIViewModel<LivePlayIntent, LivePlayState, LivePlayEffect>() {

    override fun initialState(): LivePlayState {
        return LivePlayState(false)
    }

    override suspend fun processIntent(intent: LivePlayIntent) {
        when (intent) {
            is LivePlayIntent.GetLivePlayUrl -> {

            }
        }
    }
}
