/*
 * Hosts the commonTalmeRexView from FlPointCloudVideoBinding and forwards live, record, talk,
 * screenshot and mute calls to it. It registers itself as that view's player listener and as the
 * push-status listener for talk. Player state drives the shared flags: PLAYING or BUFFERING_END
 * sets isPlaying and starts a one-second timer that rewrites tvMsg with trace text, and any other
 * state clears the flag and cancels the timer. refreshLiveDevice hands a device to the inner view
 * and then looks up that device's live play strategy, which sets mPlayStrategyMode. Recording is
 * allowed only while playing and outside point-cloud mode, and isRecording is cleared by
 * stopRecord or by the recorder's file-path or error callback.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmerex.libvideoplayer.ArcGLPlayerView;
import com.talmerex.robrtc.R;
import com.talmerex.robrtc.RobRtcApplication;
import com.talmerex.robrtc.databinding.FlPointCloudVideoBinding;
import com.talmerex.libext.utils.BitmapUtils;
import com.talmerex.robrtc.utils.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.ixleto.MediaPlayer.POLARISMediaPlayer;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener;
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils;
import com.ixleto.iot.appsdk.libplayer.IoTPlayerCtrl;
import com.ixleto.iot.appsdk.libplayer.IoTPlayerInterface;
import com.ixleto.iot.appsdk.libplayer.enums.ChannelModeEnum;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerMsgEnum;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum;
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTraceEnum;
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlayerListener;
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo;
import com.ixleto.iot.appsdk.libplayer.push.IoTPushStatusListener;
import com.ixleto.iot.appsdk.libplayer.push.PushErrorEnum;
import com.ixleto.iot.appsdk.libplayer.push.PushStateEnum;
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceEntityMgr;
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategy;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.PlayStrategyItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Wraps commonTalmeRexView with live, record, talk and screenshot controls. It receives player
 * state callbacks and talk (push) status callbacks itself.
 */
public class PointCloudVideoView extends FrameLayout implements IIoTPlayerListener, IoTPushStatusListener {
    public static final String TAG = "PointCloudVideoView";
    /**
     * Created in initView, and every public method reaches the inner player view through it.
     */
    private FlPointCloudVideoBinding binding;
    /**
     * Subscription of the one-second trace refresh timer; it is replaced on each playing state and
     * disposed through cancelDispose.
     */
    private Disposable mDisposable;
    /**
     * Starts as NONE and is set by getDeviceEntity to P2P, CMS or AUTO from the device's strategy
     * list.
     */
    private int mPlayStrategyMode = ChannelModeEnum.NONE.getValue();
    /**
     * Set true once startRecord hands a path to the player, and cleared by stopRecord or by the
     * recorder's file-path or error callback.
     */
    private boolean isRecording = false;
    /**
     * Receives follow choices from the more menu; while it is null, menu choices are ignored.
     */
    private IMoreListener mIMoreListener;
    /**
     * Mirrors the last player state: true only after PLAYING or BUFFERING_END. It gates
     * startRecord.
     */
    private boolean isPlaying;


    /**
     * All three constructors run initView, so the binding exists once construction returns.
     */
    public PointCloudVideoView(Context context) {
        super(context);
        initView(context);
    }


