package com.talmerex.appsdk.libdeviceconfigmgr

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.talmerex.appsdk.libdeviceconfigmgr.enums.DeviceAddType
import com.talmerex.appsdk.libdeviceconfigmgr.enums.DeviceConfigStatus
import com.talmerex.appsdk.libdeviceconfigmgr.enums.WiFiPwdTypeEnum
import com.talmerex.appsdk.libdeviceconfigmgr.model.DeviceAddParams
import com.talmerex.appsdk.libdeviceconfigmgr.model.DeviceAddQRParams
import com.talmerex.robrtc.uiv2.call
import com.talmerex.robrtc.uiv2.runUntil
import com.talmerex.robrtc.uiv2.signIn
import com.talmerex.standin.CloudStandIn
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The QR code a device scans to join the Wi-Fi and bind, with the bind token the cloud gave; and a wired device's add. */
@RunWith(RobolectricTestRunner::class)
class WifiQrSetupTest {
    private val cloud = CloudStandIn()

    @After
    fun stop() {
        DeviceConfigMgr.stopConfig()
        cloud.stop()
    }

    @Test
    fun theQrCodeCarriesTheWifiAndTheBindToken() {
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog1"))
        signIn(cloud.start(0), "13800000043")
        val statuses = mutableListOf<DeviceConfigStatus>()
        val wifi = DeviceAddQRParams("home", "secret", WiFiPwdTypeEnum.WPA2)
        DeviceConfigMgr.prepareConfig(DeviceAddType.SCAN, DeviceAddParams("pkX30", "dog1")) { status, _ -> statuses.add(status) }
        // no QR code before the bind token is there
        assertEquals("", DeviceConfigMgr.getAppQRCodeData(wifi))

        DeviceConfigMgr.startConfig()
        runUntil { DeviceConfigStatus.PREPARED in statuses }
        val qr = JSON.parseObject(DeviceConfigMgr.getAppQRCodeData(wifi))
        assertEquals(listOf("home", "secret", 2), listOf(qr["ssid"], qr["pwd"], qr["type"]))
        // the random of the cloud's bind token, which the device sends back once it is online
        assertTrue(qr.getString("random").matches(Regex("[0-9a-f]{16}")))
    }

    @Test
    fun aWiredDeviceThatComesOnlineAfterTheFirstPollIsAdded() {
        // asleep, so not online yet at the first poll of the device list, 10 s after the bind
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog1").fluentPut("status", 3))
        signIn(cloud.start(0), "13800000044")
        val statuses = CopyOnWriteArrayList<DeviceConfigStatus>()
        DeviceConfigMgr.prepareConfig(DeviceAddType.WIRED, DeviceAddParams("pkX30", "dog1")) { status, _ -> statuses.add(status) }
        DeviceConfigMgr.startConfig()
        runUntil { DeviceConfigStatus.PREPARED in statuses }
        val firstPollDone = System.currentTimeMillis() + 12_000
        runUntil { System.currentTimeMillis() > firstPollDone }
        call { GatewayAPIUtil.authRequest("/client/device/wakeup", mapOf("iotId" to "pkX30dog1"), it, null) }
        runUntil { DeviceConfigStatus.SUCCESS in statuses }
        assertFalse(DeviceConfigStatus.FAILED in statuses)
    }
}
