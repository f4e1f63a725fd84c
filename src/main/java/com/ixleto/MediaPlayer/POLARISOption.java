package com.ixleto.MediaPlayer;

/**
 * Option ids for POLARISMediaPlayer.setOption/getOption and the RTC channel's setOption/getOption.
 * Render options sit in the 0x05000000 group, media options in 0x11000000, like the raw ids the
 * player passes elsewhere.
 */
public class POLARISOption {
    /** Zoom of the rendered picture in hundredths (150 = 1.5x). */
    public static final int POLARIS_RENDER_SCALE_RATIO = 0x05000010;
    /** Upper bound of the zoom in hundredths. */
    public static final int POLARIS_RENDER_MAX_SCALE_RATIO = 0x05000011;
    /** Background colour behind the picture, as an ARGB value. */
    public static final int POLARIS_RENDER_BACKGROUND_COLOR = 0x05000012;
    /** Rotation of the video in degrees: 0, 90, 180 or 270. */
    public static final int POLARIS_MEDIA_VIDEO_ROTATION_DEGREE = 0x11000010;
}
