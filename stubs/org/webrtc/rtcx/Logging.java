// Stand-in for the RTC SDK's org.webrtc.rtcx.Logging: writes to android.util.Log, from the level
// set by enableLogToDebugOutput.
package org.webrtc.rtcx;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Severity level = Severity.LS_INFO;

    /**
     * Empty here, unlike WebRTC's Logging, whose call turns on time stamps in its native log.
     */
    public static void enableLogTimeStamps() {
    }

    public static void enableLogThreads() {
    }

    public static void enableLogToDebugOutput(Severity severity) {
        level = severity;
    }

    public static void d(String tag, String message) {
        if (level.ordinal() <= Severity.LS_INFO.ordinal()) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable e) {
        if (level.ordinal() <= Severity.LS_ERROR.ordinal()) {
            Log.e(tag, message, e);
        }
    }
}
