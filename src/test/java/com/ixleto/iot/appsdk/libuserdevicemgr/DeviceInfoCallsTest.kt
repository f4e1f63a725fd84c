/*
 * Starts a fresh CloudStandIn per test, stopped in @After, signs in a phone number, and checks
 * device calls against it. These are quick-binding a registered test device, reading the battery
 * timeline after a property change, fetching product info by product key, and listing bindable
 * product keys. The test ends with a bind error for an unknown device name. Requests use call, the
 * internal helper in DeviceListTest.kt of this package, which idles the main looper until an
 * IoTCallback answers.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.model.BindProductConfigRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ElectricQuantityReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ElectricQuantityRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetByProductKeyReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetByProductKeyResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserBindDeviceByTokenResp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.UserQuickBindTestDeviceReq
import com.talmerex.robrtc.uiv2.runUntil
import com.talmerex.robrtc.uiv2.signIn
import com.talmerex.standin.CloudStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The device calls no screen makes: test-device bind, battery timeline, product info, bindable products. */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoCallsTest {
    private val cloud = CloudStandIn()

    @After
    fun stop() = cloud.stop()

    @Test
    fun batteryTimelineProductInfoAndProductKeys() {
        // Taken before the device is registered, so the timeline range includes the registered
        // battery value.
        val begin = System.currentTimeMillis()
        // Registers dog1 with BatteryPercentage 80. That value becomes the first timeline entry.
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog1").fluentPut("productName", "X30")
            .fluentPut("thumb", "http://thumbs/x30.png").fluentPut("properties", mapOf("BatteryPercentage" to 80)))
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkM20").fluentPut("deviceName", "dog2").fluentPut("thumb", "http://thumbs/m20.png"))
        signIn(cloud.start(0), "13800000041")

        val bound = call { UserDeviceAdd.quickBindTestDevice(UserQuickBindTestDeviceReq("pkX30", "dog1"), it) } as UserBindDeviceByTokenResp
        assertEquals("pkX30dog1", bound.iotId)
        // Changes the battery to 60; the call's result is not checked.
        call { GatewayAPIUtil.authRequest("/client/thing/properties/set", mapOf("iotId" to "pkX30dog1", "items" to mapOf("BatteryPercentage" to 60)), it, null) }
        val battery = call { UserDeviceMgr.getElectricQuantity(ElectricQuantityReq("pkX30dog1", begin, System.currentTimeMillis()), it) } as ElectricQuantityRsp
        // The timeline must list the registered 80 first and then the 60 that was set.
        assertEquals(listOf(80, 60), battery.timeline!!.map { it.value })
        val product = call { UserDeviceAdd.getByProductKey(GetByProductKeyReq("pkX30"), it) } as GetByProductKeyResp
        assertEquals("X30" to "http://thumbs/x30.png", product.productName to product.thumb)

        var keys: Any? = null
        // This call takes an OnResultListener rather than an IoTCallback, so call cannot drive it
        // and runUntil waits on keys instead.
        UserDeviceAdd.getConfigProductKeys(object : OnResultListener<BindProductConfigRsp> {
            override fun onResult(result: BindProductConfigRsp) { keys = result.productKeys }
            override fun onError(error: IoTSDKError) { keys = error }
        })
        runUntil { keys != null }
        // Product keys come back in registration order.
        assertEquals(listOf("pkX30", "pkM20"), keys)

        // A device name the cloud never registered makes the bind fail with code 31018.
        assertEquals(31018, (call { UserDeviceAdd.quickBindTestDevice(UserQuickBindTestDeviceReq("pkX30", "nosuch"), it) } as IoTSDKError).code)
    }
}
