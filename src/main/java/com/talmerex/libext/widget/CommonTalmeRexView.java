/*
 * Hosts a device live view that plays either a plain video stream or a point cloud, chosen per
 * device, and exposes playback, recording, screenshot, mute and two-way talk on top of it.
 * refreshLiveDevice tears down the previous session and reads the device's "streamType" property.
 * It then re-initializes the SDK player view and starts playback. In video mode the SDK player
 * renders nothing itself: encoded audio and video frames arrive through an encoded-data listener
 * and are pushed into arcPlayerView. In point-cloud mode a data channel delivers pose JSON and
 * point-cloud bytes to modelView. setModelPath must precede refreshLiveDevice, and destroy ends
 * the lifecycle.
 */
package com.talmerex.libext.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.talmerex.ext.databinding.CommonTalmeRexViewBinding;
import com.talmerex.libext.bean.TFBean;
import com.talmerex.libext.utils.CommonUtils;
import com.talmerex.libvideoplayer.ArcGLPlayerView;
import com.ixleto.MediaPlayer.POLARISMediaPlayer;
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger;
import com.ixleto.iot.appsdk.libplayer.IoTMediaPusher;
import com.ixleto.iot.appsdk.libplayer.IoTPlayerCtrl;
import com.ixleto.iot.appsdk.libplayer.IoTPlayerInterface;
import com.ixleto.iot.appsdk.libplayer.IoTPlayerParam;
import com.ixleto.iot.appsdk.libplayer.datachannel.DataChannelStateEnum;
import com.ixleto.iot.appsdk.libplayer.datachannel.IoTOnDataChannelListener;
import com.ixleto.iot.appsdk.libplayer.datachannel.OperateByDataChannel;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum;
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum;
import com.ixleto.iot.appsdk.libplayer.hook.AudioEncodedTypeEnum;
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener;
import com.ixleto.iot.appsdk.libplayer.hook.OnEncodedDataListener;
import com.ixleto.iot.appsdk.libplayer.hook.VideoEncodedTypeEnum;
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams;
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo;
import com.ixleto.iot.appsdk.libplayer.model.IoTPlayerViewInitParam;
import com.ixleto.iot.appsdk.libplayer.push.IoTPushStatusListener;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 支持点云的播放器，支持播放以及内部自行获取、设置点云数据
 *
 * <p> 控件集成，内置播放器的初始化，播放，仅支持纯视频流和纯点云 <p/>
 */
public class CommonTalmeRexView extends FrameLayout implements IIoTPlayerListener, IoTOnDataChannelListener {
    public static final String TAG = "CommonTalmeRexView";
    /**
     * Layout binding holding the three child views used throughout: iotPlayerView (SDK player),
     * arcPlayerView (renderer for video frames) and modelView (point-cloud surface).
     */
    private CommonTalmeRexViewBinding binding;

    // 视频播放控制器：播放的开始，停止及其回调
    private IoTPlayerCtrl mPlayerCtrl;

    //播放器的透传接口
    private IIoTPlayerListener ioTPlayerListener;

    // 设备信息
    private IoTDeviceInfo mIotDeviceInfo;

    //是否支持点云，默认不支持
    private boolean isPointCloud = false;

    //模型的路径
    private String modelPath = "";

    /**
     * Created only in point-cloud mode; destroyed at the start of every refreshLiveDevice call and
     * in destroy.
     */
    private OperateByDataChannel operateByDataChannel;

    //声音媒体发送器
    private IoTMediaPusher ioTMediaPusher;

    //确定是否是对讲中
    private boolean isTalking = false;

    //最后接收到视频消息的时间
    private long lastTime;

    //最后接收到视频帧的时间戳
    private long lastPts;

