/*
 * Runs the playback SDK end to end against one shared CloudStandIn and per-test RobotStandIns. It
 * covers cloud record and event paging, cloud VOD playback through IoTPlayerView, range download,
 * SD-card queries over LAN and cloud signaling, data-channel pictures and panorama, month
 * calendars, event descriptions and error codes. The companion cloud is registered, seeded and
 * started once, on the first read of port, which happens in the @Before signIn(). signIn() points
 * the gateway at that port and logs in before each test. call() and waitFor() turn listener
 * callbacks into return values by idling the main looper for up to 20 s, and each test that starts
 * a robot stops it in a finally block.
 */
package com.ixleto.iot.appsdk.libplayback

import android.graphics.Bitmap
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
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.liblanlink.LanDeviceLinkMgr
import com.ixleto.iot.appsdk.liblanlink.OnSearchResultListener
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceEventDescReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceMsgDescReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordFileQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.SDCardEventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordMonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.SDCardRecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayer.IoTPlaybackDownloader
import com.ixleto.iot.appsdk.libplayer.IoTPlayerParam
import com.ixleto.iot.appsdk.libplayer.IoTPlayerSeekParam
import com.ixleto.iot.appsdk.libplayer.IoTPlayerView
import com.ixleto.iot.appsdk.libplayer.datachannel.PanoramicStitching
import com.ixleto.iot.appsdk.libplayer.datachannel.SDCardPictureGetter
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener
import com.ixleto.iot.appsdk.libplayer.hook.IoTPlaybackDownloadListener
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libplayer.model.IoTPlaybackDownloadFileOption
import com.ixleto.iot.appsdk.libplayer.model.IoTPlayerViewInitParam
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libsignaling.signaling.LanLinkSignalingDeviceMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo
import com.talmerex.robrtc.uiv2.register
import com.talmerex.robrtc.uiv2.signIn
import com.talmerex.standin.CloudStandIn
import com.talmerex.standin.RobotApiStandIn
import com.talmerex.standin.RobotStandIn
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Base64
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    /** One cloud for both tests: the SDK's region caches outlive a test */
    companion object {
        /**
         * Seeded data is reported under this iotId, which is the registered productKey pkX30
         * joined with the deviceName dog1.
         */
        private const val iotId = "pkX30dog1"
        /**
         * One hour before the class loads, so every seeded record and event lies in the past and
         * before each test's now.
         */
        private val base = System.currentTimeMillis() - 3600_000L
        private val cloud = CloudStandIn()
        /**
         * The lazy block's last expression is cloud.start(0), so port is the port the cloud
         * actually bound. Registering, reporting and starting therefore happen once, for all
         * tests.
         */
        private val port by lazy {
            cloud.registerDevice(JSONObject().fluentPut("productKey", "pkX30").fluentPut("deviceName", "dog1"))
            // the device reports five 30 s records a minute apart and three events
            val media = Base64.getEncoder().encodeToString(ByteArray(4096) { it.toByte() })
            cloud.report(JSONObject().fluentPut("iotId", iotId)
                .fluentPut("records", (0..4).map { mapOf("beginTime" to base + it * 60_000, "endTime" to base + it * 60_000 + 30_000, "media" to media) })
                .fluentPut("events", (0..2).map { mapOf("beginTime" to base + it * 60_000 + 5_000, "eventType" to "motion", "picture" to media) }))
            cloud.start(0)
        }
    }

    /** Runs the main looper until done() or 20 s */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Sleeps before each idle so background threads can post callbacks to the main looper. It
        // returns silently on timeout and leaves failure to the caller's assertions.
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The result or the error a listener gets */
    private fun <T> call(send: (OnResultListener<T>) -> Unit): Any? {
        // Both onResult and onError replace this sentinel, so the first callback of either kind
        // ends the wait. With no callback in 20 s, the sentinel string is returned and the
        // caller's cast fails.
        var result: Any? = "no answer"
        send(object : OnResultListener<T> {
            override fun onResult(r: T) { result = r }
            override fun onError(e: IoTSDKError) { result = e }
        })
        waitFor { result != "no answer" }
        return result
    }

    @Before
    fun signIn() {
        // Runs before every test, so each test starts with the gateway configured and a fresh user
        // session.
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication())
        IoTCfgCenter.appKey = "ak"
        IoTCfgCenter.appSecret = "sk"
        IoTServiceHostMgr.SERVICE_GATEWAY_PROTOCOL = "http"
        // Reading port here triggers the cloud's one-time setup on the first test.
        IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN = "127.0.0.1:$port"
        var session: JSONObject? = null
        // Logs in by auth code for the phone number. The response data is a JSONObject carrying
        // token, userId and accessTokenExpireTime. onFailure is ignored, so a failed login leaves
        // session null and the !! below throws after the 20 s wait.
        GatewayAPIUtil.noAuthRequest("/client/account/loginByAuthCode",
            mapOf("authCode" to RobotApiStandIn.authCode("13800000000", RobotApiStandIn.DEFAULT_AUTH_SECRET)), object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {}
                override fun onResponse(request: IoTRequest?, response: IoTResponse) { session = response.data as JSONObject }
            }, null, null)
        waitFor { session != null }
        IoTUserInfoCenter.setUserInfo(session!!.getString("token"), session!!.getLong("userId"), session!!.getLong("accessTokenExpireTime"), null)
    }

    @Test
    fun recordsEventsVodDownloadAndSdCard() {
        val now = System.currentTimeMillis()
        // Results come newest first. The second query ends 1 ms before page1.nextEndTime, so
        // together the two pages must hold all five begin times exactly once, from base+240000
        // down to base.
        val page1 = call { CloudPlayback.recordQuery(RecordQueryReq(iotId, base, now, 3), it) } as RecordQueryRsp
        val page2 = call { CloudPlayback.recordQuery(RecordQueryReq(iotId, base, page1.nextEndTime!! - 1, 3), it) } as RecordQueryRsp
        assertEquals((4 downTo 0).map { base + it * 60_000 }, (page1.recordFileList + page2.recordFileList).map { it.beginTime })
        val events1 = call { CloudPlayback.eventQuery(EventQueryReq(iotId, base, now, 2), it) } as EventQueryRsp
        // Same paging for the three events: combined begin times must be base+125000, base+65000
        // and base+5000 in that order.
        val events2 = call { CloudPlayback.eventQuery(EventQueryReq(iotId, base, events1.nextEndTime!! - 1, 2), it) } as EventQueryRsp
        assertEquals((2 downTo 0).map { base + it * 60_000 + 5_000 }, (events1.eventList + events2.eventList).map { it.beginTime })

        // cloud VOD through the player view: the URL comes from the data source, the standard player plays it
        val device = IoTDeviceInfo.copyFrom(DeviceInfo(iotId, "pkX30", "dog1"))
        val view = IoTPlayerView(RuntimeEnvironment.getApplication())
        view.init(IoTPlayerViewInitParam(device))
        val states = mutableListOf<IoTPlayerStateEnum>()
        view.playerCtrl!!.setOnPlayerListener(object : IIoTPlayerListener {
            override fun onPlayMessage(code: com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum, extra: Int) {}
            override fun onPlayStateChanged(playState: IoTPlayerStateEnum, code: Int?) { states.add(playState) }
            override fun onPlayerVideoSize(player: com.ixleto.iot.appsdk.libplayer.IoTPlayerInterface?, width: Int, height: Int) {}
        })
        // The range base..base+90000 covers record 0 (base to +30 s) and record 1 (+60 s to +90
        // s). Record 2 starts at +120 s and falls outside.
        view.playerCtrl!!.prepare(IoTPlayerParam(), IoTPlayerSeekParam(base).apply { endTime = base + 90_000 })
        // Also stops on ERROR so a failed prepare does not wait the full 20 s. start() is called
        // either way, and the assertion below catches a failure because the last state must be
        // PLAYING.
        waitFor { IoTPlayerStateEnum.PREPARED in states || IoTPlayerStateEnum.ERROR in states }
        view.playerCtrl!!.start()
        waitFor { IoTPlayerStateEnum.PLAYING in states }
        assertEquals(IoTPlayerStateEnum.PLAYING, states.last())

        // download of the same range
        var path: String? = null
        // Downloads the same 90 s range. onError stores a non-null string so the wait ends at
        // once. That string is not an existing file, and java.io.File.length() returns 0 for it,
        // so the size assertion fails.
        IoTPlaybackDownloader(device, IoTPlaybackDownloadFileOption(File("target/playback").absolutePath), object : IoTPlaybackDownloadListener {
            override fun onProgress(progress: Long, completed: Boolean) {}
            override fun onError(code: Int) { path = "error $code" }
            override fun onFilePath(filePath: String?) { path = filePath }
        }).start(base, base + 90_000, true, true, 0, 0, null)
        waitFor { path != null }
        // Records 0 and 1 each carry a 4096-byte payload, so the file is expected to be 8192
        // bytes.
        assertEquals(2 * 4096L, File(path!!).length())

        // SD-card records of a robot on the LAN
        val robot = RobotStandIn()
        robot.sdRecords.add(JSONObject().fluentPut("fileName", "a.mp4").fluentPut("beginTime", base).fluentPut("endTime", base + 60_000))
        // Points LAN signaling straight at the robot's signal port without discovery. The address
        // must be set before init and connect.
        LanLinkSignalingDeviceMgr.signalAddressInfo = SignalAddressInfo("tcp", "127.0.0.1", robot.start(0, 0)[1])
        LanLinkSignalingDeviceMgr.init("lan_device_app_key", null)
        LanLinkSignalingDeviceMgr.connect("lan_device_app_key")
        try {
            // The query range base..now covers the single SD record, which starts at base and
            // lasts 60 s.
            val sd = call { LanDeviceSDCardService.recordFileQuery(SDCardRecordQueryReq(robot.productKey, robot.deviceName, base, now), it) }
            assertEquals(listOf("a.mp4"), (sd as RecordFileQueryRsp).recordFileList!!.map { it.fileName })
        } finally {
            // The signaling link is released before the robot it talks to is stopped.
            LanLinkSignalingDeviceMgr.release()
            robot.stop()
        }
    }

    /** Finds the robot on the LAN (discovery port 9000) and connects it, as a caller does */
    private fun lanRobot(robot: RobotStandIn): IoTDeviceInfo {
        // Listens on discovery port 9000. The caller stops the robot.
        robot.start(9000, 0)
        var found: LanDeviceInfo? = null
        var connected = false
        LanDeviceLinkMgr.searchLanDevice("127.0.0.1", object : OnSearchResultListener {
            // Completion is ignored. The wait below ends on the first found device, and any later
            // result overwrites found.
            override fun onCompleted() {}
            override fun onError(error: IoTSDKError) {}
            override fun onResult(result: LanDeviceInfo) { found = result }
        })
        // If nothing is found in 20 s, the found!! below throws.
        waitFor { found != null }
        LanDeviceLinkMgr.setOnDeviceConnectStateListener(object : OnResultListener<Boolean> {
            override fun onResult(result: Boolean) { connected = result }
            override fun onError(error: IoTSDKError) {}
        })
        LanDeviceLinkMgr.connectDevice(found!!)
        // A connect that never reports true only times out here, and the device info is still
        // returned.
        waitFor { connected }
        return IoTDeviceInfo.copyFrom(found!!)
    }

    /**
     * Produces a black JPEG with the given width and a height of 10. Distinct widths let a decoded
     * Bitmap be matched to the picture id it came from.
     */
    private fun jpeg(width: Int) = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

    @Test
    fun panoramaAndSdCardPicturesOverTheDataChannel() {
        // The stitched result below is expected to be 2 * 640 pixels wide.
        val robot = RobotStandIn().apply { panoramaPictures = 2 }
        robot.sdPictures.putAll(mapOf("p1" to jpeg(64), "p2" to jpeg(32)))
        val app = RuntimeEnvironment.getApplication()
        try {
            val device = lanRobot(robot)
            // the first picture opens the data channel
            val getter = SDCardPictureGetter(app, device)
            // Fetches p1, then p2, each with a 10000 timeout; the widths 64 and 32 show each id
            // got its own bytes.
            assertEquals(listOf(64, 32), listOf("p1", "p2").map { id -> (call<Bitmap> { getter.getPicture(id, it, 10_000) } as Bitmap).width })
            // p3 was never added to sdPictures, so the getter must report SDCARD_PICTURE_FAILED
            // rather than a bitmap.
            assertEquals(ErrorCode.SDCARD_PICTURE_FAILED.code, (call<Bitmap> { getter.getPicture("p3", it, 10_000) } as IoTSDKError).code)
            val stitching = PanoramicStitching(app, device)
            val panorama = call<Bitmap> { stitching.startStitching(it, 10_000) } as Bitmap
            assertEquals(2 * 640, panorama.width)
            // An x of 640, half of the 1280-pixel panorama, is expected to map to 180 degrees.
            assertEquals(180f, stitching.getAngleHorizontal(640))
        } finally {
            LanDeviceLinkMgr.disConnectDevice()
            robot.stop()
        }
    }

    @Test
    fun sdCardEventsAndMonthsOverLanAndCloudSignaling() {
        val robot = RobotStandIn()
        // day(d) is noon in the system time zone on day d of the month that the month queries
        // below ask for.
        val day = { d: Int -> ZonedDateTime.of(2024, 5, d, 12, 0, 0, 0, ZoneId.systemDefault()).toInstant().toEpochMilli() }
        // Days 3 and 17 each get one 60 s record and one motion event 5 s into it, with pictureId
        // p3 or p17.
        for (d in listOf(3, 17)) {
            robot.sdRecords.add(JSONObject().fluentPut("fileName", "$d.mp4").fluentPut("beginTime", day(d)).fluentPut("endTime", day(d) + 60_000))
            robot.sdEvents.add(JSONObject().fluentPut("beginTime", day(d) + 5_000).fluentPut("eventType", "motion").fluentPut("pictureId", "p$d"))
        }
        try {
            // cloud signaling connects when the SDK signs the user in
            signIn(port, "13800000000")
            val device = lanRobot(robot)
            register(cloud, robot)
            // Each pair is one event query and one month query, LAN service first and cloud
            // service second. The loop requires both routes to give identical answers.
            val services = listOf(LanDeviceSDCardService::eventTimeQuery to LanDeviceSDCardService::monthRecordQuery,
                SDCardService::eventTimeQuery to SDCardService::monthRecordQuery)
            for ((events, months) in services) {
                // The range day(1)..day(31) covers both seeded days. Here the events must come
                // oldest first, p3 before p17, unlike the newest-first cloud event pages.
                val found = call<EventQueryRsp> { events(SDCardEventQueryReq(device.productKey, device.deviceName, day(1), day(31)), it) } as EventQueryRsp
                assertEquals(listOf("p3", "p17"), found.eventList.map { it.pictureId })
                assertEquals(listOf(3, 17), (call<MonthQueryRsp> { months(SDCardRecordMonthQueryReq(device.productKey, device.deviceName, "202405"), it) } as MonthQueryRsp).dayList)
                // the robot's camera stream, a sub-device without an SD card
                assertEquals(404, (call<EventQueryRsp> { events(SDCardEventQueryReq(device.productKey, device.deviceName + "_video1", day(1), day(31)), it) } as IoTSDKError).code)
            }
        } finally {
            LanDeviceLinkMgr.disConnectDevice()
            robot.stop()
        }
    }

    @Test
    fun calendarAndDescriptions() {
        // at(day) is 10:00 in the system time zone on the given day of the month that march
        // queries.
        val at = { day: Int -> LocalDateTime.of(2024, 3, day, 10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        // Adds a second device to the shared cloud, and its data stays there for any test that
        // runs later.
        cloud.registerDevice(JSONObject().fluentPut("productKey", "pkM20").fluentPut("deviceName", "cat1"))
        cloud.report(JSONObject().fluentPut("iotId", "pkM20cat1")
            .fluentPut("records", listOf(5, 17).map { mapOf("beginTime" to at(it), "endTime" to at(it) + 60_000, "media" to "AAAA") })
            .fluentPut("events", listOf(17 to "motion", 20 to "person").map { (day, type) -> mapOf("beginTime" to at(day), "eventType" to type, "desc" to "$type seen", "picture" to "AAAA") }))
        val march = MonthQueryReq("pkM20cat1", "202403")
        assertEquals(listOf(5, 17), (call { CloudPlayback.monthRecordQuery(march, it) } as MonthQueryRsp).dayList)
        // Both event calendars must list the event days 17 and 20, not the record days 5 and 17.
        assertEquals(listOf(17, 20), (call { CloudPlayback.monthEventQuery(march, it) } as MonthQueryRsp).dayList)
        assertEquals(listOf(17, 20), (call { CloudPlayback.msgEventMonthQuery(march, it) } as MonthQueryRsp).dayList)
        val descs = mapOf("motion" to "motion seen", "person" to "person seen")
        // Descriptions are requested by product key alone and map each reported eventType to its
        // desc.
        assertEquals(descs, (call { CloudPlayback.getDeviceEventDesc(DeviceEventDescReq("pkM20"), it) } as DeviceDescRsp).descMap)
        assertEquals(descs, (call { CloudPlayback.getDeviceMsgDesc(DeviceMsgDescReq("pkM20"), it) } as DeviceDescRsp).descMap)
        // The dashed month form is rejected with code -1, while the six-digit form used above
        // succeeds.
        assertEquals(-1, (call { CloudPlayback.monthRecordQuery(MonthQueryReq("pkM20cat1", "2024-03"), it) } as IoTSDKError).code)
    }

    @Test
    fun unknownDeviceAndEmptyRangeAreErrors() {
        val now = System.currentTimeMillis()
        // An iotId the cloud never registered yields code -20008.
        assertEquals(-20008, (call { CloudPlayback.recordQuery(RecordQueryReq("nosuch", base, now, 3), it) } as IoTSDKError).code)
        // The last seeded record ends at base+270000, about 55 minutes before now, so the final
        // minute holds no records and the URL request fails with -1.
        assertEquals(-1, (call { CloudPlayback.getVodPlayUrl(VodUrlGetReq(iotId, now - 60_000, now), it) } as IoTSDKError).code)
    }
}
