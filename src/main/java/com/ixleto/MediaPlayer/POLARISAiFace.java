package com.ixleto.MediaPlayer;

/**
 * One face found in a frame, filled by native code into PlayerShowCallback.DataImage.facesArr.
 */
public class POLARISAiFace {
}
