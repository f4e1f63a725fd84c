package com.talmerex.robrtc.utils

import android.graphics.Bitmap
import android.graphics.Color
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream

object PgmLoader {

    /** Decodes a binary PGM (P5, 8-bit grey) into a bitmap with one grey pixel per map cell. */
    @JvmStatic
    @Throws(IOException::class)
    fun loadPgmToImageView(input: InputStream): Bitmap {
        val stream = BufferedInputStream(input)
        if (token(stream) != "P5") throw IOException("not a binary PGM (P5)")
        val width = token(stream).toInt()
        val height = token(stream).toInt()
        val maxValue = token(stream).toInt()
        if (maxValue > 255) throw IOException("16-bit PGM is not supported")
        val pixels = IntArray(width * height)
        for (i in pixels.indices) {
            val grey = stream.read()
            if (grey < 0) throw IOException("PGM data ends early")
            val v = grey * 255 / maxValue
            pixels[i] = Color.rgb(v, v, v)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** The next header token; '#' comments run to the end of the line. One whitespace ends it. */
    private fun token(stream: InputStream): String {
        val sb = StringBuilder()
        while (true) {
            val c = stream.read()
            if (c < 0) throw IOException("PGM header ends early")
            if (c == '#'.code) {
                while (stream.read().let { it >= 0 && it != '\n'.code }) {}
            } else if (Character.isWhitespace(c)) {
                if (sb.isNotEmpty()) return sb.toString()
            } else {
                sb.append(c.toChar())
            }
        }
    }
}
