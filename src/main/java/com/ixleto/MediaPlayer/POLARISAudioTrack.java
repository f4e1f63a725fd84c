/*
 * Wraps an Android AudioTrack in streaming mode for PCM playback from one reusable byte array.
 * Create builds the track and then allocates that array; a caller fills the array from
 * GetDataBuffer and passes the byte count to Write. The format and length saved by a successful
 * set-up let ReStart rebuild the track when a write fails. Start, Pause and Stop touch only an
 * initialized track, and m_bStopped makes GetPosition report 0 after Stop.
 */
package com.ixleto.MediaPlayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

class POLARISAudioTrack {
	
	private static final String TAG = "POLARISAudioTrack";
	
	private AudioTrack mTrackAud = null;
	/**
	 * The array shared by GetDataBuffer and Write; after a successful Create its length equals
	 * m_nBufferLen.
	 */
	private byte[] mBufferAud = null;
	/**
	 * These four fields hold the last accepted configuration, which ReStart replays; m_nBufferLen
	 * is set by initBufferAud, not by initTalkAudioOutput.
	 */
	private int m_nHz = 0;
	private int m_nChannels = 0;
	private int m_nBitsPerSamp = 0;
	private int m_nBufferLen = 0;
	private boolean m_bStopped = true;
	
	private POLARISAudioTrack() {}
	
	/**
	 * Keeps the current array only when its length already matches, otherwise replaces it, then
	 * records the length and returns 0.
	 */
	private int initBufferAud(int nBufferLen) {
		if (null != mBufferAud && mBufferAud.length != nBufferLen) {
			mBufferAud = null;
		}
		
		if (null == mBufferAud) {
			mBufferAud = new byte[nBufferLen];
		}
		
		if (null == mBufferAud) {
			Log.e(TAG, "AudioTrack, memory alloc failed");
			return -1;
		} else {
			m_nBufferLen = nBufferLen;
			return 0;
		}		
	}
	
	public int Create(int nHz, int nChannels, int nBitsPerSamp, int nBufferLen) {
		int iRet = 0;

		iRet = initTalkAudioOutput(nHz, nChannels, nBitsPerSamp, nBufferLen);
		if (0 == iRet) {
			iRet = initBufferAud(nBufferLen);
		}
		
		// Any failure releases both the track and the array, so no half-built player remains.
		if (iRet != 0) {
			Destroy();
		}
		return iRet;
	}
	
	/**
	 * Maps 1 or 2 channels to mono or stereo and 8 or 16 bits to PCM encodings, returning -1 for
	 * any other value before the existing track is touched. A buffer below the platform minimum is
	 * only logged, not rejected. The format fields change only on success, so a failed call leaves
	 * the previous values for ReStart.
	 */
	public int initTalkAudioOutput(int nHz, int nChannels, int nBitsPerSamp, int nBuffLen) {
		int iChannel = AudioFormat.CHANNEL_IN_DEFAULT;
		if (1 == nChannels) {
			iChannel = AudioFormat.CHANNEL_OUT_MONO;
		} else if (2 == nChannels){
			iChannel = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			return -1;
		}
		
		int iBitsPerSamp = AudioFormat.ENCODING_PCM_16BIT;
		if (8 == nBitsPerSamp) {
			iBitsPerSamp = AudioFormat.ENCODING_PCM_8BIT;
		} else if (16 == nBitsPerSamp) {
			iBitsPerSamp = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			return -1;
		}
		
		// Releases the previous track first, so repeated calls never hold two native tracks.
		if (null != mTrackAud) {
			mTrackAud.release();
			mTrackAud = null;
		}
		
		
		try {
			{
				int iMinBufSize = AudioTrack.getMinBufferSize(nHz, iChannel, iBitsPerSamp);
				Log.i(TAG, "initTalkAudioOutput iMinBufSize: " + iMinBufSize + "; nBuffLen:" + nBuffLen);
				if (iMinBufSize > nBuffLen) {
					Log.i(TAG, "initTalkAudioOutput input BuffSize is too small, iMinBufSize " + iMinBufSize + "; nBuffLen:" + nBuffLen);
				}
				mTrackAud = new AudioTrack(AudioManager.STREAM_MUSIC, nHz, 
						iChannel, 
						iBitsPerSamp,
						nBuffLen,
						AudioTrack.MODE_STREAM
						); 
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "initTalkAudioOutput has Exception: " + e.getMessage());
			mTrackAud = null;
			
			// if has exception, return -1
			return -1;
		}
		
		m_nHz = nHz;
		m_nChannels = nChannels;
		m_nBitsPerSamp = nBitsPerSamp;
		
		return 0;
	}
	
