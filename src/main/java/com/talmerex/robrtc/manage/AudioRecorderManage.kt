package com.talmerex.robrtc.manage

import com.talmerex.robrtc.RobRtcApplication
import com.talmerex.robrtc.utils.AudioSampler
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Keeps the talk recording (16 kHz, mono, 16-bit PCM in the cache folder) and encodes it to WAV.
 */
class AudioRecorderManage {
    private var listener: AudioSampler.IAudioSamplerListener? = null
    private val pcmFile = File(RobRtcApplication.getApplication().cacheDir, "talk_record.pcm")
    private val wavFile = File(RobRtcApplication.getApplication().cacheDir, "talk_record.wav")

    fun setListener(listener: AudioSampler.IAudioSamplerListener?) {
        this.listener = listener
    }

    /** Writes the PCM recording behind a 44-byte WAV header; nothing happens without a recording. */
    fun encodeWAV() {
        if (!pcmFile.exists()) return
        val pcm = pcmFile.readBytes()
        val sampleRate = 16000
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray())
        header.putInt(16).putShort(1).putShort(1).putInt(sampleRate).putInt(sampleRate * 2)
        header.putShort(2).putShort(16).put("data".toByteArray()).putInt(pcm.size)
        FileOutputStream(wavFile).use {
            it.write(header.array())
            it.write(pcm)
        }
        listener?.onAudioEncodeSuccess(pcmFile.absolutePath, wavFile.absolutePath)
    }

    fun release() {
        listener = null
    }
}
