package com.ixleto.iot.appsdk.libplayer

import android.graphics.Bitmap
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libplayer.datachannel.PanoramicStitching
import com.ixleto.iot.appsdk.libplayer.datachannel.StitchImagesTask
import com.ixleto.iot.appsdk.libplayer.model.DeviceAngleInfo
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanoramicStitchingTest {
    private fun jpeg(width: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** The device's pictures are stitched, handed to the listener and saved with their angle points. */
    @Test
    fun stitchesSavesAndAnswersAngles() {
        val stitching = PanoramicStitching(RuntimeEnvironment.getApplication(),
            IoTDeviceInfo.copyFrom(DeviceInfo("iot1", "pk", "robot1")))
        stitching.deviceAngleInfo = DeviceAngleInfo().apply { hfov = 60f; picNum = 3 }
        var result: Bitmap? = null
        stitching.resultListener = object : OnResultListener<Bitmap> {
            override fun onResult(r: Bitmap?) { result = r }
            override fun onError(error: IoTSDKError) = throw error
        }
        // the second picture is not an image and is left out
        runBlocking { StitchImagesTask(listOf(jpeg(40), "no image".toByteArray(), jpeg(20)), stitching).run(this) }

        assertEquals(60, result!!.width)
        assertEquals(60, stitching.getPanoramicImageWidth())
        assertEquals(30f, stitching.getAngleHorizontal(20)!!, 0.01f)
        assertEquals(90f, stitching.getAngleHorizontal(50)!!, 0.01f)
        assertNull(stitching.getAngleHorizontal(61))
        val saved = String(File(stitching.imagePath).readBytes().takeLast(30).toByteArray())
        assertEquals("0,0.0;40,60.0;60,120.0" + "00000022", saved.takeLast(30))
    }
}