    /**
     * Each constructor inflates the layout via initView, so the child views exist before any
     * public method is called.
     */
    public CommonTalmeRexView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CommonTalmeRexView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonTalmeRexView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is attached to this view directly; the controller taken here belongs to the
     * uninitialized player and is replaced after init in refreshLiveDevice.
     */
    private void initView(Context context) {
        binding = CommonTalmeRexViewBinding.inflate(LayoutInflater.from(context), this, true);
        mPlayerCtrl = binding.iotPlayerView.getPlayerCtrl();
    }

    /**
     * Read only when refreshLiveDevice enters point-cloud mode, so it must be set before that
     * call; changing it later does not reload the current model.
     */
    public void setModelPath(String path) {
        this.modelPath = path;
    }

    /**
     * Null before the first refresh, after refreshLiveDevice(null) and after destroy.
     */
    public IoTDeviceInfo getIotDeviceInfo() {
        return mIotDeviceInfo;
    }

    public void refreshLiveDevice(DeviceInfo deviceInfo) {
        if (operateByDataChannel != null) {
            operateByDataChannel.destroy();
        }
        // Any talk session belongs to the previous device, so the pusher is released and startTalk
        // will build a new one for the new device.
        releasePusher();
        //设备为空时停止播放
        if (deviceInfo == null) {
            // stopLive runs before mIotDeviceInfo is cleared because it returns early when that
            // field is null; the old stream would otherwise keep playing.
            stopLive();
            mIotDeviceInfo = null;
            binding.modelView.setVisibility(GONE);
            binding.modelView.removeSurface();
            return;
        }
        mIotDeviceInfo = IoTDeviceInfo.copyFrom(deviceInfo);

        //解析当前是哪种模式
        String sType = "";
        // A missing key leaves sType empty, and only the exact value "pointcloud" selects
        // point-cloud mode; anything else falls back to video.
        if (deviceInfo.getThingProperties().containsKey("streamType")) {
            sType = deviceInfo.getThingProperties().get("streamType").toString();
        }
        isPointCloud = TextUtils.equals(sType, "pointcloud");

        // mIotDeviceInfo already points at the new device here, so this stops the current stream
        // before the player view is initialized again.
        stopLive();

        //初始化播放参数
        IoTPlayerViewInitParam iotPlayerViewInitParam = new IoTPlayerViewInitParam(VideoDecodeModeEnum.HARDWARE, mIotDeviceInfo);
        // The same channel parameters go to both the player init param and, in point-cloud mode,
        // the OperateByDataChannel instance.
        DataChannelParams params = new DataChannelParams();
        params.setOrder(false);
        params.setPriority(3);
        params.setOrder(false);
        iotPlayerViewInitParam.setDataChannelParams(params);

        if (isPointCloud) {
            //点云模式：通过数据通道接收点云数据
            operateByDataChannel = new OperateByDataChannel(getContext(), mIotDeviceInfo, 0L, 0, 0, 0, params);
            operateByDataChannel.setOnDataChannelListener(this);
            binding.modelView.setVisibility(VISIBLE);
            binding.modelView.setModel(modelPath);
            binding.modelView.showSurfaceView();
        } else {
            //视频模式：使用外部渲染
            iotPlayerViewInitParam.setExternalRenderer(true);
            binding.modelView.setVisibility(GONE);
            binding.modelView.removeSurface();
        }

        binding.iotPlayerView.init(iotPlayerViewInitParam);
        // Fetched again after init so that every later call (start, record, mute, listeners) uses
        // the controller of the freshly initialized view.
        mPlayerCtrl = binding.iotPlayerView.getPlayerCtrl();

        //设置接收原始数据
        mPlayerCtrl.setOnPlayerListener(this);
        mPlayerCtrl.setOnEncodedDataListener(new OnEncodedDataListener() {
            /**
             * 接收原始裸音频数据
             * @param audioEncodedTypeEnum 音频类型
             * @param sampleRate           采样率
             * @param channelNum           声道数
             * @param pts                  时间戳
             * @param data                 数据
             * @param size                 数据大小
             */
            @Override
            public void onAudioEncodedData(AudioEncodedTypeEnum audioEncodedTypeEnum, int sampleRate, int channelNum, long pts, byte[] data, int size) {
                Log.d(TAG, "receive onAudioEncodedData audioEncodedTypeEnum : " + audioEncodedTypeEnum
                        + ", sampleRate : " + sampleRate + ", channelNum : " + channelNum
                        + ", pts : " + pts + ", size : " + size);
                // Only five audio codecs map to a renderer key; frames of any other type are
                // dropped before reaching arcPlayerView.
                String key = null;
                if (audioEncodedTypeEnum == AudioEncodedTypeEnum.AUDIO_CODEC_ID_AAC) {
                    key = "AAC";
                } else if (audioEncodedTypeEnum == AudioEncodedTypeEnum.AUDIO_CODEC_ID_G711A) {
                    key = "G711A";
                } else if (audioEncodedTypeEnum == AudioEncodedTypeEnum.AUDIO_CODEC_ID_G711U) {
                    key = "G711U";
                } else if (audioEncodedTypeEnum == AudioEncodedTypeEnum.AUDIO_CODEC_ID_G726) {
                    key = "G726";
                } else if (audioEncodedTypeEnum == AudioEncodedTypeEnum.AUDIO_CODEC_ID_OPUS) {
                    key = "OPUS";
                }
                if(key == null ){
                    return;
                }
                binding.arcPlayerView.addAudioByte(key, sampleRate, channelNum, data, pts);
            }

            /**
             * 接收原始裸视频数据
             * @param videoEncodedTypeEnum 视频类型
             * @param pts                  时间戳
             * @param utcTime              UTC时间
             * @param data                 数据
             * @param size                 数据大小
             */
            @Override
            public void onVideoEncodedData(VideoEncodedTypeEnum videoEncodedTypeEnum, long pts, long utcTime, byte[] data, int size) {
                Log.d(TAG, "receive onVideoEncodedData videoEncodedTypeEnum : " + videoEncodedTypeEnum
                        + ", pts : " + pts + ", utcTime : " + utcTime + ", size : " + size);
                // Timing diagnostics only: e.g. pts 1000 followed by pts 1133 gives diffV 133,
                // which exceeds 100 and is logged with the extra line.
                Log.d(TAG, "Video latsTime diff: " + (System.currentTimeMillis() - lastTime));
                lastTime = System.currentTimeMillis();
                long diffV = pts - lastPts;
                Log.d(TAG, "Video latsPts diff: " + diffV + "     pts : " + pts);
                if (diffV > 100) {
                    Log.d(TAG, "Video latsPts diff > 100: " + diffV + "     pts : " + pts);
                }
                lastPts = pts;

                // Only H264 and H265 frames are passed on; other codec types return without
                // rendering.
                String key = null;
                if (videoEncodedTypeEnum == VideoEncodedTypeEnum.VIDEO_CODEC_ID_H264) {
                    key = "H264";
                } else if (videoEncodedTypeEnum == VideoEncodedTypeEnum.VIDEO_CODEC_ID_H265) {
                    key = "H265";
                }
                if(key == null ){
                    return;
                }
                binding.arcPlayerView.addVideoByte(key, data, pts);
            }

            /**
             * 接收自定义数据
             * @param data                 数据
             * @param size                 数据大小
             */
            @Override
            public void onCustomData(byte[] data, int size) {

            }
        });

        // Playback starts at the end, after the listeners are attached, so the first frames
        // already have a receiver.
        startLive();
    }

