/*
 * Each method makes one GatewayAPIUtil.authRequest call to a /client/share path, wraps the
 * caller's IoTCallback in IoTCallbackWrapper, and names a response class, which is null for the
 * cancel, permission and confirm calls. The body is either the request model as given or a small
 * map built from the arguments, whose keys are the field names sent. No state is kept here, so
 * calls are independent. The recordIds returned by the list calls are what cancelShare,
 * setSharePermission and confirmShare take.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GenerateShareQrCodeRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedCountReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedCountRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ScanBindByShareQrcodeRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesRsp

/**
 * 设备分享: the owner shares devices to an account or through a QR code, lists and changes the
 * shares; the receiver answers the share messages. Results come back only through the callback.
 */
object DeviceShareMgr {

    /**
     * 生成分享二维码
     */
    @JvmStatic
    fun generateShareQrCode(iotIds: List<String>, permissions: List<String>, iotCallback: IoTCallback) {
        // The same permission list applies to every device in iotIds, and the map keys are the
        // field names sent.
        GatewayAPIUtil.authRequest("/client/share/qrcode/generate",
            mapOf("iotIdList" to iotIds, "permissionList" to permissions),
            IoTCallbackWrapper(iotCallback), GenerateShareQrCodeRsp::class.java)
    }

    /**
     * 扫码接受分享
     */
    @JvmStatic
    fun scanBindByShareQrcode(qrKey: String, iotCallback: IoTCallback) {
        // Only the qrKey taken from a generated share QR code is sent, and
        // ScanBindByShareQrcodeRsp is the response type.
        GatewayAPIUtil.authRequest("/client/share/qrcode/scanBind", mapOf("qrKey" to qrKey),
            IoTCallbackWrapper(iotCallback), ScanBindByShareQrcodeRsp::class.java)
    }

    /**
     * 分享设备给账号
     */
    @JvmStatic
    fun shareDevices(shareDevicesReq: ShareDevicesReq, iotCallback: IoTCallback) {
        // The ShareDevicesReq model is sent as it is, and the failList in ShareDevicesRsp names
        // the devices that could not be shared, each with a code.
        GatewayAPIUtil.authRequest("/client/share/devices", shareDevicesReq,
            IoTCallbackWrapper(iotCallback), ShareDevicesRsp::class.java)
    }

    /**
     * 设备的被分享用户
     */
    @JvmStatic
    fun getSharedUserList(sharedUserListReq: GetSharedUserListReq, iotCallback: IoTCallback) {
        // Paged per device; each DeviceSharedUser carries the recordId that cancelShare and
        // setSharePermission take.
        GatewayAPIUtil.authRequest("/client/share/sharedUser/list", sharedUserListReq,
            IoTCallbackWrapper(iotCallback), GetSharedUserListRsp::class.java)
    }

    /**
     * 取消分享
     */
    @JvmStatic
    fun cancelShare(recordIds: List<Long>, iotCallback: IoTCallback) {
        // Several records can be cancelled in one call, and no response class is given.
        GatewayAPIUtil.authRequest("/client/share/cancel", mapOf("recordIdList" to recordIds),
            IoTCallbackWrapper(iotCallback), null)
    }

    /**
     * 修改分享权限
     */
    @JvmStatic
    fun setSharePermission(recordId: Long, permissions: ArrayList<String>, iotCallback: IoTCallback) {
        // Changes the permissions of one record by its recordId; the new list is sent whole under
        // permissionList.
        GatewayAPIUtil.authRequest("/client/share/permission/set",
            mapOf("recordId" to recordId, "permissionList" to permissions),
            IoTCallbackWrapper(iotCallback), null)
    }

    /**
     * 我的设备及其分享次数
     */
    @JvmStatic
    fun getSharedCountList(sharedCountReq: GetSharedCountReq, iotCallback: IoTCallback) {
        // Keyword and paging come from GetSharedCountReq, and each item gives an owned device's
        // shareCount.
        GatewayAPIUtil.authRequest("/client/share/sharedCount/list", sharedCountReq,
            IoTCallbackWrapper(iotCallback), GetSharedCountRsp::class.java)
    }

    /**
     * 分享消息
     */
    @JvmStatic
    fun getShareNoticeList(shareNoticeListReq: GetShareNoticeListReq, iotCallback: IoTCallback) {
        // The batchId of each returned notice is what queryShareRecordByBatch takes to list that
        // batch's records.
        GatewayAPIUtil.authRequest("/client/share/notice/list", shareNoticeListReq,
            IoTCallbackWrapper(iotCallback), GetShareNoticeListRsp::class.java)
    }

    /**
     * 一次分享中的各条记录
     */
    @JvmStatic
    fun queryShareRecordByBatch(recordByBatchReq: QueryShareRecordByBatchReq, iotCallback: IoTCallback) {
        // Lists the records of one batchId page by page, with each record's status as a
        // DeviceShareStatusEnum value.
        GatewayAPIUtil.authRequest("/client/share/record/queryByBatch", recordByBatchReq,
            IoTCallbackWrapper(iotCallback), QueryShareRecordByBatchRsp::class.java)
    }

    /**
     * 接受 (agree 1) 或拒绝 (agree 0) 分享
     */
    @JvmStatic
    fun confirmShare(recordIds: List<Long>, agree: Int, iotCallback: IoTCallback) {
        // One agree value answers all the listed records at once.
        GatewayAPIUtil.authRequest("/client/share/confirm",
            mapOf("recordIdList" to recordIds, "agree" to agree),
            IoTCallbackWrapper(iotCallback), null)
    }
}