    public PointCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PointCloudVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true adds the layout as this frame's child.
        binding = FlPointCloudVideoBinding.inflate(LayoutInflater.from(context), this, true);
        // Points the inner view at a .glb model in the model/test folder under the app's external
        // Downloads directory.
        binding.commonTalmeRexView.setModelPath(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/model/test/X30_White.glb");
        // Player state, message and video-size callbacks from the inner view arrive at this class.
        binding.commonTalmeRexView.setOnPlayerListener(this);


        // The more button opens a bottom list with two entries, start follow and stop follow.
        binding.ivMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                new XPopup.Builder(getContext())
                        .asBottomList("更多",
                                new String[]{"开始跟随", "停止跟随"}, new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        // Position 0 passes the inner view's current device info
                                        // to startFollow, and position 1 calls stopFollow.
                                        if (mIMoreListener != null) {
                                            if (position == 0) {
                                                mIMoreListener.startFollow(binding.commonTalmeRexView.getIotDeviceInfo());
                                            } else if (position == 1) {
                                                mIMoreListener.stopFollow();
                                            }
                                        }
                                    }
                                })
                        .show();
            }
        });



    }

    /**
     * The strategy lookup runs after the inner view is refreshed, and it reads its iotId from the
     * inner view's current device info.
     */
    public void refreshLiveDevice(DeviceInfo deviceInfo) {
        binding.commonTalmeRexView.refreshLiveDevice(deviceInfo);
        getDeviceEntity();
    }


    /**
     * Also called from onResume.
     */
    public void startLive() {
        binding.commonTalmeRexView.startLive();
    }

    /**
     * Also called from onPause.
     */
    public void stopLive() {
        binding.commonTalmeRexView.stopLive();
    }


    public void destroy() {
        binding.commonTalmeRexView.destroy();
    }

    /**
     * Runs before each new timer and on every non-playing state, so at most one refresh timer
     * ticks at a time.
     */
    private void cancelDispose() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onPlayStateChanged(IoTPlayerStateEnum ioTPlayerStateEnum, Integer errorCode) {
        Log.e(TAG, "ioTPlayerStateEnum :" + ioTPlayerStateEnum.name() + "   code:" + errorCode);
        // PLAYING and BUFFERING_END both count as playing; every other state, errors included,
        // stops the refresh.
        if (ioTPlayerStateEnum == IoTPlayerStateEnum.PLAYING || ioTPlayerStateEnum == IoTPlayerStateEnum.BUFFERING_END) {
            isPlaying = true;
            // The old timer is disposed before the new one is made, so repeated playing callbacks
            // leave one subscription, not several.
            cancelDispose();
            // The first tick comes one second after subscribing. Ticks are moved to the main
            // thread because the text view is updated there.
            mDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Throwable {
                            // Rebuilds the whole overlay text on each tick from the current player
                            // controller.
                            binding.tvMsg.setText(updatePlayerTraceMsg(binding.commonTalmeRexView.getPlayerCtrl()));
                        }
                    });
        } else {
            isPlaying = false;
            cancelDispose();
        }
    }

    /**
     * 获取设备参数
     */
    private void getDeviceEntity() {
        // Requests the LIVE_PLAY_STRATEGY entity for the current device; the answer arrives in
        // onResult as a JSON string.
        DeviceEntityMgr.getDeviceEntity(binding.commonTalmeRexView.getIotDeviceInfo().getIotId(), DeviceEntityEnum.LIVE_PLAY_STRATEGY, new OnResultListener<String>() {
            @Override
            public void onResult(String data) {
                PlayStrategy playStrategy = JsonUtils.parseJson(data, PlayStrategy.class);
                // A response that does not parse, or that has no strategy list, leaves
                // mPlayStrategyMode unchanged.
                if (playStrategy == null || playStrategy.getStrategies() == null) return;
                boolean hasP2P = false;
                boolean hasCMS = false;
                // Scans every entry and compares its type, ignoring case, with the P2P and CMS
                // labels.
                for (PlayStrategyItem strategyItem : playStrategy.getStrategies()) {
                    if (strategyItem.getType().equalsIgnoreCase(ChannelModeEnum.P2P.getLabel())) {
                        hasP2P = true;
                    }

                    if (strategyItem.getType().equalsIgnoreCase(ChannelModeEnum.CMS.getLabel())) {
                        hasCMS = true;
                    }
                }

                // Later checks override earlier ones: P2P alone gives P2P, CMS alone gives CMS,
                // both give AUTO, and neither keeps the previous value. For example, types [p2p,
                // cms] set P2P, then CMS, then AUTO.
                if (hasP2P) {
                    mPlayStrategyMode = ChannelModeEnum.P2P.getValue();
                }
                if (hasCMS) {
                    mPlayStrategyMode = ChannelModeEnum.CMS.getValue();
                }
                if (hasCMS && hasP2P) {
                    mPlayStrategyMode = ChannelModeEnum.AUTO.getValue();
                }
            }

            // Errors are ignored, so the previous strategy mode stays in place.
            @Override
            public void onError(IoTSDKError ioTSDKError) {

            }
        });
    }

    /**
     * Player messages and video-size reports are not acted on by this view.
     */
    @Override
    public void onPlayMessage(IoTPlayerMsgEnum msg, int retCode) {

    }

    @Override
    public void onPlayerVideoSize(IoTPlayerInterface player, int width, int height) {

    }

    /**
     * Builds the overlay text: the controller's trace path, then resolution, bitrate, frame rate
     * and codec name. A null controller yields an empty builder. The bitrate is divided by 1024
     * for the kbps figure, so 2097152 shows as 2048.
     */
    public StringBuilder updatePlayerTraceMsg(IoTPlayerCtrl playerCtrlTmp) {
        StringBuilder sb = new StringBuilder();
        if (playerCtrlTmp != null) {

            // Find the enum that matches the current strategy mode.
            ChannelModeEnum.getEntries().stream().filter(channelModeEnum -> channelModeEnum.getValue() == mPlayStrategyMode).findFirst();


            if (playerCtrlTmp != null) {
                sb.append(playerCtrlTmp.getTracePathMsg(getTraceTextMapper(), 10));

                // Bitrate and frame-rate labels come from application resources, while the
                // resolution and decoder labels are fixed text.
                String bitrate = RobRtcApplication.getApplication().getString(R.string.bitrate);
                String frame_rate = RobRtcApplication.getApplication().getString(R.string.frame_rate);

                sb.append("\n分辨率:\t").append(binding.commonTalmeRexView.getVideoWidth()).append(" x ").append(binding.commonTalmeRexView.getVideoHeight());
                sb.append("\n").append(bitrate).append("\t").append(binding.commonTalmeRexView.getArcPlayerView().getBitrate() / 1024).append(" kbps\n");
                sb.append(frame_rate).append("\t").append(binding.commonTalmeRexView.getArcPlayerView().getFps()).append(" fps").append("\n解码器：\t");
                sb.append(binding.commonTalmeRexView.getArcPlayerView().getCodecName());
            }
        }
        return sb;
    }

    /**
     * Maps each player trace event to a localized label. The map is built anew on every call, so
     * each one-second refresh resolves all these resources again. Map.ofEntries returns an
     * immutable map and rejects repeated keys.
     */
    private Map<IoTPlayerTraceEnum, String> getTraceTextMapper() {
        return Map.ofEntries(
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_LIVE_START, getContext().getString(R.string.start_live)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_PLAYBACK_START, getContext().getString(R.string.cloud_playback)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_PLAYBACK_SDCARD_START, getContext().getString(R.string.sdcard_playback)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_PLAYBACK_RENDER, getContext().getString(R.string.player_render)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_CMS_LOCAL_SDP, getContext().getString(R.string.cms_local_sdp)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_CMS_REMOTE_SDP, getContext().getString(R.string.cms_remote_sdp)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_CMS_CONNECT_SUCCESS, getContext().getString(R.string.cms_connected)),

                // Information about the CMS playing mode
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_CMS_PLAY_MODE, getContext().getString(R.string.cms_play)),

                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_CMS_RENDER, getContext().getString(R.string.cms_render)),

                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_URL_START, getContext().getString(R.string.request_playback_url)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_URL_END, getContext().getString(R.string.response_playback_url)),

                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_P2P_PLAY_MODE, getContext().getString(R.string.p2p_play)),

                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_P2P_LOCAL_SDP, getContext().getString(R.string.p2p_local_sdp)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_P2P_REMOTE_SDP, getContext().getString(R.string.p2p_remote_sdp)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_P2P_CONNECT_SUCCESS, getContext().getString(R.string.p2p_connected)),

                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_P2P_RENDER, getContext().getString(R.string.p2p_render)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_P2P_LIMIT, getContext().getString(R.string.p2p_limit)),
                Map.entry(IoTPlayerTraceEnum.MSG_TRACE_P2P_PLAY_FAILED, getContext().getString(R.string.p2p_failed))
        );
    }


    /**
     * Hides with INVISIBLE rather than GONE, so the message area keeps its layout space.
     */
    public void setMsgVisible(boolean visible) {
        binding.tvMsg.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public boolean isMsgVisible() {
        return binding.tvMsg.getVisibility() == VISIBLE;
    }

    /**
     * Does nothing without a player controller. Otherwise it shows a start toast, and the capture
     * is saved later in the callback.
     */
    public void screenShot() {
        if (binding.commonTalmeRexView.getPlayerCtrl() != null) {
            ToastUtils.toastSuccess("开始截图");
			binding.commonTalmeRexView.takeScreenshot(new ArcGLPlayerView.ScreenshotCallback() {
				@Override
				public void onScreenshotTaken(Bitmap bitmap) {
					// The file name is epoch millis, an underscore, the device name and .png;
					// millis 1234 with device cam gives 1234_cam.png.
					String path = BitmapUtils.saveBitmap(bitmap, System.currentTimeMillis() + "_" + binding.commonTalmeRexView.getIotDeviceInfo().getDeviceName() + ".png");
					// An empty path means the save failed. Only a saved file is added to the
					// gallery.
					if (!TextUtils.isEmpty(path)) {
						BitmapUtils.saveImageToGallery(getContext(), path, "image/png");
						ToastUtils.toastSuccess("保存成功");
					} else {
						ToastUtils.toastError("截图失败");
					}
				}
			});

        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Returns false at once in point-cloud mode or when not playing. With no player controller, it
     * returns the current isRecording value unchanged.
     */
    public boolean startRecord() {
        if (binding.commonTalmeRexView.isPointCloud() || !isPlaying) {
            return false;
        }

        if (binding.commonTalmeRexView.getPlayerCtrl() != null) {
            try {
                // The mux listener is installed before recording starts, so progress,
                // finished-file and error callbacks are all caught. An exception while installing
                // it is only printed, and recording still proceeds.
                binding.commonTalmeRexView.setOnPOLARISReorderListener(new POLARISMediaPlayer.OnPOLARISReorderListener() {
                    @Override
                    public void onPOLARISReorderCallback(POLARISMediaPlayer polarisMediaPlayer, int infoType, int progress, String filePath) {
                        // Handle recording callback.
                        Log.d(TAG, "onPOLARISReorderCallback" +
                                infoType + " ,progress : " + progress
                        );
                        if (infoType == POLARISMediaPlayer.POLARIS_MP4_MUX_PROGRESS) {
                            // 正在录像中
                            Log.d(TAG, "onPOLARISReorderCallback" +
                                    " progress : " + progress
                            );
                        } else if (infoType == POLARISMediaPlayer.POLARIS_MP4_MUX_FILEPATH) {
                            // 录像成功，保存到相册
                            Log.d(TAG, "onPOLARISReorderCallback" +
                                    " progress : " + progress +
                                    " ,FilePath : " + filePath
                            );
                            // On the file-path callback, the finished MP4 is added to the gallery
                            // and the recording flag is cleared.
                            BitmapUtils.saveVideoToGallery(getContext(), filePath, "video/mp4");
                            isRecording = false;
                        } else if (infoType == POLARISMediaPlayer.POLARIS_MP4_MUX_ERROR) {
                            // 录像失败。回调提示录像失败
                            ToastUtils.toastError("录像失败");
                            // A mux error also clears the flag, so startRecord can be tried again.
                            isRecording = false;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            String dcimPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM
            ).getAbsolutePath();
            // The name is the device name followed directly by epoch millis and .mp4 in public
            // DCIM; cam with 1234 gives cam1234.mp4.
            String videoPath = dcimPath + "/" + binding.commonTalmeRexView.getIotDeviceInfo().getDeviceName() + System.currentTimeMillis() + ".mp4";
            binding.commonTalmeRexView.startRecord(videoPath);
            // The flag is set as soon as the path is handed over; the real finish or failure
            // arrives later through the mux callback.
            isRecording = true;
        }

        return isRecording;
    }

    private IoTPlayerCtrl getPlayerCtrl() {
        return binding.commonTalmeRexView.getPlayerCtrl();
    }

    /**
     * The flag is cleared whether or not a controller existed to stop.
     */
    public void stopRecord() {
        if (binding.commonTalmeRexView.getPlayerCtrl() != null) {
            binding.commonTalmeRexView.stopRecord();
        }
        isRecording = false;
    }

    /**
     * Passes this view as the push-status listener, so talk errors return to onStatusChange. The
     * boolean result comes from the inner view.
     */
    public boolean startTalk() {
        return binding.commonTalmeRexView.startTalk(this);
    }

    public void stopTalk() {
        binding.commonTalmeRexView.stopTalk();
    }

    /**
     * Only STATE_ERROR is acted on: a busy code shows a warning toast, any other code shows an
     * error toast, and both cases stop talk.
     */
    @Override
    public void onStatusChange(PushStateEnum pushStateEnum, int errorCode) {
        Log.d(TAG, "status:" + pushStateEnum.name() + "    code: " + errorCode);
        switch (pushStateEnum) {
            case STATE_ERROR: {
                if (errorCode == PushErrorEnum.ERROR_TALK_BUSY.getValue()) {
                    ToastUtils.toastWarn("有人正在通话，请稍后再试");
                } else {
                    ToastUtils.toastError("通话失败，请稍后再试");
                }
                stopTalk();
            }
            break;
            default:
                break;
        }
    }

    public boolean isTalking() {
        return binding.commonTalmeRexView.isTalking();
    }


    /**
     * Resuming restarts live playback and pausing stops it.
     */
    public void onResume() {
        startLive();
    }

    public void onPause() {
        stopLive();
    }

    public ArcGLPlayerView getPlayer() {
        return binding.commonTalmeRexView.getArcPlayerView();
    }

    /**
     * Mutes or unmutes both players. The controller takes a 0 to 1.0 volume and is skipped when
     * absent, while the inner ArcPlayer takes 0 to 100 and is always set.
     */
    public void setMute(boolean mute) {
        if (binding.commonTalmeRexView.getPlayerCtrl() != null) {
            binding.commonTalmeRexView.getPlayerCtrl().setVolume(mute ? 0 : 1.0f);
        }
        binding.commonTalmeRexView.getArcPlayerView().getArcPlayer().setVolume(mute ? 0 : 100);
    }


    /**
     * Callbacks for the more menu's follow entries; startFollow receives the device info current
     * at the moment of selection.
     */
    public interface IMoreListener {
        void startFollow(IoTDeviceInfo iotDeviceInfo);

        void stopFollow();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public IoTDeviceInfo getIotDeviceInfo() {
        return binding.commonTalmeRexView.getIotDeviceInfo();
    }

    /**
     * Replaces any previous listener; passing null makes the menu choices do nothing.
     */
    public void setIMoreListener(IMoreListener moreListener) {
        mIMoreListener = moreListener;
    }
}