    /***
     * @功能描述: 开始播放
     */
    public void startLive() {
        // No-op until a device is set, so onResume before any refresh does nothing.
        if (mIotDeviceInfo == null) return;

        // The renderer is started before the SDK stream so it is running when the first forwarded
        // frames arrive.
        binding.arcPlayerView.start();

        if (mPlayerCtrl != null) {
            mPlayerCtrl.clearTracePaths();
            mPlayerCtrl.addTracePath(IoTPlayerTraceEnum.MSG_TRACE_LIVE_START);
            mPlayerCtrl.setPlaybackRate(1.0f);

            // Each start prepares an unmuted stream with audio enabled; muting afterwards is done
            // through setMute, which changes volume only.
            IoTPlayerParam param = new IoTPlayerParam();
            param.setMuted(false);
            param.setDisableAudioStream(false);
            mPlayerCtrl.prepare(param);
            mPlayerCtrl.start();
        }
    }

    /**
     * 设置模型的中心位置及旋转
     */
    public void setCenterAndRotation(double tx, double ty, double tz, double rx, double ry, double rz, double rw) {
        binding.modelView.setCenterAndRotation(tx, ty, tz, rx, ry, rz, rw);
    }

    /***
     * @功能描述: 停止播放
     */
    public void stopLive() {
        // Also a no-op without a device, which keeps onPause safe before the first refresh.
        if (mIotDeviceInfo == null) return;
        if (mPlayerCtrl != null) {
            mPlayerCtrl.stop();
        }
        binding.arcPlayerView.stop();
    }

