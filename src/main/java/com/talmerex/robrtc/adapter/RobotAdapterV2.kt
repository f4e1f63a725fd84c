/*
 * Binds CommonDeviceInfo robots into item_robot_v2 cards with a name, model image, battery, online
 * badge, network label and share icon. Each view is set in every branch, so recycled rows keep
 * nothing from an earlier device.
 */
package com.talmerex.robrtc.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.talmerex.libext.bean.CommonDeviceInfo
import com.talmerex.robrtc.R
import com.talmerex.robrtc.widget.BatteryView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class RobotAdapterV2 : BaseQuickAdapter<CommonDeviceInfo, QuickViewHolder>() {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: CommonDeviceInfo?) {

        holder.setText(R.id.tv_name, item?.nickName)
        // Any device type other than LITE3 or M20, including a null item, falls back to the X30
        // image.
        when (item?.deviceType) {
            CommonDeviceInfo.DeviceType.LITE3 -> {
                holder.setImageResource(R.id.iv_bg, R.mipmap.icon_liet3);
            }
            CommonDeviceInfo.DeviceType.M20 -> {
                holder.setImageResource(R.id.iv_bg, R.mipmap.icon_m20);
            }
            else -> {
                holder.setImageResource(R.id.iv_bg, R.mipmap.icon_x30);
            }
        }

        val batteryView = holder.getView<BatteryView>(R.id.battery_view)
        // A null or non-positive battery hides both the gauge and the percentage; for example, 57
        // shows the gauge and "57%".
        if ((item?.battery ?: 0) > 0) {
            batteryView.setBattery(item?.battery ?: 0)
            batteryView.visibility = View.VISIBLE
            holder.setText(R.id.tv_battery, "${item?.battery}" + "%")
            holder.setGone(R.id.tv_battery, false)
        } else {
            batteryView.visibility = View.GONE
            holder.setGone(R.id.tv_battery, true)
        }

        val statusView = holder.getView<TextView>(R.id.tv_status)
        // Only a status equal to DeviceStatus.ONLINE's code counts as online; null or any other
        // value shows 离线.
        if (item?.status == DeviceStatus.ONLINE.status) {
            statusView.text = "在线"
            statusView.setBackgroundResource(R.drawable.round_rect_13c421_20)
        } else {
            statusView.text = "离线"
            statusView.setBackgroundResource(R.drawable.round_rect_696969_20)
        }

        // Starts empty, so a device with neither LAN nor WAN info gets a blank network label.
        var netStatus = ""
        // Both labels need LAN info plus an online WAN record; LAN info with an offline or missing
        // WAN record shows only 局域网, and WAN-only shows 公网 whatever its status.
        if (item?.lanDeviceInfo != null && item.wanDeviceInfo?.status == DeviceStatus.ONLINE.status) {
            netStatus = "公网/局域网"
        } else if (item?.lanDeviceInfo != null) {
            netStatus = "局域网"
        } else if (item?.wanDeviceInfo != null) {
            netStatus = "公网"
        }
        holder.setText(R.id.tv_net, netStatus)
        // Share icon is only shown for public-network devices not owned by the user
        holder.setGone(R.id.iv_share, item?.wanDeviceInfo == null || TextUtils.equals("1", item.wanDeviceInfo?.owned))
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_robot_v2, parent)
    }
}
