/*
 * Settings menu that opens the key change, LAN robot, M20 and TTS screens, and stores one switch
 * in MMKV. The view model plays no part here: state and effects are ignored and no intent is sent.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.databinding.ActivitySettingBinding
import com.talmerex.robrtc.ui.activity.ChangeKeySecretActivity
import com.talmerex.robrtc.ui.activity.M20Activity
import com.talmerex.robrtc.uiv2.activity.viewmodel.SettingEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.SettingIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.SettingState
import com.talmerex.robrtc.uiv2.activity.viewmodel.SettingViewModel
import com.tencent.mmkv.MMKV

class SettingActivity : BaseMVIActivity<ActivitySettingBinding, SettingIntent, SettingState, SettingEffect, SettingViewModel>() {

    override fun inflateBinding(inflater: LayoutInflater): ActivitySettingBinding {
        return ActivitySettingBinding.inflate(inflater)
    }

    override fun initParam() {}

    override fun initView() {
        binding.tvChangeKey.setOnClickListener { ChangeKeySecretActivity.start(this) }
        binding.ivBack.setOnClickListener { finish() }
        binding.tvLan.setOnClickListener {
            LanRobotActivity.start(this)
        }
        binding.tvM20.setOnClickListener {
            M20Activity.start(this)
        }
        // The checkbox is set before its listener is attached, so restoring the saved value (false
        // if never saved) does not write it back. After that, each toggle saves KEY_SELF_ACCOUNT
        // immediately.
        binding.cbSelfUser.isChecked = MMKV.defaultMMKV().decodeBool("KEY_SELF_ACCOUNT", false)
        binding.cbSelfUser.setOnCheckedChangeListener { _, isChecked ->
            MMKV.defaultMMKV().encode("KEY_SELF_ACCOUNT", isChecked)
        }
        binding.tvTts.setOnClickListener{ TTSActivity.start(this)}
    }

    override fun renderState(state: SettingState) {
        // 不需要刷新UI
    }

    override fun handleEffect(effect: SettingEffect) {
        // 无Effect
    }

    override fun initData() {
    }

    /**
     * Needs only a Context; no extras are passed to the settings screen.
     */
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
