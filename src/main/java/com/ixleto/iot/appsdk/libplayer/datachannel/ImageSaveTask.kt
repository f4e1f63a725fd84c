/*
 * Writes a bitmap to the stitching object's image path as a JPEG at quality 80, then appends the
 * angle-point text and its length when present; an IOException is logged, not thrown.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.graphics.Bitmap

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

private const val TAG = "DataChannel:PanoramicStitching"

class ImageSaveTask(
    private val bitmap: Bitmap,
    private val anglePointArray: String?,
    private val stitching: PanoramicStitching
){
    fun run(){
        try {
            val file = File(stitching.imagePath)
            BufferedOutputStream(FileOutputStream(file)).use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
            // Append the angle points followed by their length as 8 digits
            anglePointArray?.let {
                // A 23-character string gives "00000023", so the file always ends in exactly eight
                // length digits and a reader can find the text by counting back from the end.
                val length: String = String.format("%08d", anglePointArray.length)
                val sb = String.format("%s%s", anglePointArray, length).toByteArray()
                outputStream.write(sb)
            }
            outputStream.flush()
            outputStream.close()
            }
            IoTLogger.i(TAG, "image save path is : ${stitching.imagePath}")
        } catch (e: IOException) {
            IoTLogger.i(TAG, "save image filed.", e)
        }
    }
}
