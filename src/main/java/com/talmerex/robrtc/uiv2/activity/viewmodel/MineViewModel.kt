/*
 * Turns MineIntent actions into one-shot effects or state updates for its view. A share request
 * becomes a PushShareDevice effect. A user-info request asks OpenAccount for the logged-in user,
 * and when the callback returns, the result is copied into MineState.userInfo.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import androidx.lifecycle.viewModelScope
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import kotlinx.coroutines.launch

class MineViewModel : BaseMVIViewModel<MineIntent, MineState, MineEffect>() {

    override fun initialState(): MineState {
        return MineState()
    }


    override suspend fun processIntent(intent: MineIntent) {
        when (intent) {
            is MineIntent.PushShareDevice -> {

                // The effect is sent from a new coroutine, so processIntent does not wait for it
                // to be delivered.
                viewModelScope.launch {
                    sendEffect(MineEffect.PushShareDevice)
                }
            }
            is MineIntent.GetUserInfo -> {
                getUserInfo()
            }
        }
    }

    private fun getUserInfo(){
        OpenAccount.getLoginUserInfo(object : OnResultListener<UserBaseInfo> {
            override fun onResult(userBaseInfo: UserBaseInfo) {
                // The copy keeps isLoading as it is and replaces only userInfo.
                updateState {
                    it.copy(userInfo = userBaseInfo)
                }
            }
            override fun onError(error: IoTSDKError) {

            }
        })
    }

}
