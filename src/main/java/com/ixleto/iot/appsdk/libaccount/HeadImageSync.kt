package com.ixleto.iot.appsdk.libaccount

import android.text.TextUtils

import com.ixleto.iot.appsdk.libaccount.model.UserBaseInfo
import com.ixleto.iot.appsdk.libaccount.model.UserProfileRsp
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper

/**
 *
 * Description: Fetches the user's head image URL and then reports the login user info
 *
 **/
internal class HeadImageSync(private val rsp: UserProfileRsp,
                             private val listener: OnResultListener<UserBaseInfo>?,
                             private val wrapper: OnResultListenerWrapper<UserBaseInfo>?,
                             private val error: IoTSDKError) {

    suspend fun run() {
        // rsp.avatarUrl must be non-null here, or this throws. listener is only passed as a flag;
        // results are reported through wrapper.
        val headUrl = OpenAccount.getUserHeadImgUrl(rsp.avatarUrl!!, listener != null)
        // The fetch above suspends, so login is checked after it. A logout that happens while it
        // runs reports the error instead of user info.
        if (!OpenAccount.isLoggedIn()) {
            //Return if you get the profile picture, but it is not logged in
            wrapper?.onError(error)
            return
        }

        //Populate the SDK with the latest information
        if (TextUtils.isEmpty(headUrl)) {
            wrapper?.onResult(OpenAccount.getLoginUserInfo())
            return
        }
        IoTUserInfoCenter.headImage = headUrl
        wrapper?.onResult(OpenAccount.getLoginUserInfo())
    }
}