    /**
     * The external listener is notified first, so it sees every state and code; the checks below
     * only add a log line for known codes, and any other code gets just the generic log.
     */
    @Override
    public void onPlayStateChanged(IoTPlayerStateEnum iotPlayerStateEnum, Integer code) {
        if (ioTPlayerListener != null) {
            ioTPlayerListener.onPlayStateChanged(iotPlayerStateEnum, code);
        }

        Log.e(TAG, "ioTPlayerStateEnum :" + iotPlayerStateEnum.name() + "   code:" + code);

        if (code == 100000) {
            Log.e(TAG, "直播建立连接失败");
            return;
        }

        if (code == 1000001) {
            Log.e(TAG, "P2P建立连接失败");
            return;
        }

        if (code == 1000003) {
            Log.e(TAG, "P2P播放失败");
            return;
        }

        if (code == 1000004) {
            Log.e(TAG, "P2P播放通道已达设备最大支持数量");
            return;
        }

        if (code == 1000008) {
            Log.e(TAG, "SDCard播放失败（交换sdp失败）");
            return;
        }

        if (code == 1000009) {
            Log.e(TAG, "SDCard播放通道已达设备最大支持数量");
            return;
        }

        if (code == 1000010) {
            Log.e(TAG, "当前流无效");
            return;
        }

        if (code == 1000011) {
            Log.e(TAG, "直播连接服务失败（播放设备超时）");
            return;
        }

        if (code == 1000012) {
            Log.e(TAG, "播放时长限制");
            return;
        }

        if (code == 1000013) {
            Log.e(TAG, "直播连接服务失败（交换sdp超时）");
            return;
        }

        if (code == 1000015) {
            Log.e(TAG, "SDCard播放已经没有数据\n");
            return;
        }

        if (code == 1000016) {
            Log.e(TAG, "获取云回看地址失败");
            return;
        }

        if (code == 1000017) {
            Log.e(TAG, "低功耗设备正在进入休眠，过程不能中断");
            return;
        }
    }

    /**
     * Forwarded unchanged to the external listener, if one is set.
     */
    @Override
    public void onPlayMessage(IoTPlayerMsgEnum iotPlayerMsgEnum, int extra) {
        if (ioTPlayerListener != null) {
            ioTPlayerListener.onPlayMessage(iotPlayerMsgEnum, extra);
        }
    }

    /**
     * Buffering notifications are ignored and not forwarded.
     */
    @Override
    public void onDataBuffered(long previousAmount) {

    }

    @Override
    public void onPlayerVideoSize(IoTPlayerInterface player, int width, int height) {
        if (ioTPlayerListener != null) {
            ioTPlayerListener.onPlayerVideoSize(player, width, height);
        }
    }

