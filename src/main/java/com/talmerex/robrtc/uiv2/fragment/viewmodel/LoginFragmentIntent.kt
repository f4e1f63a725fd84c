/*
 * Lists the actions a login screen sends: switch to password or mobile entry, log in with
 * credentials, or request a mobile code.
 */
package com.talmerex.robrtc.uiv2.fragment.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class LoginFragmentIntent:MVIIntent {
    data object ChangeToPassword:LoginFragmentIntent()
    data object ChangeToMobile:LoginFragmentIntent()
    data class Login(val account:String,val password:String):LoginFragmentIntent()
    data class GetMobileCode(val account:String):LoginFragmentIntent()
}