	/**
	 * Uses the same mapping as initTalkAudioOutput, but returns 0 rather than -1 for unsupported
	 * channel or bit counts.
	 */
	public int GetMiniBufSize(int nHz, int nChannels, int nBitsPerSamp) {
		int iChannel = AudioFormat.CHANNEL_IN_DEFAULT;
		if (1 == nChannels) {
			iChannel = AudioFormat.CHANNEL_OUT_MONO;
		} else if (2 == nChannels){
			iChannel = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			return 0;
		}
		
		int iBitsPerSamp = AudioFormat.ENCODING_PCM_16BIT;
		if (8 == nBitsPerSamp) {
			iBitsPerSamp = AudioFormat.ENCODING_PCM_8BIT;
		} else if (16 == nBitsPerSamp) {
			iBitsPerSamp = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			return 0;
		}

		int iMinBufSize = AudioTrack.getMinBufferSize(nHz, iChannel, iBitsPerSamp);
		Log.i(TAG, "GetMiniBufSize iMinBufSize: " + iMinBufSize);
		
		return iMinBufSize;
	}
	
    public int SetVolume(float leftGain, float rightGain) {
        if(mTrackAud != null)
        	mTrackAud.setStereoVolume(leftGain, rightGain);
        
        return 0;
    }
    
    public byte[] GetDataBuffer()
    {
    	return mBufferAud;
    }
    
    /**
     * Writes the first nLen bytes of the shared array. A negative result, including the -1 kept
     * when there is no track, triggers one ReStart and one retry; the retry's result is returned,
     * or -1 if the restart left no track.
     */
    public int Write(int nLen)
    {
    	int iResult = -1;
    	
    	if(mTrackAud != null)
    	{
    		iResult = mTrackAud.write(mBufferAud, 0, nLen);
    	}
    	
    	if (iResult < 0) {
    		Log.e(TAG, "some error happened in AudioTrack, error code = " 
    			+ iResult + " restart AudioTrack ");
    		ReStart();
    		if (null != mTrackAud) {
    			iResult = mTrackAud.write(mBufferAud, 0, nLen);
    		}
    		Log.e(TAG, "After AudioTrack restart, pos = " 
        			+ iResult);
        }
    	
    	return iResult;    			
    }
	
    public void Flush() {
        if (null != mTrackAud) {
            mTrackAud.flush();
        }
    }
	
	public void Start()
	{		

		if(mTrackAud != null && mTrackAud.getState() == AudioTrack.STATE_INITIALIZED)
			mTrackAud.play();

		m_bStopped = false;
	}
	
	public void Pause()
	{		

		if(mTrackAud != null && mTrackAud.getState() == AudioTrack.STATE_INITIALIZED)
			mTrackAud.pause();
	}
	
	public void Stop()
	{
		if(mTrackAud != null && mTrackAud.getState() == AudioTrack.STATE_INITIALIZED)
			mTrackAud.stop();

        // Flushing after stop discards data that was written but not yet played.
        Flush();
		m_bStopped = true;
	}
	
	public void Destroy()
	{
		if(mTrackAud != null) {
			mTrackAud.release();
			mTrackAud = null;
		}
		
		mBufferAud = null;
	}
	
	/**
	 * Returns the playback head position in frames, or 0 while stopped or without an initialized
	 * track.
	 */
	public int GetPosition() {
		int pos = 0;
		if (!m_bStopped && mTrackAud != null && mTrackAud.getState() == AudioTrack.STATE_INITIALIZED) {
			pos = mTrackAud.getPlaybackHeadPosition();
		}
		return pos;
	}
	
	/**
	 * Stop sets m_bStopped and Start clears it. If re-initialization fails, the method returns
	 * before Start, leaving mTrackAud null and the player stopped.
	 */
	private int ReStart() {
		int iRet = 0;
		
		Stop();
		if (null != mTrackAud) {
			mTrackAud.release();
			mTrackAud = null;
		}
		
		iRet = initTalkAudioOutput(m_nHz, m_nChannels, m_nBitsPerSamp, m_nBufferLen);
		if (0 != iRet) {
			return -1;
		}
		
		Start();
		return 0;
	}
}
