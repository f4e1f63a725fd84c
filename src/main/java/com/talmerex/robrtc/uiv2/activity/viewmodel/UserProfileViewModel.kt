/*
 * Handles the profile screen's two user actions, changing the avatar and changing the nickname,
 * through the SDK's account calls. processIntent hands each request to the SDK with a callback.
 * When that callback runs, a success writes the new value into the state with updateState, and
 * every outcome is reported as a one-off effect sent from a coroutine in viewModelScope.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import android.graphics.BitmapFactory
import androidx.lifecycle.viewModelScope
import com.talmerex.robrtc.base.BaseMVIViewModel
import com.talmerex.robrtc.utils.ToastUtils
import com.talmerex.robrtc.utils.XSErrorUtils
import com.ixleto.iot.appsdk.libaccount.OpenAccount
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import kotlinx.coroutines.launch

class UserProfileViewModel : BaseMVIViewModel<UserProfileIntent, UserProfileState, UserProfileEffect>() {

    override fun initialState(): UserProfileState = UserProfileState()

    override suspend fun processIntent(intent: UserProfileIntent) {
        when (intent) {
            is UserProfileIntent.ChangeAvatar -> {
                try {
                    // decodeFile gives null when the path cannot be decoded as an image. In that
                    // case the user gets a warning and the intent ends without calling the SDK.
                    val bitmap = BitmapFactory.decodeFile(intent.avatar)
                    if (bitmap == null) {
                        ToastUtils.toastWarn("选择图片失败")
                        return
                    }
                    OpenAccount.updateUserHeadImg(bitmap, object : OnResultListener<String> {
                        override fun onResult(headImgUrl: String?) {
                            // A null URL from the SDK is stored as an empty string, and the same
                            // empty string goes into the success effect.
                            updateState { it.copy(headUrl = headImgUrl ?: "") }
                            viewModelScope.launch {
                                sendEffect(UserProfileEffect.ChangeHeadSuccess(headImgUrl ?: ""))
                            }
                        }

                        // Avatar errors show a fixed message and do not read the SDK error, unlike
                        // the nickname failure below.
                        override fun onError(error: IoTSDKError) {
                            viewModelScope.launch {
                                sendEffect(
                                    UserProfileEffect.ShowErrorToast("修改头像失败")
                                )
                            }
                        }
                    })
                } catch (e: Exception) {
                    // An exception thrown while decoding or starting the upload is only printed,
                    // and no effect reaches the UI.
                    e.printStackTrace()
                }
            }

            is UserProfileIntent.ChangeName -> {
                OpenAccount.updateUserNickname(intent.name, object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        viewModelScope.launch {
                            // The message appends whatever text XSErrorUtils maps from the SDK
                            // error code.
                            sendEffect(
                                UserProfileEffect.ShowErrorToast("修改失败:" + XSErrorUtils.getErrorMsg(exception.code))
                            )
                        }
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        // The state takes the requested name, not anything read from the response.
                        updateState { it.copy(nickName = intent.name) }
                        viewModelScope.launch {
                            // One coroutine sends both effects in order: the success toast first,
                            // then the name change carrying the new name.
                            sendEffect(UserProfileEffect.ShowSuccessToast("修改成功"))
                            sendEffect(UserProfileEffect.ChangeNameSuccess(intent.name))
                        }
                    }
                })
            }
        }
    }

    private fun pickPhoto() {

    }
}
