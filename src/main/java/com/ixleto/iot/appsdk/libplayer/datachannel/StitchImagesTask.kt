package com.ixleto.iot.appsdk.libplayer.datachannel

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.FileUtil

import kotlinx.coroutines.CoroutineScope

private const val TAG = "DataChannel:PanoramicStitching"

class StitchImagesTask (private val list: List<ByteArray>, private val stitching: PanoramicStitching){
  suspend fun run (scope: CoroutineScope){
      // Deletes the old file first, so a failed run leaves no earlier panorama at imagePath.
      FileUtil.deleteSingleFile(stitching.imagePath)

      var img: Bitmap? = null
      var points: String? = null
      var delivered = false
      try {
          // Images that fail to decode stay in the array as null
          val images: Array<Bitmap>? = list.map {
                  val bit = BitmapFactory.decodeByteArray(it, 0, it.size)
                  bit
          }.toTypedArray()

          // The field of view is applied only when deviceAngleInfo supplies hfov. Otherwise the
          // stitcher keeps its current parameters.
          stitching.deviceAngleInfo?.hfov?.let { stitching.stitcher.setPicStitchParam(it, stitching.stitchParam) }
          img = stitching.stitcher.getStitchBitmapWithBitmaps(images)
          img?.let {
              stitching.stitchedWidth = it.width
              stitching.stitchedHeight = it.height
              points = stitching.stitcher.getAnglePointArrayString()
              // The file is written before anglePointArray is stored and before the listener gets
              // the bitmap.
              stitching.saveFile(it, points )
              stitching.anglePointArray = points
              delivered = true
              stitching.resultListener?.onResult(it)
              IoTLogger.i(TAG, "startStitching success $scope")
          }
      }catch (e: Throwable){
          IoTLogger.e(TAG, "startStitching failed $scope", e)
          if (!delivered) img = null
      }

      // img stays null both when the stitcher returns null and when it throws. A throw after img
      // is set and before the result is delivered clears it, so the listener is told through
      // onError.
      if (img == null){
          val iotSDKError =  IoTSDKError(ErrorCode.PANORAMIC_STITCHING_FAILED)
          IoTLogger.e(TAG, "startStitching failed img null $scope", iotSDKError)
          stitching.resultListener?.onError(iotSDKError)
      }
      // 即使未拼接成功也认为流程结束
      stitching.onPanoramicCompleted()
  }
}
