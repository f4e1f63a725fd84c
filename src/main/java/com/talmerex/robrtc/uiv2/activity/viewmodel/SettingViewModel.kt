/*
 * Settings view model that starts from a default SettingState; its processIntent body is empty, so
 * intents change neither state nor effects.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.BaseMVIViewModel

class SettingViewModel : BaseMVIViewModel<SettingIntent, SettingState, SettingEffect>() {

    override fun initialState(): SettingState {
        return SettingState()
    }

    override suspend fun processIntent(intent: SettingIntent) {

    }
}
