/*
 * Builds the JSON extra-info string for signaling and issues sequence numbers from one atomic
 * counter shared by every caller in the process.
 */
package com.ixleto.iot.appsdk.libsignaling.util

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import java.util.concurrent.atomic.AtomicInteger

object SignalingHelper {

    private val sequence = AtomicInteger(0)

    fun generateExtraInfo(appKey: String, clientUniqueKey: String): String {
        val extraMap = HashMap<String, String>()
        extraMap["appKey"] = appKey
        // An empty client key is left out of the map entirely rather than written as an empty
        // value.
        if (!TextUtils.isEmpty(clientUniqueKey)) {
            extraMap["clientUniqueKey"] = clientUniqueKey
        }
        return JsonUtils.toJsonString(extraMap)
    }

    // Current time in milliseconds combined with a rolling counter.
    fun getUniqueSeq(): Long = System.currentTimeMillis() * 100000 + sequence.incrementAndGet() % 100000
}