    /**
     * 捕捉截图
     */
    public void takeScreenshot(ArcGLPlayerView.ScreenshotCallback callback) {
        // The image comes from arcPlayerView, yet the call is skipped when no controller exists; a
        // null callback is silently ignored.
        if (mPlayerCtrl == null) {
            return;
        }

        if (callback == null) {
            return;
        }
        //使用mArcGLPlayerView的截图功能
        binding.arcPlayerView.takeScreenshot(callback);
    }

    /**
     * 开始录制
     */
    public void startRecord(String path) {
        //点云设备不录制
        if (!isPointCloud && mPlayerCtrl != null) {
            // Recording goes through the SDK controller to the given path; in point-cloud mode the
            // call does nothing.
            mPlayerCtrl.recordStart(path);
        }
    }

    /**
     * Unlike startRecord, this does not check the mode and always calls recordStop when a
     * controller exists.
     */
    public void stopRecord() {
        if (mPlayerCtrl != null) {
            mPlayerCtrl.recordStop();
        }
    }

    /**
     * 获取播放控制器
     */
    public IoTPlayerCtrl getPlayerCtrl() {
        return mPlayerCtrl;
    }

    /**
     * Returns false only when no device is set; otherwise true, with the push outcome reported
     * through the status listener rather than the return value.
     */
    public boolean startTalk(IoTPushStatusListener ioTPushStatusListener) {
        //开始对讲，先开始推流，再打开麦克风
        IoTLogger.d(TAG, "talk start ");
        if (mIotDeviceInfo == null) {
            return false;
        }

        if (ioTMediaPusher == null) {
            // The pusher is created on the first call for the current device and reused until the
            // device changes or the view is destroyed, so the status listener is bound only when it
            // is created. Later calls ignore their argument.
            ioTMediaPusher = new IoTMediaPusher(getContext(), mIotDeviceInfo);
            ioTMediaPusher.setPushStatusListener(ioTPushStatusListener);
        }
        ioTMediaPusher.startPush();
        ioTMediaPusher.setMicStatus(true);

        isTalking = true;
        return true;
    }

    /**
     * 设置播放器的重排序回调
     */
    public void setOnPOLARISReorderListener(POLARISMediaPlayer.OnPOLARISReorderListener onPOLARISReorderListener) {
        // Attached to the current controller only; refreshLiveDevice replaces mPlayerCtrl, so
        // calling this before a refresh leaves the listener on the old controller.
        if (mPlayerCtrl != null) {
            mPlayerCtrl.setOnPOLARISReorderListener(onPOLARISReorderListener);
        }
    }

    /**
     * The pusher is kept for reuse by the next startTalk; only releasePusher discards it.
     */
    public void stopTalk() {
        if (ioTMediaPusher != null) {
            ioTMediaPusher.stopPush();
        }
        isTalking = false;
    }

    /**
     * Releasing and nulling the pusher forces the next startTalk to create a new one bound to the
     * current device.
     */
    private void releasePusher() {
        if (ioTMediaPusher != null) {
            ioTMediaPusher.release();
            ioTMediaPusher = null;
        }
        isTalking = false;
    }

    /**
     * Set by startTalk and cleared by stopTalk, releasePusher, refreshLiveDevice and destroy.
     */
    public boolean isTalking() {
        return isTalking;
    }

    /**
     * 控件Resume
     */
    public void onResume() {
        // Restarts playback for the last device set; nothing happens after destroy because the
        // device is cleared there.
        startLive();
    }

    /**
     * 控件Pause
     */
    public void onPause() {
        // Stops playback without releasing anything, so onResume can restart it.
        stopLive();
    }

    /**
     * 设置静音
     */
    public void setMute(boolean isMute) {
        if (mPlayerCtrl != null) {
            // The controller takes a 0.0–1.0 volume while arcPlayerView's player takes 0–100, so
            // muting maps to 0.0 and 0, and unmuting to 1.0 and 100.
            mPlayerCtrl.setVolume(isMute ? 0.0f : 1.0f);
        }

        //播放设置为外部渲染，所以内置没有，需要在arcPlayer中设置
        binding.arcPlayerView.getArcPlayer().setVolume(isMute ? 0 : 100);
    }

