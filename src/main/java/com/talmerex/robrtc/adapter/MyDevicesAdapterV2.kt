/*
 * Binds CommonListItem rows into item_my_device_v2 views, showing each label and a checkbox whose
 * state writes straight back to the item's isSelected flag.
 */
package com.talmerex.robrtc.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import com.talmerex.robrtc.R
import com.talmerex.robrtc.bean.CommonListItem
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class MyDevicesAdapterV2 : BaseQuickAdapter<CommonListItem, QuickViewHolder>(){

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: CommonListItem?) {
        holder.setText(R.id.tv_device_name, item?.label ?: "")
        val checkbox = holder.getView<CheckBox>(R.id.cb_agree)
        // Removing the listener before setting isChecked stops a recycled view's old listener from
        // writing this state into the item it was bound to before.
        checkbox.setOnCheckedChangeListener(null)
        checkbox.isChecked = item!!.isSelected
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            item.isSelected = isChecked
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_my_device_v2, parent)
    }
}
