package com.ixleto.MediaPlayer;

/**
 * External stream reader handed to the native player (setExtStreamIo); the native side calls it.
 */
public interface IExtStrmIo {
}
