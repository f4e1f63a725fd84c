// Stand-in for the Huawei HMS scan kit (com.huawei.hms.hmsscankit), which no registry serves: the
// camera is a device, so startScan opens ScanActivity, where the code's text is typed in.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    private ScanUtil() {
    }

    /** The result comes to activity.onActivityResult(requestCode, RESULT_OK, data). */
    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent(activity, ScanActivity.class), requestCode);
    }
}
