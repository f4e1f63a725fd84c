/*
 * Binds VideoPlayBean choices exactly as StepModeAdapter binds step modes, using the same
 * item_step_mode layout, view ids and selected or unselected colours and icons.
 */
package com.talmerex.robrtc.adapter

import android.content.Context
import android.view.ViewGroup
import com.talmerex.robrtc.R
import com.talmerex.robrtc.bean.VideoPlayBean
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class VideoPlayAdapter : BaseQuickAdapter<VideoPlayBean, QuickViewHolder>() {
    override fun onBindViewHolder(
        quickViewHolder: QuickViewHolder, i: Int, stepModeBean: VideoPlayBean?
    ) {
        quickViewHolder.setText(R.id.tv_step_name, stepModeBean?.name)
        // Selected items use ARGB 0xFF6471E6, and others use -0x1, which is opaque white.
        quickViewHolder.setTextColor(
            R.id.tv_step_name, if (stepModeBean?.isSelect == true) 0xFF6471E6.toInt() else -0x1
        )
        // A selected bean shows selectIcon, other beans show icon, and a null bean gets resource
        // 0.
        quickViewHolder.setImageResource(
            R.id.iv_step_icon, if (stepModeBean?.isSelect == true) {
                stepModeBean.selectIcon
            } else stepModeBean?.icon ?: 0
        )
    }

    override fun onCreateViewHolder(
        context: Context, viewGroup: ViewGroup, i: Int
    ): QuickViewHolder {
        // Reusing item_step_mode means this binding depends on that layout keeping tv_step_name
        // and iv_step_icon.
        return QuickViewHolder(R.layout.item_step_mode, viewGroup)
    }
}
