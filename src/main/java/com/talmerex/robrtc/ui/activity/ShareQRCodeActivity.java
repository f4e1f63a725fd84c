/*
 * Generates a device-share QR code for the devices and permissions passed in the launching intent,
 * and counts down until the code expires. initParam reads both lists, and bindData asks the IoT
 * SDK for the share payload. On success, the whole response is serialized to JSON, encoded as a QR
 * bitmap, and a Timer is started that ticks once per second. The timer shows the time left, and
 * after expiry it dims the code and stops itself. mCountdownTimer is the only handle to the timer;
 * it is cancelled before a new one is created and again on destroy.
 */
package com.talmerex.robrtc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.talmerex.robrtc.base.BaseActivity;
import com.talmerex.robrtc.base.BasePresent;
import com.talmerex.robrtc.databinding.ActivityShareQrCodeBinding;
import com.talmerex.robrtc.utils.DatetimeUtils;
import com.talmerex.robrtc.utils.QRCodeUtil;
import com.talmerex.robrtc.utils.ToastUtils;
import com.talmerex.robrtc.utils.XSErrorUtils;
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback;
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse;
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils;
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceShareMgr;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GenerateShareQrCodeRsp;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareFailedDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShareQRCodeActivity extends BaseActivity<ActivityShareQrCodeBinding, BasePresent> implements View.OnClickListener {

    /**
     * Intent extra keys: start writes both lists under them and initParam reads them back.
     */
    public static final String PARAM_IOT_LIST = "param_iot_list";
    public static final String PARAM_PERMISSION_LIST = "param_permission_list";

    public ArrayList<String> mIotList;
    public ArrayList<String> mPermission;

    /**
     * The running countdown timer, or null when none is running.
     */
    private Timer mCountdownTimer;

    public static void start(Context context, ArrayList<String> iotList, ArrayList<String> permission) {
        Intent intent = new Intent(context, ShareQRCodeActivity.class);
        intent.putExtra(PARAM_IOT_LIST, iotList);
        intent.putExtra(PARAM_PERMISSION_LIST, permission);
        context.startActivity(intent);
    }

    @Override
    public ActivityShareQrCodeBinding getBinding() {
        return ActivityShareQrCodeBinding.inflate(getLayoutInflater());
    }

    @Override
    public BasePresent getPresent() {
        return new BasePresent();
    }


    @Override
    protected void initParam() {
        // These are unchecked casts of the Serializable extras back to the ArrayLists that start
        // put in.
        mIotList = (ArrayList<String>) getIntent().getSerializableExtra(PARAM_IOT_LIST);
        mPermission = (ArrayList<String>) getIntent().getSerializableExtra(PARAM_PERMISSION_LIST);
    }

    @Override
    protected void initView() {
        binding.ivBack.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        // 获取二维码
        getQrcodeKey();
    }


    /**
     * 生成分享二维码并启动失效倒计时
     */
    private void getQrcodeKey() {
        // 重置显示
        binding.tvCountDown.setText("");

        // The result arrives through the callback; view changes on success are posted with
        // runOnUiThread.
        DeviceShareMgr.generateShareQrCode(mIotList, mPermission, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, IoTSDKError ioTSDKError) {
                ToastUtils.toastError("获取二维码失败" + XSErrorUtils.Companion.getErrorMsg(ioTSDKError.getCode()));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                GenerateShareQrCodeRsp rsp = (GenerateShareQrCodeRsp) ioTResponse.getData();
                if (rsp == null) {
                    ToastUtils.toastError("获取二维码失败");
                    return;
                }
                // A partial failure still produces a code: each failed device's id and error code
                // are listed in one warning before the code is shown.
                List<ShareFailedDevice> failedList = rsp.getFailList();
                if (failedList != null && !failedList.isEmpty()) {
                    StringBuilder sb = new StringBuilder("存在分享失败的设备:");
                    for (ShareFailedDevice failedDevice : failedList) {
                        sb.append("\n")
                                .append(failedDevice.getIotId())
                                .append("\n")
                                .append(failedDevice.getCode())
                                .append("\n");
                    }
                    ToastUtils.toastWarn(sb.toString());
                }

                // The QR code holds the full response as JSON, drawn at 1000x1000. It is reset to
                // full opacity in case an earlier code was dimmed.
                runOnUiThread(() -> {
                    String rspData = JsonUtils.toJsonString(rsp);
                    Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(rspData, 1000, 1000);
                    binding.ivQRCode.setImageBitmap(bitmap);
                    binding.ivQRCode.setImageAlpha(255);

                    // Any earlier timer is cancelled first so two countdowns never update the same
                    // views.
                    stopCountdownTimer();
                    // 有效期最长 30 分钟
                    long expireTimeLocal = System.currentTimeMillis() + 30 * 60 * 1000;
                    // Expiry is the earlier of the server's expire time and 30 minutes from now,
                    // compared in the same millisecond units as currentTimeMillis. Example: a
                    // server expiry 45 minutes away gives a 30-minute countdown.
                    long expireTime = Math.min(rsp.getExpireTime(), expireTimeLocal);
                    mCountdownTimer = new Timer();
                    // The first tick runs at once (delay 0) and then every 1000 ms on the timer's
                    // own thread, so view updates are posted back to the UI thread.
                    mCountdownTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            long leftMs = expireTime - System.currentTimeMillis();
                            if (leftMs > 0) {
                                runOnUiThread(() ->
                                        binding.tvCountDown.setText(DatetimeUtils.formatEventTime(leftMs)));
                            } else {
                                // Cancelling from inside run makes this the last tick, so the
                                // expired state is shown once.
                                stopCountdownTimer();
                                runOnUiThread(() -> {
                                    binding.tvCountDown.setText("二维码已失效");
                                    // An alpha of 51 out of 255 (20%) greys out the expired code.
                                    binding.ivQRCode.setImageAlpha(51);
                                });
                            }
                        }
                    }, 0, 1000);
                });

            }
        });
    }

    private void stopCountdownTimer() {
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps its thread from posting updates to a destroyed activity.
        stopCountdownTimer();
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener.
        if (v == binding.ivBack) {
            finish();
        }
    }
}