    /**
     * 控件销毁的时候
     */
    public void destroy() {
        // Stop precedes destroy on the controller. Clearing the device afterwards turns later
        // startLive and stopLive calls into no-ops.
        if (mPlayerCtrl != null) {
            mPlayerCtrl.stop();
            mPlayerCtrl.destroy();
        }
        binding.arcPlayerView.release();
        releasePusher();
        mIotDeviceInfo = null;

        if (operateByDataChannel != null) {
            operateByDataChannel.destroy();
        }
    }

    @Override
    public void onStatusChange(DataChannelStateEnum dataChannelStateEnum, int i) {
        // Data-channel state changes are only logged.
        Log.d(TAG, "dataChannelStateEnum:" + dataChannelStateEnum.name() + "    " + "onStatusChange: " + i);
    }

    @Override
    public void onData(int type, byte[] data) {
        // Type 100 carries JSON text, decoded with the platform default charset (UTF-8 on
        // Android); type 101 carries raw point-cloud bytes; other types are ignored.
        if (type == 100) {
            String text = new String(data);
            Log.i(TAG, "datatchannel onData : " + text);
            JSONObject jsonObject = JSONObject.parseObject(text);
            String serviceId = jsonObject.getString("serviceId");
            // Only messages whose "serviceId" is "tf" are handled; their "data" field is parsed as
            // a JSON array of TFBean.DataDTO entries.
            if (TextUtils.equals(serviceId, "tf")) {
                TypeReference<ArrayList<TFBean.DataDTO>> TypeReference = new TypeReference<ArrayList<TFBean.DataDTO>>() {
                };
                List<TFBean.DataDTO> list = JSONObject.parseObject(jsonObject.getString("data"), TypeReference);
                if (!CommonUtils.isEmpty(list)) {
                    for (TFBean.DataDTO dDataDTO : list) {
                        // Only the camera_init to body transform moves the model; each matching
                        // entry is applied in list order.
                        if (TextUtils.equals(dDataDTO.frame_id, "camera_init") && TextUtils.equals(dDataDTO.child_frame_id, "body")) {
                            setCenterAndRotation(dDataDTO.translation.getX(), dDataDTO.translation.getY(), dDataDTO.translation.getZ(), dDataDTO.rotation.getX(), dDataDTO.rotation.getY(), dDataDTO.rotation.getZ(), dDataDTO.rotation.getW());
                        }
                    }
                }
            }
        } else if (type == 101) {
            //点云数据
            long time = System.currentTimeMillis();
            // Throttles point-cloud updates to one per 1000 ms: with lastTime at 0, frames at
            // 1000, 1400 and 2000 keep 1000 and 2000 and drop 1400.
            if ((time - lastTime)>= 1000) {
                lastTime = time;
                Log.i(TAG, "datatchannel onData dianyun: " + data.length);
                // 写入点云数据
                binding.modelView.addDianYunData(data);
            }
        }
    }

    /**
     * 获取视频帧的宽
     */
    public int getVideoWidth() {
        // Read from the renderer, so the size reflects frames forwarded to arcPlayerView.
        return binding.arcPlayerView.getVideoWidth();
    }

    /**
     * 获取视频帧的高
     */
    public int getVideoHeight() {
        return binding.arcPlayerView.getVideoHeight();
    }

    /**
     * 获得视频播放渲染器
     */
    public ArcGLPlayerView getArcPlayerView() {
        return binding.arcPlayerView;
    }

    /**
     * 是否点云设备
     */
    public boolean isPointCloud() {
        // Set on each non-null refresh; refreshLiveDevice(null) leaves the previous device's value
        // in place.
        return isPointCloud;
    }

    public void setOnPlayerListener(IIoTPlayerListener onPlayerListener) {
        // Only one listener is held; a new call replaces the previous one and null stops
        // forwarding.
        ioTPlayerListener = onPlayerListener;
    }
}
