/*
 * Decides, for the cloud platform whose token went invalid, whether the request layer may carry
 * on. For COMMON it tries a token refresh, and only when the refresh reports FAILED does it log
 * the user out and notify the app. For SPECIAL it logs out and returns false. Either branch
 * returns false at once when that account is not logged in.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.enums.UserLoginStatusEnum
import com.ixleto.iot.appsdk.libapiclient.callback.IoTTokenInvalidRefreshCallback
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

internal class TokenInvalidCallback : IoTTokenInvalidRefreshCallback {
    override fun onTokenInvalid(sdkMoe: CloudPlatformTypeEnum, error: IoTSDKError?): Boolean {
        IoTLogger.i(
            OpenAccount.TAG,
            "tokenInvalidCallback sdkMoe=" + sdkMoe + " loginStatus=" + OpenAccount.loginStatus + " " + error
        )
        if (sdkMoe == CloudPlatformTypeEnum.COMMON) {
            if (OpenAccount.loginStatus != UserLoginStatusEnum.LOGIN_ALREADY) {
                return false
            }

            val result = OpenAccount.refreshToken()
            IoTLogger.i(OpenAccount.TAG, "refreshToken result=$result")

            if (result == OpenAccount.RefreshResult.SUCCESS) {
                OpenAccount.delayExpireTokenTest()
            }

            //Also log out of the SDK when the token refresh fails
            val isTokenInvalidCallSuccess = result != OpenAccount.RefreshResult.FAILED
            // The status is checked again after the refresh, and it is set to NOT_LOGIN before
            // clearing. This means the logout and the app notification run only once, and a later
            // failure skips this block.
            if (!isTokenInvalidCallSuccess && OpenAccount.loginStatus == UserLoginStatusEnum.LOGIN_ALREADY) {
                OpenAccount.loginStatus = UserLoginStatusEnum.NOT_LOGIN
                //Logout Success
                if (IoTUserInfoCenter.clearUserInfo()) {
                    //Notify the application layer that the token is invalid
                    OpenAccount.cachedUserInfo = null
                    // cachedUserInfo is dropped and the app is notified only when clearUserInfo
                    // reports success. The method still returns false either way.
                    OpenAccount.tokenInvalidCallback?.onTokenInvalid(error)
                }
            }
            // True for SUCCESS and for any other result except FAILED.
            return isTokenInvalidCallSuccess
        } else if (sdkMoe == CloudPlatformTypeEnum.SPECIAL) {
            if (SpecialAccount.loginStatus != UserLoginStatusEnum.LOGIN_ALREADY) {
                return false
            }
            SpecialAccount.loginStatus = UserLoginStatusEnum.NOT_LOGIN
            if (IoTUserInfoCenter.clearSpecialUserInfo()) {
                SpecialAccount.specialTokenInvalidCallback?.onTokenInvalid(error)
            }
        }
        return false
    }
}
