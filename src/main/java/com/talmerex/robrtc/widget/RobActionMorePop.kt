/*
 * Shows a popup attached to an anchor, with rename, change picture, video config, device config
 * and remove items. Each item calls the matching IRobActionMoreListener method, then dismisses the
 * popup.
 */
package com.talmerex.robrtc.widget

import android.content.Context
import android.view.View

import com.talmerex.robrtc.R
import com.lxj.xpopup.core.AttachPopupView

class RobActionMorePop(context: Context, val listener: IRobActionMoreListener) : AttachPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_rob_action_more

    override fun onCreate() {
        super.onCreate()
        // The listener runs before dismiss is called, so anything it opens starts while this menu
        // is still showing.
        findViewById<View>(R.id.ll_rename).setOnClickListener {
            listener.rename()
            dismiss()
        }
        findViewById<View>(R.id.ll_change_pic).setOnClickListener {
            listener.changePic()
            dismiss()
        }
        findViewById<View>(R.id.ll_video_config).setOnClickListener {
            listener.videoConfig()
            dismiss()
        }
        findViewById<View>(R.id.ll_device_config).setOnClickListener {
            listener.deviceConfig()
            dismiss()
        }
        findViewById<View>(R.id.ll_device_remove).setOnClickListener {
            listener.deviceRemove()
            dismiss()
        }
    }
}
