package com.ixleto.iot.appsdk.libuserdevicemgr

import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceShareStatusEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QuickBindDeviceReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesRsp
import com.talmerex.standin.CloudStandIn
import com.talmerex.standin.RobotApiStandIn
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The share job: A shares a robot to B's account, B accepts it from the share message and lists it. */
@RunWith(RobolectricTestRunner::class)
class DeviceShareTest {

    private fun login(account: String) {
        val session = call {
            GatewayAPIUtil.noAuthRequest("/client/account/loginByAuthCode",
                mapOf("authCode" to RobotApiStandIn.authCode(account, RobotApiStandIn.DEFAULT_AUTH_SECRET)), it, null, null)
        } as JSONObject
        IoTUserInfoCenter.setUserInfo(session.getString("token"), session.getLong("userId"), session.getLong("accessTokenExpireTime"), null)
    }

    @Test
    fun sharedRobotIsAcceptedByTheReceiverAndAnUnknownAccountFails() {
        val cloud = CloudStandIn()
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog1"))
        val port = cloud.start(0)
        try {
            SharedPreferenceUtil.init(RuntimeEnvironment.getApplication())
            IoTCfgCenter.appKey = "ak"
            IoTCfgCenter.appSecret = "sk"
            IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = "http"
            IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = "127.0.0.1:$port"
            login("13800000002")
            login("13800000001")
            call { GatewayAPIUtil.authRequest("/client/qrcode/quick/bind", QuickBindDeviceReq("pkX30", "dog1", "1"), it, null) }

            val unknown = call { DeviceShareMgr.shareDevices(ShareDevicesReq(listOf("pkX30dog1"), "13899999999", "MOBILE", listOf("live"), null), it) }
            assertEquals(30313, (unknown as IoTSDKError).code)
            val shared = call { DeviceShareMgr.shareDevices(ShareDevicesReq(listOf("pkX30dog1"), "13800000002", "MOBILE", listOf("live", "ptz"), null), it) }
            assertTrue((shared as ShareDevicesRsp).failList.isNullOrEmpty())

            login("13800000002")
            val notice = (call { DeviceShareMgr.getShareNoticeList(GetShareNoticeListReq(1, 200, "BATCH"), it) } as GetShareNoticeListRsp).data.single()
            assertTrue(notice.isReceiver != 0)
            val record = (call { DeviceShareMgr.queryShareRecordByBatch(QueryShareRecordByBatchReq(notice.batchId, 1, 200), it) } as QueryShareRecordByBatchRsp).data.single()
            assertEquals(DeviceShareStatusEnum.INIT.status, record.status)
            call { DeviceShareMgr.confirmShare(listOf(record.recordId), 1, it) }

            val list = (call { UserDeviceMgr.getDeviceList(DeviceListReq(1, 20, null), it) } as DeviceListResp).data
            assertEquals(listOf("pkX30dog1"), list.map { it.iotId })
            assertEquals(listOf("live", "ptz"), list[0].sharePermissionList)
        } finally {
            cloud.stop()
        }
    }
}
