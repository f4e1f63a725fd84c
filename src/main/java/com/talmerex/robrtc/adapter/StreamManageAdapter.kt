/*
 * Shows each stream configuration as one multi-line text block, built by buildStreamInfoText from
 * the stream's name, its video inputs and its optional video output.
 */
package com.talmerex.robrtc.adapter

import android.content.Context
import android.view.ViewGroup
import com.talmerex.libext.bean.ConfigData
import com.talmerex.robrtc.R
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class StreamManageAdapter :
    BaseQuickAdapter<ConfigData.StreamDTO, QuickViewHolder>() {

    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: ConfigData.StreamDTO?
    ) {
        // item is force-unwrapped, so a null entry throws here.
        holder.setText(R.id.tv_content, buildStreamInfoText(item!!))
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_stream_manage, parent)
    }

    /**
     * Writes the name, an input header, then one path/protocol/fps/encode_type group per input,
     * then an output header and the output fields, and finally a trailing blank line. Example: a
     * stream "s" with one input and no output yields "name:s", "输入:", the four input lines, "输出:"
     * and an empty line.
     */
    fun buildStreamInfoText(configData: ConfigData.StreamDTO): String {
        val sb = StringBuilder("name:").append(configData.name).append("\n输入:\n")
        configData.video.input.forEach { input ->
            sb.append("path:")
                .append(input.path).append("\n")
                .append("protocol:").append(input.protocol)
                .append("\n").append("fps:").append(input.fps)
                .append("\n").append("input ").append("encode_type:")
                .append(input.encode_type).append("\n")
        }
        sb.append("输出:\n")
        // The output is optional; when it is null only its header is written, with nothing under
        // it.
        configData.video.output?.let { output ->
            sb.append("output ").append("encode_type:")
                .append(output.encode_type).append("\n")
                .append("bitrate:").append(output.bitrate)
                .append("\n").append("width:").append(output.width)
                .append("\n").append("height:").append(output.height)
                .append("\n")
        }
        sb.append("\n")
        return sb.toString()
    }
}
