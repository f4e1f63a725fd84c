/*
 * Renders step mode choices as a name and an icon, and switches the text colour and icon to their
 * selected variants when isSelect is true.
 */
package com.talmerex.robrtc.adapter

import android.content.Context
import android.view.ViewGroup
import com.talmerex.robrtc.R
import com.talmerex.robrtc.bean.StepModeBean
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class StepModeAdapter :
    BaseQuickAdapter<StepModeBean, QuickViewHolder>() {
    override fun onBindViewHolder(
        quickViewHolder: QuickViewHolder,
        i: Int,
        stepModeBean: StepModeBean?
    ) {
        quickViewHolder.setText(R.id.tv_step_name, stepModeBean?.name)
        // Selected names use ARGB 0xFF6471E6, and all others use -0x1, which is 0xFFFFFFFF, opaque
        // white.
        val color = if (stepModeBean?.isSelect == true) 0xFF6471E6.toInt() else -0x1
        quickViewHolder.setTextColor(R.id.tv_step_name, color)
        // A null bean gives resource 0 and a null name, while a selected bean shows selectIcon
        // instead of icon.
        quickViewHolder.setImageResource(
            R.id.iv_step_icon,
            if (stepModeBean?.isSelect == true) {
                stepModeBean.selectIcon
            } else stepModeBean?.icon ?: 0
        )
    }

    override fun onCreateViewHolder(
        context: Context,
        viewGroup: ViewGroup,
        i: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_step_mode, viewGroup)
    }
}
