// Stand-in for the Huawei HMS scan kit's scanner screen (com.huawei.hms.hmsscankit), which no
// registry serves: the code's text is typed in and returned as HmsScan in extra "SCAN_RESULT",
// with "SCAN_RESULT_CODE" 0. Back returns nothing (RESULT_CANCELED).
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setHint("二维码内容");
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("SCAN_RESULT_CODE", 0);
            data.putExtra("SCAN_RESULT", new HmsScan(input.getText().toString()));
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(input);
        root.addView(confirm);
        setContentView(root);
    }
}
