/*
 * Tests LAN discovery on 127.0.0.1. While a RobotStandIn is running, one search finds exactly one
 * device, and that device can be connected. After the robot stops, a second search finds nothing.
 * search() starts a search and counts a latch down on onCompleted. await() idles Robolectric's
 * main looper until that latch reaches zero, so each search returns only after the SDK reports
 * completion.
 */
package com.ixleto.iot.appsdk.liblanlink

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo
import com.talmerex.standin.RobotStandIn
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LanSearchTest {

    /** Idles the main looper, through which listeners built on the main thread are called, until done. */
    private fun await(done: CountDownLatch) {
        // Polls at most 100 times with a 50 ms sleep each time, which allows about 5 s plus looper
        // work before giving up.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (done.count == 0L) break
            Thread.sleep(50)
        }
        // Fails the test if the latch was never counted down within the polling window.
        assertEquals(0L, done.count)
    }

    /** Searches 127.0.0.1 and returns what was found once the search completes. */
    private fun search(): List<LanDeviceInfo> {
        val found = mutableListOf<LanDeviceInfo>()
        val done = CountDownLatch(1)
        // Set before every search, so both searches in the test run with the same timeout of 1000.
        LanDeviceLinkMgr.searchTimeout = 1000
        LanDeviceLinkMgr.searchLanDevice("127.0.0.1", object : OnSearchResultListener {
            override fun onCompleted() = done.countDown()

            // Errors are ignored, so a search that errors without completing fails the test at
            // await's assertion instead.
            override fun onError(error: IoTSDKError) {}

            override fun onResult(result: LanDeviceInfo) {
                found.add(result)
            }
        })
        await(done)
        return found
    }

    @Test
    fun searchFindsAndConnectsTheRobotAndFindsNothingWithoutOne() {
        val robot = RobotStandIn()
        // The second returned port is the one the search must report as the device's signal port.
        val ports = robot.start(9000, 0)
        try {
            val found = search()
            assertEquals(1, found.size)
            assertEquals("robot_pkrobot1", found[0].iotId)
            assertEquals("127.0.0.1", found[0].lanSignalAddressInfo?.ip)
            assertEquals(ports[1], found[0].lanSignalAddressInfo?.port)

            val connected = CountDownLatch(1)
            LanDeviceLinkMgr.setOnDeviceConnectStateListener(object : OnResultListener<Boolean> {
                // Only a true state counts the latch down; a false state is ignored.
                override fun onResult(result: Boolean) = if (result) connected.countDown() else Unit

                override fun onError(error: IoTSDKError) {}
            })
            LanDeviceLinkMgr.connectDevice(found[0])
            await(connected)
            LanDeviceLinkMgr.disConnectDevice()
        } finally {
            robot.stop()
        }
        assertTrue(search().isEmpty())
    }
}
