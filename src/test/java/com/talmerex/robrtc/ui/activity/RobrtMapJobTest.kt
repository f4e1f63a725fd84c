package com.talmerex.robrtc.ui.activity

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.widget.ImageView
import com.talmerex.robrtc.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The map screen: the map of src/main/assets (jueying.pgm, jueying.yaml) drawn, a tap on it logged as a map coordinate. */
@RunWith(RobolectricTestRunner::class)
class RobrtMapJobTest {
    @Test
    fun theAssetsMapIsDrawnAndATapGivesTheMapCoordinateOfThatPixel() {
        val map = Robolectric.buildActivity(RobrtMapActivity::class.java).setup().get().findViewById<ImageView>(R.id.iv_map)
        // 64 x 48 cells: unknown (205) around a room's walls (0) and its free floor (254)
        val cells = (map.drawable as BitmapDrawable).bitmap
        assertEquals(listOf(64, 48), listOf(cells.width, cells.height))
        assertEquals(listOf(205, 0, 254).map { Color.rgb(it, it, it) }, listOf(cells.getPixel(0, 0), cells.getPixel(4, 10), cells.getPixel(10, 20)))

        // a tap where the screen shows cell (10, 20): the origin (-1.6, -1.2) plus 0.05 m a cell, rows counted from the bottom
        val at = floatArrayOf(10.5f, 20.5f).also { map.imageMatrix.mapPoints(it) }
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0))
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0))
        assertEquals("Pixel: (10, 20)\nMap: (-1.100, 0.150) m", ShadowLog.getLogsForTag("MapCoord").single().msg)
    }
}
