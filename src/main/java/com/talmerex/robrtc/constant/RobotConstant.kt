/*
 * Defines fixed display tables for robot modes: three mode titles and, for each robot model, an
 * array of gait entries. Each entry is built from a Chinese label, a numeric code, and an icon
 * resource id for the normal and selected states.
 */
package com.talmerex.robrtc.constant

import com.talmerex.robrtc.R
import com.talmerex.robrtc.bean.StepModeBean

object RobotConstant {
    val ModeTitle = arrayOf("常规模式", "导航模式", "辅助模式")

    //m20机器人模式
    object M20 {
        // M20 codes are 101, 102, 104 and 105, with no 103. These entries reuse the X30 icons, so
        // an icon alone does not identify the model.
        val GAIT_MODE = arrayOf(
            StepModeBean("基础", 101, R.mipmap.icon_setp_walk, R.mipmap.icon_setp_walk_sel),
            StepModeBean(
                "楼梯(标准）", 102, R.mipmap.icon_setp_yuezhang, R.mipmap.icon_setp_yuezhang_sel
            ),
            StepModeBean("平地(敏捷)", 104, R.mipmap.icon_setp_floor, R.mipmap.icon_setp_floor_sel),
            StepModeBean("楼梯(敏捷)", 105, R.mipmap.icon_setp_walk_l, R.mipmap.icon_setp_walk_l_sel)
        )
    }

    //x30机器人模式
    object X30 {
        /**
         * X30 codes are not contiguous (0, 1, 2, 4, 7, 8, 9). Code 4 sits at index 3, so look
         * entries up by their code, not by array position.
         */
        val GAIT_MODE = arrayOf(
            StepModeBean("行走", 0, R.mipmap.icon_setp_walk, R.mipmap.icon_setp_walk_sel),
            StepModeBean("越障", 1, R.mipmap.icon_setp_yuezhang, R.mipmap.icon_setp_yuezhang_sel),
            StepModeBean("斜坡", 2, R.mipmap.icon_setp_xiepo, R.mipmap.icon_setp_xiepo_sel),
            StepModeBean("楼梯", 4, R.mipmap.icon_setp_floor, R.mipmap.icon_setp_floor_sel),
            StepModeBean("L行走", 7, R.mipmap.icon_setp_walk_l, R.mipmap.icon_setp_walk_l_sel),
            StepModeBean("山地", 8, R.mipmap.icon_setp_moutain, R.mipmap.icon_setp_moutain_sel),
            StepModeBean("静音", 9, R.mipmap.icon_setp_mute, R.mipmap.icon_setp_mute_sel)
        )
    }


}
