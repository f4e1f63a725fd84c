/*
 * Shows each share notice as a list row with its creation time, a summary line with the
 * initiator's alias and a device count, and a container of ShareView rows. When a notice has no
 * shareDevices yet, onBindViewHolder fetches them with DeviceShareMgr.queryShareRecordByBatch and
 * caches them on the notice. It draws them only if the container still belongs to that notice.
 * addChildView groups records by device-name prefix, so one row covers a device and its
 * subdevices. Each row's buttons send all of that group's record ids to
 * DeviceShareMgr.confirmShare and then redraw the row with the new status.
 */
package com.talmerex.robrtc.adapter

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import com.talmerex.robrtc.R
import com.talmerex.robrtc.bean.ShareDetailItem
import com.talmerex.robrtc.utils.SizeUtils
import com.talmerex.robrtc.widget.ShareView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceShareMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceShareStatusEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListRspItem
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchRsp
import java.text.SimpleDateFormat
import java.util.Locale

class ShareMessageAdapterV2 :
    BaseQuickAdapter<GetShareNoticeListRspItem, QuickViewHolder>() {

    /**
     * Formats gmtCreate to the second in the default locale, and one instance serves every bind.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * The same LayoutParams instance is passed to every ShareView that addChildView adds, which
     * gives each row 5 dp above and below.
     */
    private var layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        topMargin = SizeUtils.dp2px(5f)
        bottomMargin = SizeUtils.dp2px(5f)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: GetShareNoticeListRspItem?) {
        // item is force-unwrapped, so a null entry throws here.
        val timeStr = sdf.format(item!!.gmtCreate)
        holder.setText(R.id.tv_time, timeStr)

        var count: Int? = item.batchInfo?.recordCount?.toInt()
        val llContainer = holder.getView<LinearLayout>(R.id.ll_container)
        // The tag records which notice owns this recycled container right now, and the query
        // callback checks it before drawing.
        llContainer.tag = item
        llContainer.removeAllViews()
        // Null means the records were never loaded for this notice. Once the query answers they
        // are cached on the item, so later binds take the synchronous else branch. The summary is
        // blanked meanwhile so a recycled row does not keep the previous notice's text.
        if (item.shareDevices == null) {
            holder.setText(R.id.tv_device_name, "")
            DeviceShareMgr.queryShareRecordByBatch(
                QueryShareRecordByBatchReq(
                    item.batchId,
                    1,
                    200
                ),
                object : IoTCallback {
                    override fun onResponse(ioTRequest: IoTRequest, ioTResponse: IoTResponse) {
                        val queryShareRecordByBatchRsp = ioTResponse.data as QueryShareRecordByBatchRsp
                        // The result is cached before the ownership check, so it is kept even if
                        // the row has already been rebound to another notice.
                        item.shareDevices = queryShareRecordByBatchRsp.data;
                        // If the holder was rebound to another notice before the response arrived,
                        // the tag points to that notice, and drawing here would put these devices
                        // in the wrong row.
                        if (llContainer.tag !== item) return
                        llContainer.removeAllViews()
                        // The number shown is the count of grouped rows, not the raw number of
                        // records.
                        count = addChildView(item, llContainer)
                        holder.setText(
                            R.id.tv_device_name,
                            String.format(
                                "用户“%1\$s”给您分享了%2\$d台设备",
                                item.initiatorAlias,
                                count
                            )
                        )
                    }

                    override fun onFailure(ioTRequest: IoTRequest?, ioTSDKError: IoTSDKError) {
                    }
                })
        } else {
            count = addChildView(item, llContainer)
            holder.setText(
                R.id.tv_device_name,
                String.format("用户“%1\$s”给您分享了%2\$d台设备", item.initiatorAlias, count)
            )
        }
    }

    /**
     * Groups the notice's records by the part of deviceName before "_subdev_", adds one ShareView
     * per group and returns the number of groups; shareDevices must be non-null. Example: records
     * named "a", "a_subdev_1" and "b_subdev_2" give group "a" with both record ids and record
     * "a"'s status, plus group "b" with one id and no status set here, so the result is 2.
     * mutableMapOf keeps insertion order, so rows follow each prefix's first appearance.
     */
    fun addChildView(item: GetShareNoticeListRspItem, llContainer: LinearLayout): Int {
        var map: MutableMap<String, ShareDetailItem> = mutableMapOf()
        item.shareDevices!!.forEach { shareDevice ->
            val split = shareDevice.deviceName.split("_subdev_")
            val item = map[split[0]]
            var shareDetailItem =
                if (item == null || item.ids == null) {
                    ShareDetailItem(
                        split[0],
                        shareDevice.receiverAlias ?: "",
                        "",
                        "",
                        arrayListOf(shareDevice.recordId)
                    )
                } else {
                    item.ids!!.add(shareDevice.recordId)
                    item
                }
            // Only a record whose name has no "_subdev_" part sets the group's status, so
            // subdevice records never override the main device's status.
            if (TextUtils.equals(split[0], shareDevice.deviceName)) {
                shareDetailItem.status = shareDevice.status
            }
            map[split[0]] = shareDetailItem
        }
        map.values.toMutableList().forEach { shareDetailItem ->
            val shareView = ShareView(llContainer.context)
            shareView.bindData(shareDetailItem)
            shareView.setPermissionViewListener(object :
                ShareView.IShareViewListener {
                // Sends the ids that ShareView hands back (none if it passes null) with 1. On
                // success the captured group is marked ACCEPT and rebound, so the row updates
                // without refreshing the list.
                override fun onLeftBtn(deviceSharedUser: ShareDetailItem?) {
                    DeviceShareMgr.confirmShare(
                        deviceSharedUser?.ids ?: emptyList(), 1, object : IoTCallback {
                            override fun onResponse(
                                ioTRequest: IoTRequest,
                                ioTResponse: IoTResponse
                            ) {
                                shareDetailItem.status = DeviceShareStatusEnum.ACCEPT.status
                                shareView.bindData(shareDetailItem)
                            }

                            override fun onFailure(
                                ioTRequest: IoTRequest?, ioTSDKError: IoTSDKError
                            ) {
                            }
                        })
                }

                // Mirrors the left button with 0, and marks the group REFUSE on success.
                override fun onRightBtn(deviceSharedUser: ShareDetailItem?) {
                    DeviceShareMgr.confirmShare(
                        deviceSharedUser?.ids ?: emptyList(), 0, object : IoTCallback {
                            override fun onResponse(
                                ioTRequest: IoTRequest,
                                ioTResponse: IoTResponse
                            ) {
                                shareDetailItem.status = DeviceShareStatusEnum.REFUSE.status
                                shareView.bindData(shareDetailItem)
                            }

                            override fun onFailure(
                                ioTRequest: IoTRequest?,
                                ioTSDKError: IoTSDKError
                            ) {
                            }
                        })
                }
            })
            llContainer.addView(shareView, layoutParams);
        }
        // The number of groups equals the number of ShareView rows just added.
        return map.values.size
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_share_messagev2, parent)
    }
}
