/*
 * The single intent carries a share record id and a permission list, which the ViewModel passes to
 * setSharePermission.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class ChangePermissionIntent : MVIIntent {

    class GetSharePermission(val recordId: Long,val permission:ArrayList<String>) :
        ChangePermissionIntent()

}
