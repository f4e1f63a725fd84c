/*
 * Carries the options a controller is prepared with: playerParam exposes the current set, and
 * prepare and preloadLiveStart take one. It implements Serializable, so an instance can travel as
 * an Intent or Bundle extra. Every option starts at a default: off, zero, null or, for the
 * background colour, 0xFF000000.
 */
package com.ixleto.iot.appsdk.libplayer;

import com.ixleto.MediaPlayer.ParamLogoOsd;

import java.io.Serializable;

/**
 * 播放参数：静音、是否拉取音视频流、缓冲、缓存、背景色、水印。
 * muted 为 null 时不改变当前音量。
 */
public class IoTPlayerParam implements Serializable {
    /**
     * This is a boxed Boolean, so getMuted can return null. Java code that unboxes it into a
     * boolean throws NullPointerException in that case.
     */
    private Boolean muted = null;
    private boolean disableVideoStream = false;
    private boolean disableAudioStream = false;
    private boolean playMultiLens = false;
    private boolean preload = false;
    private boolean liveBufferDynamic = false;
    private long liveBufferMaxSize = 0;
    private int faceOptionParam = 0;
    private long playerViewBgColor = 0xFF000000L;
    private String videoCachePath = null;
    private long playbackCacheSize = 0;
    private ParamLogoOsd imgWatermarkParam = null;
    private String waterMarkFontPath = null;

    public Boolean getMuted() {
        return muted;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    /**
     * The getter is named with get rather than is, so Kotlin reads it as the property
     * disableVideoStream, while isPlayMultiLens stays isPlayMultiLens.
     */
    public boolean getDisableVideoStream() {
        return disableVideoStream;
    }

    public boolean getDisableAudioStream() {
        return disableAudioStream;
    }

    public void setDisableAudioStream(boolean disableAudioStream) {
        this.disableAudioStream = disableAudioStream;
    }

    public boolean isPlayMultiLens() {
        return playMultiLens;
    }

    public boolean getPreload() {
        return preload;
    }

    public boolean getLiveBufferDynamic() {
        return liveBufferDynamic;
    }

    public long getLiveBufferMaxSize() {
        return liveBufferMaxSize;
    }

    public int getFaceOptionParam() {
        return faceOptionParam;
    }

    public long getPlayerViewBgColor() {
        return playerViewBgColor;
    }

    public String getVideoCachePath() {
        return videoCachePath;
    }

    public long getPlaybackCacheSize() {
        return playbackCacheSize;
    }

    public ParamLogoOsd getImgWatermarkParam() {
        return imgWatermarkParam;
    }

    public String getWaterMarkFontPath() {
        return waterMarkFontPath;
    }
}
