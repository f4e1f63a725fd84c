/*
 * ZXing's QRCodeWriter yields a bit matrix of the requested size, which is copied into an ARGB
 * bitmap.
 */
package com.talmerex.robrtc.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QRCodeUtil {

    /**
     * Black modules on white, width x height pixels, UTF-8 content, a one-module margin.
     */
    @JvmStatic
    fun createQRCodeBitmap(content: String, width: Int, height: Int): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        // Pixel index it is column it % width and row it / width: with width 200, index 401 is (1,
        // 2).
        val pixels = IntArray(width * height) { if (matrix.get(it % width, it / width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
