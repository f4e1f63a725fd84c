package com.talmerex.media.player.subtitle;

/**
 * One subtitle event from the native player: its type, raw data and the area it covers.
 */
public class SubtitleData {
    private int type;
    private byte[] data;
    private int x;
    private int y;
    private int width;
    private int height;

    public void setType(int type) {
        this.type = type;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
