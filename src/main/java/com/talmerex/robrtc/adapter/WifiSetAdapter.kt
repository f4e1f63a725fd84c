/*
 * Lists Wi-Fi setting entries, one text line per WifiSetBean, in the item_wifi_set layout.
 */
package com.talmerex.robrtc.adapter

import android.content.Context
import android.view.ViewGroup
import com.talmerex.robrtc.R
import com.talmerex.robrtc.bean.WifiSetBean
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class WifiSetAdapter :
    BaseQuickAdapter<WifiSetBean, QuickViewHolder>() {

    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: WifiSetBean?
    ) {
        // A null item or null content sets empty text, so a recycled row does not keep the
        // previous entry's text.
        val content = item?.content ?: ""
        holder.setText(R.id.tv_content, content)
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_wifi_set, parent)
    }
}
