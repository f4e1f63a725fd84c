package com.ixleto.MediaPlayer;

/**
 * Image watermark for playback and MP4 conversion: the logo file drawn over the picture. The field
 * name follows the native structure it is copied into.
 */
public class ParamLogoOsd {
    public String path_of_logo;
}
