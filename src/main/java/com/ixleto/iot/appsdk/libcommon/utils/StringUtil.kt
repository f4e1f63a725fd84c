/*
 * Pads strings to a minimum length.
 */
package com.ixleto.iot.appsdk.libcommon.utils

object StringUtil {
    /**
     * 在末尾补 padChar 直到长度至少为 length
     */
    @JvmStatic
    fun padEnd(text: String, length: Int, padChar: Char): String {
        // Returns the text unchanged when it is already long enough, including for a length of
        // zero or below. For example, ("ab", 5, '0') gives "ab000".
        if (length <= text.length) return text
        return text.padEnd(length, padChar)
    }
}
