/*
 * Sends text to a speech host: every send builds a GetTTS intent from the IP field, read at click
 * time, plus a text, and passes it to the view model through sendIntent. The text comes from the
 * content field, from four buttons with fixed texts, or from a row in a saved list. The saved list
 * is one JSON array string in default MMKV under KEY_TTS_CONTENT_LIST. Add appends to it, reset
 * overwrites it with "[]", and both then call refreshContentList. refreshContentList rebuilds the
 * rows from storage and also runs once at the end of initView.
 */
package com.talmerex.robrtc.uiv2.activity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.talmerex.robrtc.base.BaseMVIActivity
import com.talmerex.robrtc.constant.HostSettings
import com.talmerex.robrtc.databinding.ActivityTtsBinding
import com.talmerex.robrtc.uiv2.activity.viewmodel.TTSEffect
import com.talmerex.robrtc.uiv2.activity.viewmodel.TTSIntent
import com.talmerex.robrtc.uiv2.activity.viewmodel.TTSSate
import com.talmerex.robrtc.uiv2.activity.viewmodel.TTSViewModel
import com.tencent.mmkv.MMKV
import org.json.JSONArray

class TTSActivity :
    BaseMVIActivity<ActivityTtsBinding, TTSIntent, TTSSate, TTSEffect, TTSViewModel>() {

    companion object {
        /**
         * The stored value is the serialized JSON array of saved texts, and "[]" is used whenever
         * the key is absent.
         */
        private const val KEY_TTS_CONTENT_LIST = "tts_content_list"
        
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, TTSActivity::class.java))
        }
    }

    override fun renderState(state: TTSSate) {
    }

    override fun handleEffect(effect: TTSEffect) {
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityTtsBinding {
        return ActivityTtsBinding.inflate(inflater)
    }

    override fun initParam() {
    }

    override fun initView() {
        // The field is only prefilled from HostSettings.ttsIp. Each send reads the field again, so
        // an edited IP applies to the next click.
        binding.etIp.setText(HostSettings.ttsIp)
        binding.tvPlay.setOnClickListener {
            // No blank check here, unlike the add button, so an empty content field is still sent
            // as-is.
            sendIntent(
                TTSIntent.GetTTS(
                    binding.etIp.text.toString(),
                    binding.etContent.text.toString()
                )
            )
        }

        binding.tvPlay1.setOnClickListener {
            // The preset buttons differ only in their fixed text and share the same IP field.
            sendIntent(
                TTSIntent.GetTTS(
                    binding.etIp.text.toString(),
                    "您好，我是晨光传媒的人形机器人小晨。全国两会召开在即，我们正在做街采。看病、交通、菜价、社保等都是老百姓普遍关心的事，您觉得哪一件最希望得到人大代表的关注并推动解决？"
                )
            )
        }

        binding.tvPlay2.setOnClickListener {
            sendIntent(
                TTSIntent.GetTTS(
                    binding.etIp.text.toString(),
                    "回顾过去一年，您觉得在您的身边，哪一项政策或改变让生活变得更方便、更幸福？"
                )
            )
        }

        binding.tvPlay3.setOnClickListener {
            sendIntent(
                TTSIntent.GetTTS(
                    binding.etIp.text.toString(),
                    "对于今年两会即将讨论的国家发展大计，您个人最期待看到哪方面取得新进展？或者说，您对未来一年最大的愿望是什么？"
                )
            )
        }

        binding.tvPlay4.setOnClickListener {
            sendIntent(
                TTSIntent.GetTTS(
                    binding.etIp.text.toString(),
                    "假如给您一个话筒，让您在两会上代表普通市民发一次言，您最想说的一句心里话是什么？"
                )
            )
        }

        binding.ivBack.setOnClickListener {
            finish()
        }

        // 添加内容按钮
        binding.tvAdd.setOnClickListener {
            val content = binding.etContent.text.toString()
            // isBlank rejects both an empty field and one holding only whitespace.
            if (content.isBlank()) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            
            // The "[]" default keeps JSONArray parsing valid on first use. A stored value that is
            // not an array would make the constructor throw JSONException.
            val savedData = MMKV.defaultMMKV().decodeString(KEY_TTS_CONTENT_LIST, "[]")
            // Duplicates are kept: with ["a"] stored, adding "a" again saves ["a","a"] and shows
            // two rows.
            val jsonArray = JSONArray(savedData)
            
            // 添加新内容到数组
            jsonArray.put(content)
            
            // 保存到MMKV
            MMKV.defaultMMKV().encode(KEY_TTS_CONTENT_LIST, jsonArray.toString())
            
            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show()
            
            // 刷新内容列表
            refreshContentList()
        }

        // 重置按钮 - 清空所有内容
        binding.tvReset.setOnClickListener {
            // 清空MMKV中的内容列表
            MMKV.defaultMMKV().encode(KEY_TTS_CONTENT_LIST, "[]")
            
            // The toast comes before the refresh, so the list empties right after the message
            // appears.
            Toast.makeText(this, "已重置", Toast.LENGTH_SHORT).show()
            
            // 刷新内容列表显示
            refreshContentList()
        }

        // 初始化时加载已保存的内容列表
        refreshContentList()
    }

    /**
     * 刷新内容列表显示
     */
    private fun refreshContentList() {
        // The list is always read back from storage, so the rows match exactly what add and reset
        // last wrote.
        val savedData = MMKV.defaultMMKV().decodeString(KEY_TTS_CONTENT_LIST, "[]")
        val jsonArray = JSONArray(savedData)
        
        val llContainer = binding.llContainer
        // Without clearing first, each refresh would append a second copy of every row.
        llContainer.removeAllViews()
        
        // 遍历JsonArray，为每个内容创建一个TextView
        for (i in 0 until jsonArray.length()) {
            val item = jsonArray.getString(i)
            
            // 创建TextView
            val textView = TextView(this).apply {
                // 设置布局参数
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // This margin and the padding below are raw pixels, not dp, so spacing varies
                    // with screen density.
                    topMargin = 16
                }
                
                // 设置文字为内容编号和内容
                gravity = Gravity.CENTER
                // Numbering is 1-based: index 0 shows as 内容1, index 2 as 内容3.
                text = "内容${i + 1}：${item}"
                // The getColor overload taking a theme needs API 23 or later.
                setTextColor(resources.getColor(android.R.color.white, theme))
                textSize = 14f
                
                // 设置内边距
                setPadding(32, 24, 32, 24)
                
                // 设置点击事件
                setOnClickListener {
                    // Each row captures its own item, but the IP is read when the row is clicked.
                    val ip = binding.etIp.text.toString()
                    sendIntent(TTSIntent.GetTTS(ip, item))
                }
            }
            
            // 添加到容器
            llContainer.addView(textView)

        }
    }

    override fun initData() {

    }

}
