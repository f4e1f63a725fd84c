package com.talmerex.robrtc.utils

/**
 * Audio sampling for talk: the callbacks of a recording and of its WAV encoding.
 */
class AudioSampler {

    interface IAudioSamplerListener {
        /** The raw PCM recording is finished. */
        fun onAudioRecorderSuccess()

        /** originPath (PCM) has been encoded into encodePath (WAV). */
        fun onAudioEncodeSuccess(originPath: String, encodePath: String)
    }
}
