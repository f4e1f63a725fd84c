package com.ixleto.MediaPlayer;

/**
 * Log sink handed to the native player and converter (setExtLogHandle); the native side calls it.
 */
public interface IExtLogHandle {
}
