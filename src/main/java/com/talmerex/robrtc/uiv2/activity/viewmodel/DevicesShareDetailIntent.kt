/*
 * Requests the share-detail screen sends: load the users shared under an id, or cancel a share
 * record.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class DevicesShareDetailIntent:MVIIntent {

    class GetSharedUserList(val id:String):DevicesShareDetailIntent()


    class CancelShare(val recordId: Long):DevicesShareDetailIntent()

}
