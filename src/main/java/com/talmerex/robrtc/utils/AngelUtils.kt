package com.talmerex.robrtc.utils

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Joystick helpers for stick axes from -1 to 1, y pointing down as on a gamepad.
 */
object AngelUtils {

    /**
     * The dominant axis: 0 forward (up), 1 left, 2 back (down), 3 right
     */
    @JvmStatic
    fun getDirection(x: Float, y: Float): Int {
        return if (abs(y) >= abs(x)) {
            if (y <= 0f) 0 else 2
        } else {
            if (x < 0f) 1 else 3
        }
    }

    /**
     * How far the stick is pushed, from 0 to 1
     */
    @JvmStatic
    fun getPercent(x: Float, y: Float): Float {
        return min(1f, sqrt(x * x + y * y))
    }
}
