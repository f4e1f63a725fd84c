/*
 * A screen for managing the video streams configured on a device through the CommonDeviceInstance
 * singleton. initView wires four buttons to onClick, which either queries the stream list and
 * prints each stream's name and input paths into tvResult, or takes URL text from etUrl (and from
 * etUrl2 for update) to add, remove or replace a stream. Add, remove and update report the boolean
 * outcome of an IPanelCallback with a success or failure toast and a log line. Each success toast
 * also tells the user to wait for the device to restart.
 */
package com.talmerex.robrtc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talmerex.libext.bean.ConfigData;
import com.talmerex.libext.manage.CommonDeviceInstance;
import com.talmerex.libext.manage.VideoStreamManage;
import com.talmerex.robrtc.base.BaseActivity;
import com.talmerex.robrtc.base.BasePresent;
import com.talmerex.robrtc.databinding.ActivityStreamManageBinding;
import com.talmerex.robrtc.utils.ToastUtils;
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo;
import com.ixleto.iot.appsdk.libthing.PanelDevice;
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;

import java.util.ArrayList;

public class StreamManageActivity extends BaseActivity<ActivityStreamManageBinding, BasePresent> implements View.OnClickListener {
     public static final String TAG = "StreamManageActivity";
     public static final String PARAM_DEVICE ="PARAM_DEVICE";
     public static final String PARAM_LAND ="PARAM_LAND";
     /**
      * Defaults to landscape; start() sends a landscape flag under PARAM_LAND.
      */
     private boolean mIsLandMode = true;
    private IoTDeviceInfo mParentDeviceInfo;
    private PanelDevice mPanelDevice;
    /**
     * Puts the chosen child DeviceInfo under PARAM_DEVICE and the landscape flag under PARAM_LAND
     * into the launching intent.
     */
    public static void start(Context context, DeviceInfo child, boolean isLandMode) {
        Intent intent = new Intent(context, StreamManageActivity.class);
        intent.putExtra(PARAM_DEVICE,  child);
        intent.putExtra(PARAM_LAND, isLandMode);
        context.startActivity(intent);
    }

    @Override
    public ActivityStreamManageBinding getBinding() {
        return ActivityStreamManageBinding.inflate(getLayoutInflater());
    }

    @Override
    public BasePresent getPresent() {
        return new BasePresent();
    }

    @Override
    protected void initParam() {

    }

    @Override
    protected void initView() {

        binding.tvQuery.setOnClickListener(this);
        binding.tvAdd.setOnClickListener(this);
        binding.tvRemove.setOnClickListener(this);
        binding.tvUpdate.setOnClickListener(this);
    }

    @Override
    protected void bindData() {

    }

    @Override
    public void onClick(View view) {
        if (view == binding.tvQuery){
            // The listener reports either a list of streams or a bare failure with no detail.
            CommonDeviceInstance.getInstance().queryVideoStream(new VideoStreamManage.IVideoStreamManageListener() {
                @Override
                public void getStreamSuccess(ArrayList<ConfigData.StreamDTO> list) {
                    // For stream "a" with inputs p1 and p2 and stream "b" with no video, the text
                    // is "Name: a\nPath: p1\nPath: p2\nName: b\n"; a stream whose video or input
                    // is null still gets its Name line, and an empty list yields an empty string.
                    StringBuilder fullText = new StringBuilder();
                    for (ConfigData.StreamDTO streamDTO : list) {
                        fullText.append("Name: ").append(streamDTO.name).append("\n");
                        if (streamDTO.video != null && streamDTO.video.input != null) {
                            for (ConfigData.StreamDTO.VideoDTO.InputDTO videoData : streamDTO.video.input) {
                                fullText.append("Path: ").append(videoData.path).append("\n");
                            }
                        }
                    }
                    // tvResult is set directly from the callback, replacing any earlier query
                    // output.
                    binding.tvResult.setText(fullText.toString());
                    Log.d(TAG,"getStreamSuccess: " + fullText);
                    ToastUtils.toastSuccess("查询成功");
                }

                @Override
                public void getStreamFail() {
                    ToastUtils.toastError("查询失败");
                }
            });
        }else if (view == binding.tvAdd){
            // Empty URL text aborts silently, with no toast and no request.
            String url = binding.etUrl.getText().toString();
            if (TextUtils.isEmpty(url)){
                return;
            }
            // The add call takes a list, so the single URL is wrapped in a one-element list.
            ArrayList<String> addData = new ArrayList<>();
            addData.add(url);
            CommonDeviceInstance.getInstance().addVideoStream(addData, new IPanelCallback() {
                @Override
                public void onComplete(boolean status, Object resp) {
                    if (status){
                        ToastUtils.toastSuccess("添加成功，等待设备重启");
                    }else {
                        ToastUtils.toastError("添加失败");
                    }
                    Log.d(TAG,"onComplete: " +  status);
                }
            });
        }else if (view == binding.tvRemove){
            String url = binding.etUrl.getText().toString();
            if (TextUtils.isEmpty(url)){
                return;
            }
            // The removal request also takes a list, holding just the typed URL.
            ArrayList<String> addData = new ArrayList<>();
            addData.add(url);
            CommonDeviceInstance.getInstance().removeVideoStream(addData, new IPanelCallback() {
                @Override
                public void onComplete(boolean status, Object resp) {
                    if (status){
                        ToastUtils.toastSuccess("删除成功，等待设备重启");
                    }else {
                        ToastUtils.toastError("删除失败");
                    }
                    Log.d(TAG,"onComplete: " +  status);
                }
            });
        }else if (view == binding.tvUpdate){
            String url = binding.etUrl.getText().toString();
            String url2 = binding.etUrl2.getText().toString();
            // Both fields must be non-empty; they are passed as two separate strings, etUrl first
            // and etUrl2 second, not as a list.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url2)){
                return;
            }
            CommonDeviceInstance.getInstance().updateVideoStream(url, url2, new IPanelCallback() {
                @Override
                public void onComplete(boolean status, Object resp) {
                    // Only status decides the toast; resp is not read here.
                    if (status){
                        ToastUtils.toastSuccess("更新成功，等待设备重启");
                    }else {
                        ToastUtils.toastError("更新失败");
                    }
                    Log.d(TAG,"onComplete: " +  status);
                }
            });
        }
    }
}
