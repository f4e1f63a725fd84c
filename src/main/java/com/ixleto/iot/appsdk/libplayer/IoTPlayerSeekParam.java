/*
 * Describes where playback should start. Only the begin time is required; everything else defaults
 * to normal, non-SD-card playback with end time 0 and no file or offset until set.
 */
package com.ixleto.iot.appsdk.libplayer;

import com.ixleto.iot.appsdk.libplayer.enums.IoTPlaybackTypeEnum;

/**
 * 回放参数：开始、结束时间（毫秒），SD 卡回放时的文件名与文件内偏移（毫秒）。
 */
public class IoTPlayerSeekParam {
    private long beginTime;
    private long endTime;
    private boolean playSDCard = false;
    /**
     * Stays TYPE_NORMAL unless setPlaybackType chooses another type.
     */
    private IoTPlaybackTypeEnum playbackType = IoTPlaybackTypeEnum.TYPE_NORMAL;
    private String filename = null;
    /**
     * Boxed so that null can mean no offset. getSeekPos returns the value as is, so callers must
     * check for null before unboxing.
     */
    private Integer seekPos = null;

    public IoTPlayerSeekParam(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isPlaySDCard() {
        return playSDCard;
    }

    public void setPlaySDCard(boolean playSDCard) {
        this.playSDCard = playSDCard;
    }

    public IoTPlaybackTypeEnum getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(IoTPlaybackTypeEnum playbackType) {
        this.playbackType = playbackType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Integer getSeekPos() {
        return seekPos;
    }

    public void setSeekPos(Integer seekPos) {
        this.seekPos = seekPos;
    }
}
