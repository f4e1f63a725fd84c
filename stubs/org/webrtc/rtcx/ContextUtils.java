// Stand-in for the RTC SDK's org.webrtc.rtcx.ContextUtils (its Java part is not in this project):
// keeps the application context that the channel modules hand in.
package org.webrtc.rtcx;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
